package cn.com.dormetra.ui.adapter;

import android.content.Context;

import com.telvilix.mhsdk.MHCore;

import java.util.ArrayList;

/**
 * The groups the user saved to the list, in the sections of GroupAdapter.
 */
public class GroupAdapterForSaved extends GroupAdapter {

    public GroupAdapterForSaved(Context context) {
        super(context);
    }

    @Override
    public void loadGroups() {
        // A copy of the saved groups, so the adapter's list does not change under it.
        groups = new ArrayList<>(MHCore.getInstance().getGroupService().getSavedGroups());
    }
}
