/*
 * Shows the users attached to a box contact, whose id arrives as the "box_id" extra, and lets the
 * viewer add users, invite users, remove users or give up their own user role. initLayout looks up
 * the contact, then navigateUp sets which buttons are visible and fills the list from the
 * contact's device info. setListener reads boxContact, so it needs initLayout to have set it
 * first. Adding other people runs startPickContact → PickContactActivity → onActivityResult →
 * apiCheckUsers → inviteUsers, while adding oneself calls inviteUsers directly; removing a user
 * and giving up the role both go through removeUser.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.ContactAdapter;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.util.audioUtil.MyAlertDialogBuilder;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHIDeviceInfo;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BoxUsersActivity extends BaseActivity {
    private ListView userListView;
    private Button addUsersButton;
    private Button addSelfButton;
    private Button discardButton;

    /**
     * Box contact looked up from the "box_id" extra; it stays null only when initLayout finishes
     * the activity early.
     */
    MHIContact boxContact;

    /**
     * Read from the "scaned_box" extra and false when that extra is absent; it lets the add-self
     * button appear and lets a lone self entry join directly instead of being invited.
     */
    boolean scannedBox=false;

    @Override
    public void initLayout() {
        super.initLayout();

        this.userListView = (ListView) findViewById(R.id.list_users);
        this.addUsersButton = (Button) findViewById(R.id.btn_add_users);
        this.addSelfButton = (Button) findViewById(R.id.btn_add_self);
        this.discardButton = (Button) findViewById(R.id.btn_discard);

        userListView.setEmptyView(findViewById(R.id.tv_empty_view));

        Intent intent = getIntent();
        // -1 is the default when the extra is missing, so any negative id closes the screen before
        // anything reads boxContact.
        long boxId = intent.getLongExtra("box_id", -1);
        if( boxId < 0 ){
            finish();
            return;
        }

        this.boxContact = ContactUtil.getContactById(boxId);
        if(this.boxContact ==null ){
            finish();
            return;
        }
        this.scannedBox=intent.getBooleanExtra("scaned_box",false);


        ActionBar actionBar = getActionBar();
        if( actionBar != null ){
            // The title wraps the box's name, e.g. a box named Room1 gives "[Room1]使用人".
            actionBar.setTitle(String.format("[%s]使用人", this.boxContact.getName()));
        }

        // Must run after the boxContact lookup, because it reads the contact's membership and
        // device info.
        navigateUp();
    }

    @Override
    public void setListener(Activity activity){
        super.setListener(activity);

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The adapter's items are MHIContact objects, so the tapped row's id is passed on
                // as "contact_id" to open that contact's detail screen.
                MHIContact user = (MHIContact) userListView.getItemAtPosition(position);
                Intent intent = new Intent(BoxUsersActivity.this, ContactDetailActivity.class);
                intent.putExtra("contact_id", user.getId() );
                startActivity(intent);
            }
        });

        // The delete-user context menu is attached only when isMineOrMember(true, false) holds;
        // without it a long press shows no menu, and onContextItemSelected never receives item 1.
        if( boxContact.isMineOrMember(true, false) ){
            userListView.setOnCreateContextMenuListener(contextMenuListener);
        }

        addUsersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 已经有5位使用人了
                if( ContactUtil.getDeviceIds(boxContact).size() >= 5 ){
                    WidgetUtil.showToast("设备最多添加5位使用人");
                    return;
                }
                startPickContact();
            }
        });

        addSelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 已经有5位使用人了
                if( ContactUtil.getDeviceIds(boxContact).size() >= 5 ){
                    WidgetUtil.showToast("设备最多添加5位使用人");
                    return;
                }

                MHIContact myContact = ContactUtil.getMyContact();
                List<MHIContact> users = Collections.singletonList(myContact);
                inviteUsers(users);
            }
        });

        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDiscardDialog();
            }
        });

    }

    @Override
    public int getResID() {
        return R.layout.activity_box_users;
    }

    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Only adapter menu info carries the row position needed to find the contact.
            if (!(menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
                return;
            }
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            MHIContact contact = (MHIContact) userListView.getItemAtPosition(info.position);
            menu.setHeaderTitle(contact.getName());
            // Item id 1 is the value onContextItemSelected matches before calling removeUser.
            int itemId = 1;
            menu.add(0, itemId, 0, "删除此使用人");
        }
    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            MHIContact contact = (MHIContact) userListView.getItemAtPosition(info.position);
            if (item.getItemId() == 1) {
                removeUser(contact);
            }
        }
        // Returns true for every item, including items it does not handle.
        return true;
    }

    void navigateUp(){
        addUsersButton.setVisibility((boxContact.isMineOrMember(true,false) )?View.VISIBLE:View.GONE);
        // Add-self shows when the box was scanned or isMineOrMember(true, false) holds, and
        // isMineOrMember(false, true) does not; e.g. a scanned box where both checks are false
        // shows it. Discard uses exactly that second check, so add-self and discard are never
        // visible together.
        if( !(scannedBox || boxContact.isMineOrMember(true, false)) || boxContact.isMineOrMember(false,true)){
            addSelfButton.setVisibility(View.GONE);
        }else{
            addSelfButton.setVisibility(View.VISIBLE);
        }
        discardButton.setVisibility(boxContact.isMineOrMember(false, true)?View.VISIBLE:View.GONE);

        MHIDeviceInfo deviceInfo = boxContact.getDeviceInfo();
        // Without device info no adapter is set, and only the empty view shows.
        if( deviceInfo == null ){
            return;
        }

        ContactAdapter adapter = new ContactAdapter(userListView, this, deviceInfo.getUsers(), null, false);
        userListView.setAdapter(adapter);
    }

    /**
     * 选择要添加的使用人
     */
    protected void startPickContact() {

        // The disabled ids are the box itself, its current users and every box contact, so none of
        // them can be picked as a new user.
        ArrayList<Long> disabledIds = new ArrayList();
        disabledIds.add(boxContact.getId());
        disabledIds.addAll(ContactUtil.getDeviceIds(boxContact));

        List<MHIContact> contacts = MHCore.getInstance().getContactService().getBoxContacts();
        for (MHIContact contact : contacts) {
            disabledIds.add(contact.getId());
        }

        // Current users start preselected; apiCheckUsers later strips them out, so only new picks
        // are invited.
        ArrayList<Long> selectedIds = new ArrayList();
        selectedIds.addAll(ContactUtil.getDeviceIds(boxContact));

        Intent intent = new Intent(this, PickContactActivity.class);
        intent.putExtra("multi-select", true);
        // Matches the 5-user cap checked before opening the picker and again in onActivityResult.
        intent.putExtra("max", 5); // 最大是5
        intent.putExtra("title", "添加使用人");
        intent.putExtra("disabledIdList", disabledIds);
        intent.putExtra("selectedIdList", selectedIds);

        // Request code 0 is the value onActivityResult matches.
        startActivityForResult(intent, 0);
    }

    void showDiscardDialog(){
        new MyAlertDialogBuilder(this)
                .setTitle("放弃使用人权限")
                .setMessage("确定放弃此会议终端的使用人权限？")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Giving up the role is removeUser applied to the current user's own
                        // contact.
                        removeUser(ContactUtil.getMyContact());
                    }
                })
                .show();
    }

    void removeUser(MHIContact user){
        // The progress message stays until a callback clears it; on failure it is replaced by a
        // retry message.
        progressHandler.showProgressMessage("操作中，请稍候...");
        MHCore.getInstance().getContactService().bindDeviceOwner(boxContact, user, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                progressHandler.clearProgress();
            }

            @Override
            protected void onFailure(int errorCode) {
                progressHandler.clearProgressWithMessage("操作失败，请重试");
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick ends here without any message.
        if( resultCode != RESULT_OK ){
            return;
        }

        if (requestCode == 0) {
            long[] userIds = data.getLongArrayExtra(Constants.selectedContactIdsKey);
            // A second check, on the returned ids: more than 5 shows a toast and nobody is
            // invited.
            if( userIds.length >5 ){
                WidgetUtil.showToast("您选择的人数过多");
                return;
            }

            ArrayList<Long> userIdList = SundryUtil.toLongList(userIds);

            apiCheckUsers(userIdList);
        }

    }

    private void apiCheckUsers(ArrayList<Long> users) {
        // Drops ids that are already users, e.g. picking {3, 7} when 3 is already a user leaves
        // {7}; an empty result means nothing new was chosen.
        users.removeAll(ContactUtil.getDeviceIds(boxContact));
        if( users.size() == 0 ){
            WidgetUtil.showToast("您尚未勾选新的使用人");
            return;
        }

        final List<MHIContact> userContacts = new ArrayList();
        // Names are joined with "、", e.g. contacts A and B give "A、B" in the confirmation message.
        String names = "";
        for( Long id : users ){
            MHIContact contact = ContactUtil.getContactById(id);
            userContacts.add(contact);
            if( names.length() != 0 ){
                names+="、";
            }
            names += contact.getName();
        }

        String msg = String.format("您已选择将%s增加至使用人列表，对方将收到您发送的邀请信息，对方确认同意后即可成为使用人", names);
        new MyAlertDialogBuilder(this)
                .setTitle("增加使用人")
                .setMessage(msg)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button sends the invites; cancel discards the
                        // selection.
                        inviteUsers(userContacts);

                    }
                })
                .show();
    }

    private void inviteUsers(List<MHIContact> users ){
        progressHandler.showProgressMessage("操作中，请稍候...");

        MHOperationCallback.SimpleCallback inviteCallback = new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                // A single self entry gets the "you are now a user" message; any other list gets
                // the "invite sent" message.
                if( users.size() == 1 && users.get(0).isSelf() ) {
                    progressHandler.clearProgressWithMessage("您已成为使用人");
                }else{
                    progressHandler.clearProgressWithMessage("邀请信息已发送");
                }
            }

            @Override
            protected void onFailure(int errorCode) {
                progressHandler.clearProgressWithMessage("操作失败，请重试");
            }
        };
        // 扫码进入且只添加自己时，直接加入为使用人
        if( scannedBox && users.size() == 1 && users.get(0).isSelf() ){
            MHCore.getInstance().getContactService().becomeDeviceUser(boxContact,inviteCallback);
        }else{
            // Every other case, including adding oneself to a box that was not reached by
            // scanning, goes through shareDeviceContacts with an empty string argument.
            MHCore.getInstance().getContactService().shareDeviceContacts(boxContact,users,"", inviteCallback);
        }

    }
}
