/*
 * Hosts the shared AddressFragment instance in the layout's fragment container under the title
 * 通讯录, and acts as that fragment's selection interface. Key presses go to the fragment first. The
 * selection callbacks leave the sets untouched, return false from onSelectContact and isEnabled
 * for every contact, and report no current group.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.view.KeyEvent;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.AddressFragment;
import cn.com.dormetra.ui.interface_model.ISelectInterface;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;

import java.util.HashSet;
import java.util.Set;

public class EnterpriseAddressActivity extends BaseActivity implements ISelectInterface{

    /**
     * These sets are returned by reference through the getters below; nothing in this class adds
     * to or removes from them.
     */
    Set<MHIContact> selectedContacts = new HashSet<>();
    Set<Long> selectedContactIds = new HashSet<>();
    Set<MHIContact> fixedSelectedContacts = new HashSet<>();

    @Override
    public void initLayout() {
        super.initLayout();
        ActionBar ab = getActionBar();
        if(ab != null) ab.setTitle("通讯录");
        AddressFragment multiContactsChooseFragment = AddressFragment.getInstance();
        multiContactsChooseFragment.setSelectInterface(this);
        // The fragment gets this activity as its selection interface before it is added to the
        // container.
        getFragmentManager().beginTransaction().add(R.id.layout_fragment_container, multiContactsChooseFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getInstance is called again here rather than kept from initLayout; only keys the
        // fragment does not consume reach the default activity handling.
        if (AddressFragment.getInstance() != null
                && AddressFragment.getInstance().onKeyDown(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public int selectMode() {
        return 0;
    }

    @Override
    public Set<MHIContact> getSelectContactS() {
        return selectedContacts;
    }

    @Override
    public Set<MHIContact> getSelectContactSFixed() {
        return fixedSelectedContacts;
    }

    @Override
    public Set<Long> getSelectContactId() {
        return selectedContactIds;
    }

    /**
     * Left empty, so selection changes reported by the fragment are not recorded in the sets
     * above.
     */
    @Override
    public void addToSelection(MHIContact contact) {

    }

    @Override
    public void removeFromSelection(MHIContact contact) {

    }

    @Override
    public boolean onSelectContact(MHIContact contact) {
        return false;
    }

    @Override
    public MHIGroup getCurrentGroup() {
        return null;
    }

    @Override
    public void onHeaderAddressClick() {

    }

    @Override
    public boolean isEnabled(MHIContact contact) {
        return false;
    }

    @Override
    public int getResID() {
        return R.layout.activity_enterprise_address;
    }
}
