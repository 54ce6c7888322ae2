package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.ContactAdapter;
import cn.com.dormetra.ui.adapter.ContactAdapterForSelect;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact list of the picking screens. A tap ticks or unticks the contact in the host's
 * selection (a ContactAdapterForSelect.IGetInfoInterface) instead of opening it. The root list
 * holds the friends with entries for the groups, the devices, the address book and "no device";
 * a group's list holds its members, a device list the user's devices. The entries and the host's
 * veto on a tap go to the host, an ISelectInterface.
 */
public class ContactListFragmentForSelect extends ContactListFragment {

    /**
     * What the picking screen does with the list's entries.
     */
    public interface ISelectInterface {
        /**
         * The groups entry of the root list.
         */
        void onSelectGroupEntry();

        /**
         * A group tapped in the picker's group list.
         */
        void onSelectGroup(MHIGroup group);

        /**
         * The devices row, shown only on a root list that doesn't already list devices.
         */
        void onSelectDevices();

        /**
         * The "no device" row of the root list.
         */
        void onSelectNullBoxType();

        /**
         * The address book entry of the root list.
         */
        void onHeaderAddressClick();

        /**
         * True when the host refuses the pick, which then leaves the selection as it is.
         */
        boolean onSelectContact(MHIContact contact);
    }

    /**
     * Null marks the root list; an empty id is not root yet names no group either.
     */
    private String groupId;
    private boolean allowSelectPeerRemoved;
    private boolean showDevicesContact;
    private boolean selectBoxType;
    private boolean includeSelf;
    private boolean showNullItem;

    /**
     * Every factory ends here. The keys read in onCreate must match the ones written here.
     */
    private static ContactListFragmentForSelect create(ContactListFragmentForSelect fragment, String groupId,
                                                       boolean showRealNameGroups, boolean allowToSelectPeerRemoved,
                                                       boolean showDevicesContact, boolean includeSelf,
                                                       boolean selectBoxType, boolean showNullItem) {
        Bundle args = new Bundle();
        boolean root = groupId == null;
        args.putString("groupid", groupId);
        args.putBoolean("showRealNameGroups", showRealNameGroups);
        args.putBoolean("allowToSelectPeerRemoved", allowToSelectPeerRemoved);
        args.putBoolean("showDevicesContact", showDevicesContact);
        args.putBoolean("includeSelf", includeSelf);
        args.putBoolean("isSelectBoxType", selectBoxType);
        args.putBoolean("showNullItem", showNullItem);
        // Only the root list has the entry rows; it offers the devices unless it lists them.
        args.putBoolean("showAddressHeader", root);
        // For example a root list with showDevicesContact false gets the row; a group list never
        // does.
        args.putBoolean("showDevicesItem", root && !showDevicesContact);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * All options off; with an empty group id this gives a non-root list with no entry rows.
     */
    static ContactListFragmentForSelect create(ContactListFragmentForSelect fragment, String groupId) {
        return create(fragment, groupId, false, false, false, false, false, false);
    }

    public static ContactListFragmentForSelect newInstance(String groupId, boolean showRealNameGroups,
                                                           boolean allowToSelectPeerRemoved, boolean showDevicesContact) {
        return create(new ContactListFragmentForSelect(), groupId, showRealNameGroups, allowToSelectPeerRemoved,
                showDevicesContact, false, false, false);
    }

    /**
     * selectBoxType lets devices be ticked in a list of people.
     */
    public static ContactListFragmentForSelect newInstance(String groupId, boolean showRealNameGroups,
                                                           boolean allowToSelectPeerRemoved, boolean showDevicesContact,
                                                           boolean selectBoxType) {
        return create(new ContactListFragmentForSelect(), groupId, showRealNameGroups, allowToSelectPeerRemoved,
                showDevicesContact, false, selectBoxType, false);
    }

    /**
     * A reservation lists the whole group, the user included.
     */
    public static ContactListFragmentForSelect newInstance(String groupId, boolean showRealNameGroups,
                                                           boolean allowToSelectPeerRemoved, boolean showDevicesContact,
                                                           boolean reservation, boolean selectBoxType) {
        // The reservation flag is stored as includeSelf.
        return create(new ContactListFragmentForSelect(), groupId, showRealNameGroups, allowToSelectPeerRemoved,
                showDevicesContact, reservation, selectBoxType, false);
    }

    /**
     * includeSelf keeps the user in a group's list.
     */
    public static ContactListFragmentForSelect newInstanceExtended(String groupId, boolean showRealNameGroups,
                                                                   boolean allowToSelectPeerRemoved, boolean showDevicesContact,
                                                                   boolean includeSelf) {
        return create(new ContactListFragmentForSelect(), groupId, showRealNameGroups, allowToSelectPeerRemoved,
                showDevicesContact, includeSelf, false, false);
    }

    /**
     * The root list; showNullItem adds the "no device" row.
     */
    public static ContactListFragmentForSelect newRootInstance(String groupId, boolean showRealNameGroups,
                                                               boolean allowToSelectPeerRemoved, boolean showDevicesContact,
                                                               boolean showNullItem) {
        return create(new ContactListFragmentForSelect(), groupId, showRealNameGroups, allowToSelectPeerRemoved,
                showDevicesContact, false, false, showNullItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments every option stays false and groupId null, so the list is the root
        // one.
        if (args != null) {
            groupId = args.getString("groupid", null);
            allowSelectPeerRemoved = args.getBoolean("allowToSelectPeerRemoved", false);
            showDevicesContact = args.getBoolean("showDevicesContact", false);
            includeSelf = args.getBoolean("includeSelf", false);
            selectBoxType = args.getBoolean("isSelectBoxType", false);
            showNullItem = args.getBoolean("showNullItem", false);
        }
    }

    private boolean isRoot() {
        return groupId == null;
    }

    /**
     * The host is the activity; null when it doesn't implement the interface, and every caller
     * then does nothing.
     */
    private ISelectInterface getSelectHost() {
        Activity activity = getActivity();
        return activity instanceof ISelectInterface ? (ISelectInterface) activity : null;
    }

    /**
     * As with getSelectHost, null when the activity lacks the interface.
     */
    private ContactAdapterForSelect.IGetInfoInterface getInfoHost() {
        Activity activity = getActivity();
        return activity instanceof ContactAdapterForSelect.IGetInfoInterface
                ? (ContactAdapterForSelect.IGetInfoInterface) activity : null;
    }

    @Override
    List<MHIContact> getFriendContacts() {
        // A device list takes precedence over a group id. The copy can be changed without touching
        // the service's list.
        if (showDevicesContact) {
            return new ArrayList<>(MHCore.getInstance().getContactService().getBoxContacts());
        }
        if (!TextUtils.isEmpty(groupId)) {
            // An unknown group gives an empty list.
            MHIGroup group = GroupUtil.getGroupOrWait(groupId);
            List<MHIContact> members = group == null ? new ArrayList<MHIContact>() : new ArrayList<>(group.getMembers(9999));
            // The user is taken out of a group's members unless includeSelf is set.
            if (!includeSelf) {
                members.remove(ContactUtil.getMyContact());
            }
            return members;
        }
        return super.getFriendContacts();
    }

    @Override
    void loadContacts() {
        super.loadContacts();
        // The followed friends belong to the root list only.
        if (!isRoot()) {
            allContacts = null;
        }
    }

    @Override
    ContactAdapter createContactAdapter() {
        return new ContactAdapterForSelect(contactListView, getActivity(), filteredContacts, allContacts, getInfoHost());
    }

    @Override
    View createNullHeader() {
        View header = super.createNullHeader();
        // The "no device" row shows only on the root list and only when asked for.
        header.findViewById(R.id.layout_null).setVisibility(isRoot() && showNullItem ? View.VISIBLE : View.GONE);
        return header;
    }

    @Override
    View createContactHeader() {
        View header = super.createContactHeader();
        // A picking list never offers adding a contact, and only the root list has the groups
        // entry.
        header.findViewById(R.id.layout_new_contact).setVisibility(View.GONE);
        if (!isRoot()) {
            header.findViewById(R.id.layout_group).setVisibility(View.GONE);
        }
        if (showDevicesItem) {
            // The devices entry is a row of its own under the list's entry rows.
            View devicesRow = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_select_devices, (ViewGroup) header, false);
            devicesRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ISelectInterface host = getSelectHost();
                    if (host != null) host.onSelectDevices();
                }
            });
            ((ViewGroup) header).addView(devicesRow);
        }
        return header;
    }

    @Override
    void onNullLayoutClick() {
        ISelectInterface host = getSelectHost();
        if (host != null) host.onSelectNullBoxType();
    }

    @Override
    void openGroupList() {
        ISelectInterface host = getSelectHost();
        if (host != null) host.onSelectGroupEntry();
    }

    @Override
    void openEnterpriseAddress() {
        ISelectInterface host = getSelectHost();
        if (host != null) host.onHeaderAddressClick();
    }

    /**
     * A tap ticks or unticks the contact. A device is ticked only in a device list or where devices
     * are asked for; a disabled row and a pick the host refuses stay as they are.
     */
    @Override
    void openContactDetail(AdapterView<?> parent, View view, int position, long id, MHIContact contact) {
        // The host is asked first, so it sees every tap, even on rows the checks below then
        // ignore.
        ISelectInterface host = getSelectHost();
        if (host != null && host.onSelectContact(contact)) {
            return;
        }
        ContactAdapter.ViewHolder holder = (ContactAdapter.ViewHolder) view.getTag();
        // A row with no holder or with a disabled checkbox is left alone.
        if (holder == null || !holder.checkBox.isEnabled()) {
            return;
        }
        // For example a device tapped in a list of people without selectBoxType is ignored.
        if (contact.isDevice() && !showDevicesContact && !selectBoxType) {
            return;
        }
        // A contact who removed the user is ignored unless such picks are allowed.
        if (!allowSelectPeerRemoved && contact.getFriendship() == MHIContact.MHFriendship.REMOVED_BY_PEER) {
            return;
        }
        ContactAdapterForSelect.IGetInfoInterface info = getInfoHost();
        if (info == null) {
            return;
        }
        if (info.isChecked(contact)) {
            info.removeFromSelection(contact);
        } else {
            info.addToSelection(contact);
        }
        // Redraws the rows so each checkbox follows the selection.
        contactAdapter.notifyDataSetChanged();
    }
}
