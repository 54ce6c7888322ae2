/*
 * Reuses the group members screen as a picker. It loads the group named by the groupId extra and
 * shows its members in single or multi select mode. It tracks picks in selectedContacts through
 * the IRemoveGroupMemberInterface callbacks, and returns the chosen contact ids as the activity
 * result. The group is resolved before super.initLayout runs, and the member list and adapter are
 * built once, on the first onResume.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.interface_model.IRemoveGroupMemberInterface;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;

public class SelectMembersInGroupActivity extends NewGroupMembersActivity implements IRemoveGroupMemberInterface {

    /**
     * Read from the "selected_single" extra, which defaults to false (multi select).
     */
    boolean selectedSingle;

    /**
     * Set on the first onResume so that later resumes do not rebuild the adapter.
     */
    private boolean selectionListBuilt;

    @Override
    public void initLayout() {
        Intent intent = getIntent();
        final String groupId = intent.getStringExtra(Constants.groupIdKey);
        selectedSingle = intent.getBooleanExtra("selected_single",false);

        // Assigned before super.initLayout so the parent's setup sees the group taken from the
        // intent.
        group = GroupUtil.getGroupOrWait(groupId);

        super.initLayout();
    }

    private void updateSelectionCount(){
        // The selection is reset when the list is built on the first resume; later resumes keep
        // earlier picks.
        selectedContacts.clear();
        // Switches the screen into picker form: the button bar is shown and the member management
        // row is hidden.
        layout_buttons_container.setVisibility(View.VISIBLE);
        member_manager_rl.setVisibility(View.GONE);

        members = loadMembers();
        // selected_single chooses single or multi select mode for the adapter built on the first
        // resume.
        selectMode = selectedSingle?SELECT_MODE_SIGLE_ALL:SELECT_MODE_SELECT_ALL;
        adapter = new GroupMemberAdapter(listView, this, group, members,
                selectMode);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!selectionListBuilt) {
            selectionListBuilt = true;
            updateSelectionCount();
        }
    }

    @OnClick({R.id.back_btn,R.id.btn_ok})
    @Override
    void onClick(View sender) {
        // Back closes the screen without setting a result, so the caller receives the default
        // RESULT_CANCELED.
        switch (sender.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_ok:
                updateTitleCount();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the group service watcher and the group watcher so they stop calling into this
        // destroyed activity; the group one is skipped when no group was loaded.
        MHCore.getInstance().getGroupService().removeWatcher( groupFactoryWatcher );
        if( group != null ) group.removeWatcher( groupWatcher );
    }

    @Override
    public void cancelSelection(MHIContact contact) {
        selectedContacts.remove(contact);
        // The count label is rebuilt from the selection size after the contact is removed.
        select_number_tv.setText("已选择"+selectedContacts.size());
    }

    @Override
    public void setSelection(MHIContact contact) {
        // In single mode each new pick replaces the last one, so the count stays at 1.
        if (selectedSingle){
            selectedContacts.clear();
        }
        selectedContacts.add(contact);
        select_number_tv.setText("已选择"+selectedContacts.size());
    }


    private void updateTitleCount() {

        // An empty selection only shows a toast, and the screen stays open.
        if(selectedContacts.size() > 0) {

            // The selected contacts are turned into a long[] of ids, put on the launching intent
            // and returned with RESULT_OK.
            long[] contactIds = ContactUtil.getContactIds(selectedContacts);
            Intent intent = getIntent();
            intent.putExtra( Constants.selectedContactIdsKey, contactIds );
            setResult(RESULT_OK, intent);
            super.finish();

        } else {
            WidgetUtil.showToast("请选择成员");
        }
    }

}
