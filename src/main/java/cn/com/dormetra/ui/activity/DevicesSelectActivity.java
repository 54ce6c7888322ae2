/*
 * Lets the user pick conference terminals, either one by one from a contact list or by whole
 * department, and returns the chosen contact ids to the caller. initLayout seeds the shared
 * selectedContacts set from the launching intent and shows the root list fragment. The fragments
 * then read and change that set through the adapter and select callbacks implemented here. The
 * options menu shows an OK item only while the set is non-empty, and tapping it runs
 * confirmSelect, which writes the ids back into the result and finishes. Department picks fetch
 * their members asynchronously and merge them into the same set.
 */
package cn.com.dormetra.ui.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.ContactAdapterForSelect;
import cn.com.dormetra.ui.adapter.EnterpriseAddressAdapterForSelect;
import cn.com.dormetra.ui.fragment.ContactListFragment;
import cn.com.dormetra.ui.fragment.ContactListFragmentForSelect;
import cn.com.dormetra.ui.fragment.EnterpriseAddressFragment;
import cn.com.dormetra.ui.fragment.EnterpriseAddressFragmentForSelect;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.EnterpriseAddBookManager;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.contact.BoxOrderInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DevicesSelectActivity extends BaseActivity
        implements ContactAdapterForSelect.IGetInfoInterface, EnterpriseAddressAdapterForSelect.IGetInfoEnterpriseAddressInterface,
        ContactListFragment.IItemClickObserver, ContactListFragmentForSelect.ISelectInterface,
        EnterpriseAddressFragment.IItemClickAddressObserver, EnterpriseAddressFragmentForSelect.ISelectInterface {
    /**
     * Looked up in initLayout from the "groupid" intent extra.
     */
    private MHIGroup group;
    /**
     * Current selection, whose ids become the result; changed by list callbacks, the select-all
     * checkbox and department fetches.
     */
    private HashSet<MHIContact> selectedContacts = new HashSet<>();
    /**
     * Contacts fixed by the caller; isEnabled and isAddressEnabled use it so the lists cannot
     * toggle them.
     */
    private HashSet<MHIContact> preselectedContacts = new HashSet<>();
    /**
     * Replaced in initLayout by collectBoxContacts, so it is null when BoxOrderInfo.boxOrderMap is
     * null; it is the source for select-all.
     */
    private HashSet<MHIContact> allContacts = new HashSet<>();

    //当前列表
    ContactListFragment contactListFragment;
    EnterpriseAddressFragmentForSelect addressFragment;

    //当前选择器菜单项
    MenuItem selectedMenuItem;
    /**
     * Selected department ids; empty ids are ignored on add and remove.
     */
    Set<String> selectedAddresses = new HashSet<>();
    private CheckBox selectDepartmentCheckBox;
    /**
     * Returns the live set, not a copy, so callers see later selectAddress and removeAddress
     * changes.
     */
    public Set<String> getDepartmentSet() {
        return this.selectedAddresses;
    }//返回已选的部门数据

    @Override
    public int getResID() {
        return R.layout.activity_devices_select;
    }

    @Override
    public boolean onSelectContact(MHIContact contact) {
        // Always returns false for any contact.
        return false;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        Intent intent = getIntent();
        // Any ids already selected by the caller are restored into the selection.
        long[] selectedids = intent.getLongArrayExtra(Constants.selectedContactIdsKey);
        long[] preselectedids = intent.getLongArrayExtra(Constants.selectedContactIdsFixedKey);
        group = GroupUtil.getGroupOrWait(intent.getStringExtra("groupid"));

        // Clearing before addAll keeps a repeated initLayout from merging old and new selections.
        selectedContacts.clear();
        selectedContacts.addAll(ContactUtil.getContactsByIds(selectedids));
        preselectedContacts.clear();
        preselectedContacts.addAll(ContactUtil.getContactsByIds(preselectedids));
        allContacts = collectBoxContacts();

        // navigateUp creates the root list once and reuses it.
        contactListFragment = navigateUp();
        contactListFragment.setItemClickObserver(this);
        // Added without a back stack entry, so a back stack count of 0 means this root list is
        // showing.
        getFragmentManager().beginTransaction().add(R.id.layout_contact_container, contactListFragment).commit();

        selectDepartmentCheckBox = (CheckBox) findViewById(R.id.cbSelectDepartment);
        selectDepartmentCheckBox.setOnCheckedChangeListener(selectAllListener);
        selectDepartmentCheckBox.setVisibility(View.VISIBLE);

        getActionBar().setTitle("选择管理的会议终端");
        // Rebuilds the menu so the OK item's visibility matches the restored selection.
        refreshSelectionInfo();
        // Registered here and removed in onDestroy.
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onSelectDevices() {
        // Pushed onto the back stack, so returning from it triggers backStackListener.
        ContactListFragment devicesFragment = ContactListFragmentForSelect.newInstance("", false, false, true);
        devicesFragment.setItemClickObserver(this);
        addFragment(R.id.layout_contact_container, devicesFragment, true, "mDevicesContactFragment");
    }

    @Override
    public void onSelectGroupEntry() {}

    @Override
    public void onSelectGroup(final MHIGroup group) {}

    @Override
    public void onSelectNullBoxType() {}

    @Override
    public void onHeaderAddressClick() {
        //选择部门时，单独使用FragmentForSelect
        addressFragment = EnterpriseAddressFragmentForSelect.newInstance("", false, false, false);
        addressFragment.setItemClickObserver(this);
        // Select-all is hidden while departments are picked; onOptionsItemSelected shows it again.
        selectDepartmentCheckBox.setVisibility(View.GONE);
        addFragment(R.id.layout_contact_container, addressFragment, true, "enterpriseAddressFragmentForSelect");
    }

    ContactListFragment navigateUp() {
        if (contactListFragment == null) {
            contactListFragment = ContactListFragmentForSelect.newInstance(null, false, false, true, true);
        }
        return contactListFragment;
    }

    FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            if (contactListFragment != null) {
                // Only on returning to the root list is its adapter refreshed, so picks made in
                // pushed fragments become visible there.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    contactListFragment.notifyAdapterChanged();
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Unchecking empties the whole selection, including contacts picked one by one;
            // checking replaces it with allContacts.
            selectedContacts.clear();
            if (isChecked) {
                selectedContacts.addAll(allContacts);
            }
            invalidateOptionsMenu();
            if (contactListFragment != null) {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    contactListFragment.notifyAdapterChanged();
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, such as up navigation from the department picker, restores the
        // select-all checkbox.
        selectDepartmentCheckBox.setVisibility(View.VISIBLE);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    public void confirmSelect() {
        // Ids are copied in the set's iteration order, so their order carries no meaning.
        long[] contactids = new long[selectedContacts.size()];
        int i = 0;
        for (MHIContact contact : selectedContacts) {
            contactids[i] = contact.getId();
            i += 1;
        }
        MxLog.debug(new Object[]{contactids});

        // The launching intent is reused, so its other extras go back to the caller and only
        // selectedContactIdsKey is overwritten.
        Intent result = getIntent();
        result.putExtra(Constants.selectedContactIdsKey, contactids);
        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.devices_select, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu, so the visibility and the OK click listener
        // are reset every time the menu is rebuilt.
        selectedMenuItem = menu.findItem(R.id.action_devices_selected);
        if (selectedContacts.size() == 0) {
            selectedMenuItem.setVisible(false);
        } else {
            selectedMenuItem.setVisible(true);
        }
        selectedMenuItem.getActionView().findViewById(R.id.okTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOK();
            }
        });
        return true;
    }

    public void refreshSelectionInfo() {
        invalidateOptionsMenu();//让系统重新创建右上角选择框
    }

    public void onClickOK() {
        confirmSelect();
    }

    @Override
    public void onContactItemClick(View parent, int position, MHIContact contact) {
        // The selection itself changes through addToSelection and removeFromSelection; a click
        // only refreshes the OK item.
        refreshSelectionInfo();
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
    public boolean isChecked(MHIContact contact) {
        return selectedContacts.contains(contact);
    }

    @Override
    public boolean isEnabled(MHIContact contact) {
        return !preselectedContacts.contains(contact);
    }

    @Override
    public void selectAddress(String mAddressId) {
        // Members are fetched for every selected department, not only the new one; for example,
        // with A already chosen, picking B requests A and B, and members already selected are
        // skipped. The response arrives later, and the menu refreshes for each newly added member.
        if (!TextUtils.isEmpty(mAddressId)) {
            selectedAddresses.add(mAddressId);
        }
        Set<String> addressForSelect = getDepartmentSet();
        if (addressForSelect != null && addressForSelect.size() > 0) {
            EnterpriseAddBookManager.fetchMembersByIds(addressForSelect, new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(@Nullable JsonObject data) {
                    super.onSuccess(data);

                    List<MHIContact> list = EnterpriseAddBookManager.parseDepartmentMembers((JsonElement) data);
                    if (list != null && list.size() > 0) {
                        for (MHIContact item : list) {
                            if (selectedContacts != null && !selectedContacts.contains(item)) {
                                selectedContacts.add(item);
                                refreshSelectionInfo();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int code, @Nullable JsonObject errorMsg) {
                    super.onFailure(code, errorMsg);
                    // On failure the selection is left as it was.
                    WidgetUtil.showToast("获取通讯录成员失败，请稍后重试");
                }
            });
        }
    }

    @Override
    public void removeAddress(String mAddressId) {
        if (!TextUtils.isEmpty(mAddressId)) {
            selectedAddresses.remove(mAddressId);
        }
        //取消部门时，清空已选终端
        selectedContacts.clear();
        // Other department ids stay in selectedAddresses, but their members return only after the
        // next selectAddress fetch.
        refreshSelectionInfo();
    }

    @Override
    public Set<String> getSelectAddress() {
        return selectedAddresses;
    }

    @Override
    public boolean isAddressChecked(MHIContact contact) {
        // A null contact is reported as unchecked.
        if (selectedContacts != null && contact != null) {
            // 比较id
            return selectedContacts.contains(contact);
        }
        return false;
    }

    @Override
    public boolean isAddressEnabled(MHIContact contact) {
        // A preselected device can't be toggled; contacts that are not devices are always
        // enabled.
        return preselectedContacts != null && contact != null ? !preselectedContacts.contains(contact) || !contact.isDevice() : true;
    }

    /**
     * 收集BoxOrderInfo中的所有终端，没有数据时返回null
     */
    private HashSet<MHIContact> collectBoxContacts() {

        // A null map gives null rather than an empty set, while an empty map gives an empty set.
        HashSet<MHIContact> boxContacts = new HashSet<>();
        if (BoxOrderInfo.boxOrderMap == null) {
            return null;
        }
        if (BoxOrderInfo.boxOrderMap.size() > 0) {
            for (MHIContact boxOrder : BoxOrderInfo.boxOrderMap.keySet()) {
                boxContacts.add(boxOrder);
            }
        }
        return boxContacts;
    }
}
