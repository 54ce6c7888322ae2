package cn.com.dormetra.ui.interface_model;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;

import java.util.Set;

/**
 * What a screen that hosts the address book (AddressFragment) or a picking contact list offers
 * them: its selection, the contacts fixed in it, the group being edited and the entries it opens.
 */
public interface ISelectInterface {

    /**
     * 0 browses the address book (a tap opens the contact); 1 picks contacts and departments.
     */
    int selectMode();

    /**
     * The live set of picked contacts.
     */
    Set<MHIContact> getSelectContactS();

    /**
     * Contacts that are picked and can't be taken out (already members, or the user).
     */
    Set<MHIContact> getSelectContactSFixed();

    /**
     * The ids of the picked contacts, kept in step with getSelectContactS.
     */
    Set<Long> getSelectContactId();

    /**
     * Implementations keep getSelectContactS and getSelectContactId in step.
     */
    void addToSelection(MHIContact contact);

    /**
     * Takes the contact out of both the contact set and the id set.
     */
    void removeFromSelection(MHIContact contact);

    /**
     * True when the host refuses the pick (for example a limit is reached); the tap is then
     * ignored.
     */
    boolean onSelectContact(MHIContact contact);

    /**
     * The group whose members count as picked already, or null.
     */
    MHIGroup getCurrentGroup();

    /**
     * The address book entry was tapped.
     */
    void onHeaderAddressClick();

    /**
     * False for a contact that can't be toggled.
     */
    boolean isEnabled(MHIContact contact);
}
