package cn.com.dormetra.ui.interface_model;

import com.telvilix.mhsdk.contact.MHIContact;

/**
 * A group member list reports the members ticked and unticked in it to its screen.
 */
public interface IRemoveGroupMemberInterface {

    /**
     * A member was ticked.
     */
    void setSelection(MHIContact contact);

    /**
     * A ticked member was unticked.
     */
    void cancelSelection(MHIContact contact);
}
