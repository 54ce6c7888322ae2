package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.ContactAdapter;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;

import java.util.ArrayList;

/**
 * The members of a group ("groupid" extra) as a sorted contact list; a tap opens the member. The
 * screen closes when the group is unknown.
 */
public class GroupContactsActivity extends BaseActivity {

    MHIGroup group;
    ListView listView;
    ContactAdapter adapter;
    final ArrayList<MHIContact> contacts = new ArrayList<>();

    @Override
    public int getResID() {
        return R.layout.activity_list;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // A null group closes the screen before any view is looked up, so listView stays null.
        group = GroupUtil.getGroupOrWait(getIntent().getStringExtra("groupid"));
        if (group == null) {
            finish();
            return;
        }
        if (getActionBar() != null) {
            getActionBar().setTitle(group.getDisplayName() + "(" + group.getMemberCount() + ")");
        }
        listView = (ListView) findViewById(R.id.lv_list);
        setupAdapter();
    }

    @Override
    public void setListener(Activity activity) {
        // initLayout may already have finished the screen without a group; listView was never set
        // then and would throw here.
        if (isFinishing()) return;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only contact rows open anything; any other item is ignored.
                Object item = listView.getItemAtPosition(position);
                if (item instanceof MHIContact) {
                    onContactClick((MHIContact) item);
                }
            }
        });
    }

    /**
     * Fills contacts with the group's members.
     */
    void navigateUp() {
        // Cleared first so a second fill doesn't list a member twice; 9999 is the most members
        // asked for.
        contacts.clear();
        contacts.addAll(group.getMembers(9999));
    }

    void setupAdapter() {
        navigateUp();
        adapter = new ContactAdapter(listView, this, contacts, null);
        listView.setAdapter(adapter);
    }

    /**
     * Subclasses override this to change what a tap does.
     */
    void onContactClick(MHIContact contact) {
        Intent intent = new Intent(this, ContactDetailActivity.class);
        intent.putExtra("contact_id", contact.getId());
        startActivity(intent);
    }
}
