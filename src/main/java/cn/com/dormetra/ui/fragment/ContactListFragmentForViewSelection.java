package cn.com.dormetra.ui.fragment;

import cn.com.dormetra.ui.activity.ContactSelectActivity;

import com.telvilix.mhsdk.contact.MHIContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts picked so far on ContactSelectActivity, each ticked; a tap unticks it.
 */
public class ContactListFragmentForViewSelection extends ContactListFragmentForSelect {

    public static ContactListFragmentForViewSelection newInstance() {
        // An empty group id makes a non-root list; its contacts come from getFriendContacts below.
        return (ContactListFragmentForViewSelection) create(new ContactListFragmentForViewSelection(), "");
    }

    @Override
    List<MHIContact> getFriendContacts() {
        // A copy of the activity's picks; the cast throws if the host isn't ContactSelectActivity.
        return new ArrayList<>(((ContactSelectActivity) getActivity()).getSelectedContacts());
    }
}
