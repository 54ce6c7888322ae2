package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.AddressFragment;
import cn.com.dormetra.ui.interface_model.ISelectInterface;
import cn.com.dormetra.util.Constants;

import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * Picks contacts from the enterprise address book (AddressFragment in its picking mode). The ids
 * the caller passes under Constants.selectedContactIdsKey start picked, those under
 * selectedContactIdsFixedKey stay picked; OK returns the picked ids under selectedContactIdsKey.
 */
public class ContactSelectFromAddressActivity extends BaseActivity implements ISelectInterface {

    /**
     * selectedContacts and selectedContactIds are always changed together so they stay in step.
     */
    final HashSet<MHIContact> selectedContacts = new HashSet<>();
    final Set<Long> selectedContactIds = new HashSet<>();
    /**
     * Fixed contacts count as picked only if the caller also passed them under
     * selectedContactIdsKey.
     */
    final Set<MHIContact> fixedContacts = new HashSet<>();

    View createButton;
    View createRealnameButton;
    Button okButton;
    private final AddressFragment addressFragment = new AddressFragment();

    @Override
    public int getResID() {
        return R.layout.activity_contact_select_from_address;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.contact_select_title_address_contact);
        }
        Intent intent = getIntent();
        for (MHIContact contact : ContactUtil.getContactsByIds(intent.getLongArrayExtra(Constants.selectedContactIdsKey))) {
            selectedContacts.add(contact);
            selectedContactIds.add(contact.getId());
        }
        fixedContacts.addAll(ContactUtil.getContactsByIds(intent.getLongArrayExtra(Constants.selectedContactIdsFixedKey)));

        createButton = findViewById(R.id.btn_create);
        createRealnameButton = findViewById(R.id.btn_create_realname);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOK();
            }
        });

        addressFragment.setSelectInterface(this);
        getFragmentManager().beginTransaction().add(R.id.layout_contact_container, addressFragment).commit();
        // This must run after okButton is found, since it writes to it.
        refreshSelectionInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the key first. Only when it returns false does the activity handle it.
        if (addressFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows how many contacts are picked on the OK button.
     */
    public void refreshSelectionInfo() {
        okButton.setText(getString(R.string.contact_select_ok_count_format, selectedContacts.size()));
        // OK is disabled while nothing is picked, so an empty result is never returned.
        okButton.setEnabled(selectedContacts.size() > 0);
    }

    public void onClickOK() {
        // The incoming intent is reused, so the caller's other extras come back with the result
        // and the picked ids replace the ones sent.
        Intent data = getIntent();
        data.putExtra(Constants.selectedContactIdsKey, ContactUtil.getContactIds(selectedContacts));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public int selectMode() {
        return 1;
    }

    @Override
    public Set<MHIContact> getSelectContactS() {
        // These getters return the live sets, not copies, so callers see every later change.
        return selectedContacts;
    }

    @Override
    public Set<MHIContact> getSelectContactSFixed() {
        return fixedContacts;
    }

    @Override
    public Set<Long> getSelectContactId() {
        return selectedContactIds;
    }

    @Override
    public void addToSelection(MHIContact contact) {
        selectedContacts.add(contact);
        selectedContactIds.add(contact.getId());
        refreshSelectionInfo();
    }

    @Override
    public void removeFromSelection(MHIContact contact) {
        selectedContacts.remove(contact);
        selectedContactIds.remove(contact.getId());
        refreshSelectionInfo();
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
        // Fixed contacts are shown but cannot be toggled.
        return !fixedContacts.contains(contact);
    }
}
