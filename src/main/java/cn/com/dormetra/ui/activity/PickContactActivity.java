/*
 * Lets the user pick contacts, either from a root contact list or straight from one group's member
 * list, and returns the chosen contact ids to the caller. `initLayout` reads the caller's extras
 * (single or multi select, maximum count, pre-selected and disabled ids) and shows the first
 * fragment. The fragments then call back into this activity to ask whether a contact is checked or
 * enabled and to add or remove it. `selectedIds` is that shared state. Its contents go back in the
 * result intent when the OK menu item is pressed, or on an item click in single-select mode.
 */
package cn.com.dormetra.ui.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.ContactAdapterForSelect;
import cn.com.dormetra.ui.adapter.EnterpriseAddressAdapterForSelect;
import cn.com.dormetra.ui.fragment.ContactListFragment;
import cn.com.dormetra.ui.fragment.ContactListFragmentForSelect;
import cn.com.dormetra.ui.fragment.EnterpriseAddressFragment;
import cn.com.dormetra.ui.fragment.EnterpriseAddressFragmentForSelect;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PickContactActivity extends BaseActivity implements
        ContactAdapterForSelect.IGetInfoInterface, EnterpriseAddressAdapterForSelect.IGetInfoEnterpriseAddressInterface,ContactListFragment.IItemClickObserver, ContactListFragmentForSelect.ISelectInterface,EnterpriseAddressFragment.IItemClickAddressObserver,EnterpriseAddressFragmentForSelect.ISelectInterface{


    /**
     * Contact ids currently selected. The fragments change it through
     * addToSelection/removeFromSelection, and it is exported as a long array on finish.
     */
    ArrayList<Long> selectedIds = new ArrayList<Long>();
    /**
     * Ids that must not be selectable. It stays null when the caller passes no list, and null
     * makes every contact enabled.
     */
    ArrayList<Long> disabledIds;
    boolean multiSelect;
    /**
     * Defaults to Integer.MAX_VALUE when the "max" extra is absent, so there is no practical
     * limit.
     */
    int maxSelect;
    boolean isAdminSelect;
    boolean isBoxType;
    boolean isReservation;
    ContactListFragmentForSelect contactFragment;//根fragment
    ContactListFragmentForSelect groupFragment;
    ContactListFragmentForSelect devicesFragment;
    EnterpriseAddressFragmentForSelect addressFragment;
    /**
     * The same instance is returned by both getDepartmentSet and getSelectAddress, so a change
     * made through one is seen through the other.
     */
    Set<String> departmentSet = new HashSet<String>();

    public Set<String> getDepartmentSet() {
        return departmentSet;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        Intent intent = getIntent();
        multiSelect = intent.getBooleanExtra("multi-select", false);
        maxSelect = intent.getIntExtra("max", Integer.MAX_VALUE);
        String title = intent.getStringExtra("title");
        String groupId = intent.getStringExtra("groupid");
        isBoxType = intent.getBooleanExtra("boxtype", false);
        isReservation = intent.getBooleanExtra("isReservation", false);

        // isAdminSelect is false only when the title is exactly the new-administrator title. It is
        // passed to the root fragment in navigateUp.
        if(!TextUtils.isEmpty(title)&&"选择新管理员".equals(title)){
            isAdminSelect = false;
        }else{
            isAdminSelect = true;
        }

        // Unchecked cast of a serializable extra. The result is null when the caller did not
        // supply the list.
        disabledIds = (ArrayList<Long>) intent.getSerializableExtra("disabledIdList");

        @SuppressWarnings("unchecked")
        ArrayList<Long> preSelected = (ArrayList<Long>) intent.getSerializableExtra("selectedIdList");
        if (preSelected != null) {
            // Adopts the caller's list object itself instead of copying into the default empty
            // list.
            selectedIds = preSelected;
        }

        getActionBar().setTitle(title);

        // When the group id resolves to a group, its member list is shown first without a
        // back-stack entry, so Back leaves the activity. Otherwise the root list is added
        // directly.
        MHIGroup group = GroupUtil.getGroupOrWait(groupId);
        if (group != null) {
            goGroup(group, false, isReservation);
        } else {
            contactFragment = navigateUp();
            contactFragment.setItemClickObserver(this);
            getFragmentManager().beginTransaction().add(R.id.layout_container, contactFragment).commit();
        }

        // The listener is removed again in onDestroy.
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onSelectGroupEntry() {
    }

    /**
     * 点击企业通讯录入口
     */
    @Override
    public void onHeaderAddressClick() {
        // The enterprise address list goes on the back stack under a fixed tag, so Back returns to
        // the previous list.
        addressFragment=  EnterpriseAddressFragmentForSelect.newInstance("",false,false,false);
        addressFragment.setItemClickObserver(this);

        addFragment( R.id.layout_container,addressFragment,true,"enterpriseAddressFragmentForSelect");

    }
    @Override
    public void onSelectGroup(MHIGroup group) {
        goGroup(group, true,false);
    }

    /**
     * 点击设备，会议终端
     */
    @Override
    public void onSelectDevices() {

        // Opens the device/terminal list as a back-stack entry, using the same observer as the
        // other lists.
        devicesFragment = ContactListFragmentForSelect.newInstance("", false,true,true);

        devicesFragment.setItemClickObserver(this);

        addFragment( R.id.layout_container,devicesFragment,true,"mDevicesContactFragment");

    }

    /**
     * 选择盒子终端，默认选项
     */
    @Override
    public void onSelectNullBoxType() {

        // Only single-select mode finishes here. It returns the launching intent with the flag
        // set, and multi-select ignores the call.
        if (!multiSelect) {
            Intent in = getIntent();

            in.putExtra("isSelectNullBoxType", true);
            setResult(RESULT_OK, in);
            finish();
        }

    }

    final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // When the back stack empties, the user is back on the root list, and the root adapter
            // is refreshed to show selections made in pushed fragments. This does nothing when the
            // activity started on a group, because contactFragment is then null.
            if (contactFragment != null) {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    contactFragment.notifyAdapterChanged();
                }
            }

        }
    };

    @Override
    protected void onDestroy() {
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    /**
     * Chooses among three factory variants. A reservation uses the six-argument form with its
     * fifth flag set; otherwise box type sets the sixth flag; otherwise the four-argument form is
     * used. isStack decides whether Back returns to the previous fragment.
     */
    public void goGroup(MHIGroup group, boolean isStack,boolean reservation){

        if(reservation){
            groupFragment = ContactListFragmentForSelect.newInstance(group.getId(), false,true,false,true,false);
        }else{
            if(isBoxType){
                groupFragment = ContactListFragmentForSelect.newInstance(group.getId(), false,true,false,false,true);
            }else{
                groupFragment = ContactListFragmentForSelect.newInstance(group.getId(), false,true,false);
            }
        }
        groupFragment.setItemClickObserver(this);
        addFragment(R.id.layout_container, groupFragment, isStack, "mGroupContactFragment");//备注：addToBackStack

    }

    /**
     * Creates the root fragment on first use and hands back the same instance afterwards.
     */
    ContactListFragmentForSelect navigateUp() {
        if( contactFragment==null){
            return ContactListFragmentForSelect.newRootInstance(null, true,true,false,isAdminSelect);
        }

        return contactFragment;
    }

    @Override
    public int getResID() {
        return R.layout.activity_empty_fragment_container;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-registers this activity as observer on the root and group fragments each time it
        // resumes.
        if (contactFragment != null) {
            contactFragment.setItemClickObserver(this);
        }
        if (groupFragment != null) {
            groupFragment.setItemClickObserver(this);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.pick_contact, menu);
        // Returning multiSelect means the OK menu is shown only in multi-select mode.
        return multiSelect;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The address fragment gets the key first. If it consumes the key, the activity's default
        // handling, such as Back, is skipped.
        if(addressFragment != null){
            if(addressFragment.onKeyDown(keyCode,event)){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Puts the whole selection under Constants.selectedContactIdsKey as a long array in the
        // launching intent and finishes with RESULT_OK. The method returns true for every item.
        if (item.getItemId() == R.id.action_ok) {
            Intent in = getIntent();
            in.putExtra(Constants.selectedContactIdsKey, SundryUtil.toLongArray(selectedIds));
            setResult(RESULT_OK, in);
            finish();
        }
        return true;
    }

    /**
     * 多选时不做处理
     */
    @Override
    public void onContactItemClick(View v, int position, MHIContact contact) {
        //点击之后，选择单个，并结束activity
        if (!multiSelect) {
            // Single-select result: the current contents of selectedIds are returned, in the same
            // form as the OK action.
            Intent in = getIntent();
            in.putExtra(Constants.selectedContactIdsKey, SundryUtil.toLongArray(selectedIds));
            setResult(RESULT_OK, in);
            finish();
        }
    }

    @Override
    public boolean onSelectContact(MHIContact contact) {
        // A false result lets the selection go ahead and true blocks it. Example with maxSelect 3
        // and three ids selected: a new contact shows the toast and returns true, while an already
        // selected one returns false so it can still be toggled off.
        if (selectedIds.contains(contact.getId()) || selectedIds.size() < maxSelect) {
            return false;
        }
        WidgetUtil.showToast("超过最大选择数");
        return true;
    }

    @Override
    public boolean isChecked(MHIContact contact) {
        // Null-safe: the result is false when either the list or the contact is null.
        return selectedIds != null ? (contact != null ? selectedIds.contains(contact.getId()) : false) : false;
    }

    @Override
    public boolean isEnabled(MHIContact contact) {
        // Null-safe the other way round: the result is true when there is no disabled list or no
        // contact.
        return disabledIds != null ? (contact != null ? !disabledIds.contains(contact.getId()) : true) : true;
    }

    @Override
    public void addToSelection(MHIContact contact) {
        // Appends the id without checking whether it is already present.
        selectedIds.add(contact.getId());
    }

    @Override
    public void removeFromSelection(MHIContact contact) {
        selectedIds.remove(contact.getId());
    }

    @Override
    public void selectAddress(String departmentName) {
    }

    @Override
    public void removeAddress(String departmentName) {
    }

    @Override
    public Set<String> getSelectAddress() {
        return departmentSet;
    }

    @Override
    public boolean isAddressChecked(MHIContact contact) {
        // The user's own contact always counts as checked in the address list, even when its id is
        // not in selectedIds.
        return selectedIds != null ? (contact != null ? (selectedIds.contains(contact.getId()) || contact.isSelf()) : false) : false;
    }

    @Override
    public boolean isAddressEnabled(MHIContact contact) {
        // A contact is disabled here only when both conditions hold: its id is in disabledIds and
        // it is the user's own contact. A listed contact that is not self stays enabled.
        return disabledIds != null ? (contact != null ? !(disabledIds.contains(contact.getId())&&contact.isSelf()) : true) : true;

    }

}
