/*
 * Lets the user pick contacts through a stack of list screens, all added to one container: the
 * main contact list, group lists, group members, devices, an enterprise address book and a view of
 * the current picks. The activity holds the selection state, and each fragment reads and changes
 * it through the callback interfaces it implements. The starting selected and fixed contacts come
 * from long id arrays in the launching intent. Confirming writes the selected ids back into that
 * intent with RESULT_OK. Any departments picked in the address book are first expanded into
 * members by a fetch. A back stack listener keeps the title in step with the screen on top and
 * refreshes the root list when the stack empties.
 */
package cn.com.dormetra.ui.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.ContactAdapterForSelect;
import cn.com.dormetra.ui.adapter.EnterpriseAddressAdapterForSelect;
import cn.com.dormetra.ui.fragment.ContactListFragment;
import cn.com.dormetra.ui.fragment.ContactListFragmentForSelect;
import cn.com.dormetra.ui.fragment.ContactListFragmentForViewSelection;
import cn.com.dormetra.ui.fragment.EnterpriseAddressFragment;
import cn.com.dormetra.ui.fragment.EnterpriseAddressFragmentForSelect;
import cn.com.dormetra.ui.fragment.GroupListFragment;
import cn.com.dormetra.ui.fragment.GroupListFragmentForSelectContact;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.EnterpriseAddBookManager;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactSelectActivity extends BaseActivity
        implements ContactAdapterForSelect.IGetInfoInterface,
        EnterpriseAddressAdapterForSelect.IGetInfoEnterpriseAddressInterface,
        ContactListFragment.IItemClickObserver,
        ContactListFragmentForSelect.ISelectInterface,
        EnterpriseAddressFragment.IItemClickAddressObserver,
        EnterpriseAddressFragmentForSelect.ISelectInterface {
    /**
     * Root list screen. navigateUp creates it only once, and it is added without a back stack
     * entry, so it stays under every pushed screen.
     */
    ContactListFragment contactFragment;
    GroupListFragment groupListFragment;
    ContactListFragment groupContactFragment;
    ContactListFragment viewSelectedFragment;
    ContactListFragment devicesContactFragment;
    /**
     * Once set, it stays non-null, so onKeyDown keeps routing keys to it even after it has been
     * popped.
     */
    EnterpriseAddressFragmentForSelect addressFragment;

    /**
     * Shared selection state that every list fragment queries through isChecked. It is a HashSet,
     * so adding the same contact twice keeps one entry, as decided by MHIContact equality.
     */
    HashSet<MHIContact> selectedContacts = new HashSet<>();
    /**
     * Fixed contacts from the intent. isEnabled reports them as not changeable, but nothing here
     * removes them from selectedContacts.
     */
    HashSet<MHIContact> disabledContacts = new HashSet<>();

    Button okButton;

    /**
     * Department ids picked in the address book, kept apart from contacts until confirmSelect
     * expands them.
     */
    Set<String> selectedAddresses = new HashSet<>();

    @Override
    public void onSelectGroupEntry() {
        groupListFragment = new GroupListFragmentForSelectContact();
        // The back stack listener maps this tag to a title, so a new tag needs its own branch
        // there.
        addFragment(R.id.layout_contact_container, groupListFragment, true, "mGroupListFragment");
    }

    @Override
    public void onSelectGroup(MHIGroup group) {
        // The group's id is passed to the new list, and the activity observes item clicks so the
        // count in the menu updates.
        groupContactFragment = ContactListFragmentForSelect.newInstanceExtended(group.getId(), false, false, false, false);
        groupContactFragment.setItemClickObserver(this);
        addFragment(R.id.layout_contact_container, groupContactFragment, true, "mGroupContactFragment");
    }

    @Override
    public void onSelectDevices() {
        devicesContactFragment = ContactListFragmentForSelect.newInstanceExtended("", false, false, true, false);
        devicesContactFragment.setItemClickObserver(this);

        // There is no title branch for this tag, so the title shown before stays in place.
        addFragment(R.id.layout_contact_container, devicesContactFragment, true, "mDevicesContactFragment");
    }

    @Override
    public void onSelectNullBoxType() {

    }

    @Override
    public void onHeaderAddressClick() {
        addressFragment = EnterpriseAddressFragmentForSelect.newInstance("", false, false, false);
        addressFragment.setItemClickObserver(this);
        addFragment(R.id.layout_contact_container, addressFragment, true, "enterpriseAddressFragmentForSelect");
    }

    @Override
    public void addToSelection(MHIContact contact) {
        selectedContacts.add(contact);
    }

    @Override
    public void removeFromSelection(MHIContact contact) {
        selectedContacts.remove(contact);
    }

    @Override
    public void selectAddress(String id) {
        // Null or empty ids are never stored, so a non-empty set in confirmSelect always means at
        // least one real department id.
        if (!TextUtils.isEmpty(id)) {
            selectedAddresses.add(id);
        }
    }


    @Override
    public void removeAddress(String id) {
        if (!TextUtils.isEmpty(id)) {
            selectedAddresses.remove(id);
        }
    }

    @Override
    public Set<String> getSelectAddress() {

        // Returns the live set, not a copy, so any change a caller makes alters the selection held
        // here.
        return selectedAddresses;
    }

    @Override
    public boolean isChecked(MHIContact contact) {
        return selectedContacts.contains(contact);
    }

    @Override
    public boolean isEnabled(MHIContact contact) {
        return !disabledContacts.contains(contact);
    }

    public HashSet<MHIContact> getSelectedContacts() {
        return selectedContacts;
    }

    @Override
    public boolean isAddressChecked(MHIContact contact) {
        // The user's own contact always shows as checked in address lists, even though it is not
        // added to selectedContacts.
        return selectedContacts.contains(contact) || contact.isSelf();
    }

    @Override
    public boolean isAddressEnabled(MHIContact contact) {

        return !disabledContacts.contains(contact)
                || !contact.isSelf();
    }

    public Set<String> getDepartmentSet() {

        // Same set as getSelectAddress. confirmSelect reads it through this method.
        return selectedAddresses;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The address fragment gets the first chance at each key, and a true result consumes it
        // before the activity's default handling.
        if (addressFragment != null) {
            if (addressFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getResID() {
        return R.layout.activity_contact_select;
    }

    @Override
    public boolean onSelectContact(MHIContact contact) {
        return false;
    }

    @Override
    public void initLayout() {
        super.initLayout();

        Intent data = getIntent();
        long[] selectedIds = data.getLongArrayExtra(Constants.selectedContactIdsKey);
        long[] disabledIds = data.getLongArrayExtra(Constants.selectedContactIdsFixedKey);

        // 初始化默认的选择项
        selectedContacts.clear();
        // Clearing first makes the selection match only the intent, even if initLayout runs again.
        selectedContacts.addAll(ContactUtil.getContactsByIds(selectedIds));

        disabledContacts.clear();
        disabledContacts.addAll(ContactUtil.getContactsByIds(disabledIds));

        contactFragment = navigateUp();
        contactFragment.setItemClickObserver(this);
        // Added with no back stack entry, so a back stack count of 0 means the root list is on
        // top. The listener relies on this.
        getFragmentManager().beginTransaction().add(R.id.layout_contact_container, contactFragment).commit();

        // 修改Titlebar
        getActionBar().setTitle(R.string.contact_select_title_friend);//选择联系人标题

        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOK();
             }
        });

        // Forces onPrepareOptionsMenu to show the starting count.
        refreshSelectionInfo();

        // Registered here and removed in onDestroy, so the listener does not outlive the activity.
        getFragmentManager().addOnBackStackChangedListener(backStackListener);

    }

    ContactListFragment navigateUp() {
        if (null == contactFragment) {
            contactFragment = ContactListFragmentForSelect.newInstance(null, true, false, false);
        }

        return contactFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 通知Fragment
        if (contactFragment != null) {
            // Re-registers this activity on the fragments that exist. addressFragment and
            // devicesContactFragment are not re-registered here.
            contactFragment.setItemClickObserver(this);
        }

        // 通知Fragment
        if (groupContactFragment != null) {
            groupContactFragment.setItemClickObserver(this);
        }

        // 通知Fragment
        if (viewSelectedFragment != null) {
            viewSelectedFragment.setItemClickObserver(this);
        }
    }

    @Override
    protected void onDestroy() {
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    /**
     * Without departments, the ids are written and the activity finishes at once. With
     * departments, this happens only after the fetch returns. For example, selected contacts with
     * ids 5 and 9 give a two-element array, in HashSet iteration order, not pick order.
     */
    public void confirmSelect() {
        Set<String> departmentList = getDepartmentSet();
        if (departmentList != null && departmentList.size() > 0) {
            // Asynchronous: the activity stays open until a callback runs.
            EnterpriseAddBookManager.fetchMembersByIds(departmentList, new MHOperationCallback.JsonCallback(){
                @Override
                public void onSuccess(@Nullable JsonObject result) {
                    // The fetched members are merged in, and the selection is returned and the
                    // activity finishes even when the departments have no members.
                    super.onSuccess(result);
                    List<MHIContact> d = EnterpriseAddBookManager.parseDepartmentMembers((JsonElement) result);
                    if (d != null) {
                        for (MHIContact c : d) {
                            // Members who are already selected are skipped, so the result holds no
                            // duplicates.
                            if (selectedContacts != null && !selectedContacts.contains(c)) {
                                selectedContacts.add(c);
                            }
                        }
                        // Built after the merge, so the array includes the fetched members.
                        long[] selectedIds = new long[selectedContacts.size()];

                        int index = 0;
                        for (MHIContact contact : selectedContacts) {
                            selectedIds[index++] = contact.getId();
                        }

                        MxLog.debug(Arrays.toString(selectedIds));

                        final Intent data = getIntent();
                        // Reuses the launching intent as the result, so any other extras the
                        // caller sent come back too.
                        data.putExtra(Constants.selectedContactIdsKey, selectedIds);

                        setResult(RESULT_OK, data);

                        // Qualified super call from inside the anonymous callback, reaching the
                        // superclass finish of this activity.
                        ContactSelectActivity.super.finish();
                    }
                }
                @Override
                public void onFailure(int errCode, @Nullable JsonObject error) {
                    super.onFailure(errCode, error);
                    // On failure, the activity stays open with the selection untouched, so the
                    // user can press OK again.
                    WidgetUtil.showToast("获取通讯录成员失败，请稍后重试");
                }
            });
        } else {
            // Synchronous path, taken when no department ids are selected.
            long[] selectedIds = new long[selectedContacts.size()];

            int index = 0;
            for (MHIContact contact : selectedContacts) {
                selectedIds[index++] = contact.getId();
            }

            MxLog.debug(Arrays.toString(selectedIds));

            final Intent data = getIntent();
            data.putExtra(Constants.selectedContactIdsKey, selectedIds);

            setResult(RESULT_OK, data);

            super.finish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contact_select, menu);

        // 点击选择的成员，查看已经选择的成员列表
        MenuItem selectedItem = menu.findItem(R.id.action_view_selected);
        selectedItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap while the selected list is already the current screen, so it is
                // not pushed twice.
                if (!SundryUtil.isEqual(currentBackStackName, "mViewSelectedFragment")) {
                    viewSelectedContact();
                }
            }

        });

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu label shows this count. For example, 3 selected contacts give the format string
        // filled with 3.
        int selectedCount = selectedContacts.size();
        String text = getString(R.string.contact_select_action_contact_count_format, selectedCount);
        MenuItem selectedItem = menu.findItem(R.id.action_view_selected);
        View selectedView = selectedItem.getActionView();
        TextView tvShowSelected = (TextView) selectedView.findViewById(R.id.tv_selected_count);
        tvShowSelected.setText(text);

        return true;
    }

    public void refreshSelectionInfo() {
        // Invalidating the menu makes onPrepareOptionsMenu run again and read the current
        // selection size.
        invalidateOptionsMenu();
    }

    public void onClickOK() {
        confirmSelect();
    }

    public void viewSelectedContact() {

        // 启动已选人员查看列表
        if (selectedContacts.size() == 0) {
            // With nothing selected, no screen is opened.
            return;
        }

        viewSelectedFragment = ContactListFragmentForViewSelection.newInstance();
        viewSelectedFragment.setItemClickObserver(this);

        addFragment(R.id.layout_contact_container, viewSelectedFragment, true, "mViewSelectedFragment");
    }

    @Override
    public void onContactItemClick(View view, int position, MHIContact contact) {
        // The selection itself changes through addToSelection and removeFromSelection. This click
        // only refreshes the count shown.
        refreshSelectionInfo();
    }


    /**
     * 从不同Fragment返回时时更新标题
     */
    FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // 需要刷新多个页面 (checkbox状态同步）
            if (contactFragment != null) {
                // Only on return to the root list, so checkbox changes made in the other screens
                // show there.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    contactFragment.notifyAdapterChanged();
                }
            }

            // 动态更新Title
            String currentTag = null;
            int count = getFragmentManager().getBackStackEntryCount();
            if (count == 0) {
                currentTag = null;
            } else {
                // The most recent back stack entry names the screen on top. The strings below
                // match the tags passed to addFragment.
                currentTag = getFragmentManager().getBackStackEntryAt(count - 1).getName();
            }

            // A null tag means the root list is showing. Any tag with no branch leaves the current
            // title as it is.
            if (currentTag == null || currentTag.equals("mFriendFragment")) {
                getActionBar().setTitle(R.string.contact_select_title_friend);
            } else if (currentTag.equals("mGroupListFragment")) {
                getActionBar().setTitle(R.string.contact_select_title_group_list);
            } else if (currentTag.equals("mGroupContactFragment")) {
                getActionBar().setTitle(R.string.contact_select_title_group_contact);//群组联系人标题
            } else if (currentTag.equals("mViewSelectedFragment")) {
                getActionBar().setTitle(R.string.contact_select_title_view_selected);//查看已选标题
            } else if (currentTag.equals("enterpriseAddressFragmentForSelect")) {
                getActionBar().setTitle(R.string.contact_select_title_address_contact);
            }
        }
    };
}
