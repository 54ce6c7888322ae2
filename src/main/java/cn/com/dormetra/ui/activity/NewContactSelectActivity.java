package cn.com.dormetra.ui.activity;

import android.content.Intent;

import cn.com.dormetra.util.Constants;

/**
 * Picking contacts to invite into a two-party conference: the two parties, passed under
 * Constants.EXTRA_CONTACT_IDS, start picked and can't be taken out. The picked ids go back under
 * Constants.selectedContactIdsKey.
 */
public class NewContactSelectActivity extends ContactSelectActivity {

    @Override
    public void initLayout() {
        // The parties are written into this activity's own intent before super.initLayout reads
        // it. The parent then finds them both picked and fixed.
        Intent intent = getIntent();
        long[] parties = intent.getLongArrayExtra(Constants.EXTRA_CONTACT_IDS);
        // Without the extra, the intent goes to the parent unchanged.
        if (parties != null) {
            intent.putExtra(Constants.selectedContactIdsKey, parties);
            intent.putExtra(Constants.selectedContactIdsFixedKey, parties);
        }
        super.initLayout();
    }
}
