/*
 * Hosts an AddressSelectFragment for adding people to a video conference. It reads the same intent
 * extras as the contact picker (multi-select flag, maximum count, title, group id, box type,
 * reservation, disabled and pre-selected ids) and keeps them in fields. The fragment is looked up
 * in the container first and created only when none is found, so an existing instance is reused.
 * The OK menu is shown only in multi-select mode.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.AddressSelectFragment;

import com.telvilix.mhsdk.group.GroupUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 视频会议拉人
 */
public class PickMembersActivity extends AppBaseActivity {


    ArrayList<Long> selectedIds = new ArrayList<Long>();
    ArrayList<Long> disabledIds;
    boolean multiSelect;
    int maxSelect;
    boolean isAdminSelect;
    boolean isBoxType;
    boolean isReservation;
    AddressSelectFragment addressFragment;//根fragment
    Set<String> departmentSet = new HashSet<String>();

    public Set<String> getDepartmentSet() {
        return departmentSet;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        Intent intent = getIntent();
        multiSelect = intent.getBooleanExtra("multi-select", false);
        // Integer.MAX_VALUE when no "max" extra is given.
        maxSelect = intent.getIntExtra("max", Integer.MAX_VALUE);
        String title = intent.getStringExtra("title");
        String groupId = intent.getStringExtra("groupid");
        isBoxType = intent.getBooleanExtra("boxtype", false);
        isReservation = intent.getBooleanExtra("isReservation", false);

        // False only for the exact new-administrator title, matching the rule in the contact
        // picker.
        if(!TextUtils.isEmpty(title)&&"选择新管理员".equals(title)){
            isAdminSelect = false;
        }else{
            isAdminSelect = true;
        }


        // Unchecked cast; the result is null when the caller passes no disabled list.
        disabledIds = (ArrayList<Long>) intent.getSerializableExtra("disabledIdList");

        @SuppressWarnings("unchecked")
        ArrayList<Long> preSelected = (ArrayList<Long>) intent.getSerializableExtra("selectedIdList");
        if (preSelected != null) {
            // Adopts the caller's list object itself rather than copying it.
            selectedIds = preSelected;
        }

        getActionBar().setTitle(title);

        // The returned group is not kept.
        GroupUtil.getGroupOrWait(groupId);


        // A fragment already in the container is reused instead of being added a second time.
        addressFragment = (AddressSelectFragment) getFragmentManager().findFragmentById(R.id.layout_container);
        if (addressFragment == null) {
            addressFragment = createAddressFragment();

            getFragmentManager().beginTransaction().add(R.id.layout_container, addressFragment).commit();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the current field when it is set, otherwise a new fragment.
     */
    AddressSelectFragment createAddressFragment(){
        if(addressFragment == null) {
            return  new AddressSelectFragment();
        }else{
            return addressFragment;
        }
    }

    @Override
    public int getResID() {
        return R.layout.activity_empty_fragment_container;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.pick_contact, menu);
        // The OK menu appears only in multi-select mode.
        return multiSelect;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


}
