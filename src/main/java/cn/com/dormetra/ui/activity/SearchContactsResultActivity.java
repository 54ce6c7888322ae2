/*
 * Shows a list of contacts whose ids arrive in the "contact_list" intent extra, and opens a
 * contact's details when a row is tapped. initLayout sets the title, turns each id into a contact
 * through ContactUtil, then hands that list to an adapter subclass. The subclass marks contacts
 * who are already friends with "已添加" (added). setListener attaches the click handler, which starts
 * ContactDetailActivity with the tapped contact's id.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.ContactAdapter;

import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表
 */
public class SearchContactsResultActivity extends BaseActivity {
    private ListView listView;
    private ContactAdapter adapter;
    /**
     * The adapter is given this same list object, so the list is filled before the adapter is
     * built.
     */
    private ArrayList<MHIContact> contacts = new ArrayList<>();

    @Override
    public int getResID() {
        return R.layout.activity_list;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        MxLog.debug("initLayout");
        // getActionBar is used without a null check, so the theme must provide an action bar.
        getActionBar().setTitle("搜索结果");
        navigateUp();

        listView = (ListView) findViewById(R.id.lv_list);
        adapter = new RemarkedContactAdapter(listView, this, contacts, null);
        listView.setAdapter(adapter);
    }

    private void navigateUp() {
        // Clearing first means a repeat call rebuilds the list instead of adding duplicate rows.
        contacts.clear();
        // The caller must pass the extra as a serialized ArrayList<Long>; the loop reads it
        // without checking for null.
        ArrayList<Long> contactIds = (ArrayList<Long>) getIntent().getSerializableExtra("contact_list");
        for(Long id: contactIds){
            MHIContact contact = ContactUtil.getContactById(id.longValue());
            // Ids that no longer lead to a contact are skipped, so the list can be shorter than
            // the id list; three ids with one deleted contact give two rows.
            if(contact == null) continue;

            contacts.add(contact);
        }
    }

    class RemarkedContactAdapter extends ContactAdapter {
        public RemarkedContactAdapter( ListView listView, Activity context, List< MHIContact > contactList, List< MHIContact > btnStatus ) {
            super( listView, context, contactList, btnStatus );
        }

        @Override
        public View getItemView( int position, View convertView, ViewGroup parent ) {
            View view = super.getItemView( position, convertView, parent );
            MHIContact contact = ( MHIContact ) getItem( position );

            if( contact.isFriend(false, true) ) {
                // The tag is the ViewHolder that ContactAdapter attached to the row, which holds
                // the remark text view.
                ViewHolder holder = ( ViewHolder ) view.getTag( );
                // Only rows for friends get their remark replaced; other rows keep whatever
                // ContactAdapter set.
                holder.remarkText.setText( "已添加" );
            }
            return view;
        }
    }


    @Override
    public void setListener(final Activity context) {
        listView.setOnItemClickListener(onItemClickListener);

    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent( SearchContactsResultActivity.this, ContactDetailActivity.class );
            // The item is taken from the list view at the tapped position, which matches the index
            // in contacts.
            MHIContact contact = (MHIContact) listView.getItemAtPosition(position);
            intent.putExtra( "contact_id", contact.getId() );
            startActivity( intent );
        }
    };


}
