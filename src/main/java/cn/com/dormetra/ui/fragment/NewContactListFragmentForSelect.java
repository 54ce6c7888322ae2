/*
 * Reuses the contact list to let the user pick contacts, either from all contacts or from one
 * group's members. newInstance stores a group id and a header flag in the arguments, and initView
 * reads them back and resolves the group before the base class builds the list. Tapping a row
 * toggles its checkbox and reports the change to an ISelectInterface listener, which holds the
 * actual selection. When a group is set, only its members are listed and the group entries are
 * cleared after each query. The header's new-contact and group rows are always hidden.
 */
package cn.com.dormetra.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.ContactAdapter;
import cn.com.dormetra.ui.adapter.ContactAdapterForSelectNew;
import cn.com.dormetra.ui.interface_model.ISelectInterface;

import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;

import java.util.ArrayList;
import java.util.List;

public class NewContactListFragmentForSelect extends NewContactListFragment {
    /**
     * Receives add and remove calls; when null, a tap changes only the row's checkbox.
     */
    ISelectInterface selectListener;

    private String groupId;
    /**
     * When false, the own contact is left out of group members and the null header row is hidden.
     */
    private boolean includeSelf;

    MHIGroup group;

    /**
     * The argument keys must match what initView reads back.
     */
    public static NewContactListFragmentForSelect newInstance(String groupId, boolean isShowAddressItem) {
        NewContactListFragmentForSelect fragment = new NewContactListFragmentForSelect();
        Bundle args = new Bundle();
        args.putString("groupid", groupId);
        args.putBoolean("showAddressHeader", isShowAddressItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view) {
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("groupid", null);
            // Set before super.initView runs, so any list building it triggers already sees the
            // group.
            group = GroupUtil.getGroupOrWait(groupId);
            // This reads "showAddressHeader" as newInstance stores it; the default true is used
            // when the argument is absent.
            this.showAddressHeader = args.getBoolean("showAddressHeader", true);
        }
        super.initView(view);
    }

    public void setSelectListener(ISelectInterface listener) {
        this.selectListener = listener;
    }

    @Override
    void onNullClick() {

    }

    @Override
    List<MHIContact> getAllContacts() {
        // Without a group, the base class's full contact list is used.
        if (group == null) return super.getAllContacts();

        List<MHIContact> contacts = group.getMembers(9999);
        if (!includeSelf) {
            // Removal relies on MHIContact equality with the own contact, and the result is
            // returned as a fresh ArrayList.
            contacts.remove(ContactUtil.getMyContact());
        }

        return new ArrayList<MHIContact>(contacts);
    }

    @Override
    ContactAdapter createAdapter() {
        return new ContactAdapterForSelectNew(listView, getActivity(), contacts, groups);
    }

    @Override
    View createNewContactHeader() {
        View headerView = super.createNewContactHeader();
        headerView.findViewById(R.id.layout_new_contact).setVisibility(View.GONE);
        headerView.findViewById(R.id.layout_group).setVisibility(View.GONE);
        return headerView;
    }

    @Override
    View createNullHeader() {
        View headerView = super.createNullHeader();

        if (!includeSelf) {
            headerView.findViewById(R.id.layout_null).setVisibility(View.GONE);
        } else {
            headerView.findViewById(R.id.layout_null).setVisibility(View.VISIBLE);
        }
        return headerView;
    }

    @Override
    public void openEnterpriseAddress() {
        if (getActivity() instanceof ISelectInterface) {
            ((ISelectInterface) getActivity()).onHeaderAddressClick();
        }
    }

    @Override
    void openContactDetail(AdapterView<?> parent, View view, int position, long id, MHIContact m) {
        ContactAdapter.ViewHolder holder = (ContactAdapter.ViewHolder) view.getTag();
        // A tap on a row whose checkbox is disabled does nothing.
        if (!holder.checkBox.isEnabled()) return;
        // The current state decides the direction: a checked row is removed from the selection and
        // unchecked, any other row is added and checked.
        if (holder.checkBox.isChecked()) {
            removeSelection(m);
            holder.checkBox.setChecked(false);
        } else {
            addSelection(m);
            holder.checkBox.setChecked(true);
        }
        // When the tapped item is one of the groups, the whole list is redrawn rather than only
        // this row.
        if (groups != null && groups.contains(m)) {
            contactAdapter.notifyDataSetChanged();
        }
        // The background image follows the new checked state.
        if (holder.checkBox.isChecked()) {
            holder.checkBox.setBackgroundResource(R.drawable.address_contact_select);
        } else {
            holder.checkBox.setBackgroundResource(R.drawable.address_contact_normal);
        }
        if (!holder.checkBox.isEnabled()) {
            holder.checkBox.setBackgroundResource(R.drawable.address_contact_select_fixed);
        }
    }

    @Override
    void queryContacts() {
        super.queryContacts();

        if (group != null) {
            // With a group set, group entries are dropped after the query so that only members are
            // listed.
            groups = null;
        }
    }

    public void addSelection(MHIContact contact) {
        if (selectListener != null) {
            selectListener.addToSelection(contact);
        }
    }

    public void removeSelection(MHIContact contact) {
        if (selectListener != null) {
            selectListener.removeFromSelection(contact);
        }
    }

}
