package cn.com.dormetra.ui.fragment;

import android.view.View;

import com.telvilix.mhsdk.group.MHIGroup;

/**
 * The group list of the contact picker: a tap opens the group's members for picking.
 */
public class GroupListFragmentForSelectContact extends GroupListFragment {

    @Override
    public void onItemClick(View view, int position) {
        Object item = getGroupListView().getItemAtPosition(position);
        if (item instanceof MHIGroup && getActivity() instanceof ContactListFragmentForSelect.ISelectInterface) {
            ((ContactListFragmentForSelect.ISelectInterface) getActivity()).onSelectGroup((MHIGroup) item);
        }
    }
}
