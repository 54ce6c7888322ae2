package cn.com.dormetra.ui.activity;

import android.content.Intent;

import com.telvilix.mhsdk.contact.MHIContact;

/**
 * Picks one member of the conference's group: the tapped member's id goes back under
 * "contact_id".
 */
public class GroupContactsToPickActivity extends GroupContactsActivity {

    @Override
    void onContactClick(MHIContact contact) {
        // The launching intent itself goes back, so its own extras return along with "contact_id".
        Intent data = getIntent();
        data.putExtra("contact_id", contact.getId());
        setResult(RESULT_OK, data);
        finish();
    }
}
