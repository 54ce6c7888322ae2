package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.ContactAdapter;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;

import java.util.ArrayList;

/**
 * The user's devices (boxes and terminals), sorted by name; a tap opens the device.
 */
public class MyDevicesActivity extends BaseActivity {

    private ListView listView;

    @Override
    public int getResID() {
        return R.layout.activity_list;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.my_devices_title);
        }
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setEmptyView(findViewById(R.id.tv_empty_view));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so devices added or removed while away show up; copied into a
        // fresh list for the adapter.
        ArrayList<MHIContact> devices = new ArrayList<>(MHCore.getInstance().getContactService().getBoxContacts());
        listView.setAdapter(new ContactAdapter(listView, this, devices, null));
    }

    @Override
    public void setListener(Activity activity) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = listView.getItemAtPosition(position);
                // Rows that are not contacts are ignored.
                if (item instanceof MHIContact) {
                    Intent intent = new Intent(MyDevicesActivity.this, ContactDetailActivity.class);
                    // ContactDetailActivity finds the device by this id under "contact_id".
                    intent.putExtra("contact_id", ((MHIContact) item).getId());
                    startActivity(intent);
                }
            }
        });
    }
}
