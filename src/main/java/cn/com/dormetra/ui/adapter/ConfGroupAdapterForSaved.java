/*
 * Lists the group service's saved groups, sorted by the inherited comparator so the most recent
 * conference start comes first; unlike the base loadGroups, this one sorts.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;

import com.telvilix.mhsdk.MHCore;

import java.util.ArrayList;
import java.util.Collections;

public class ConfGroupAdapterForSaved extends ConfGroupAdapter {
    public ConfGroupAdapterForSaved(Context context, CallConfInterface callback) {
        super(context, callback);
    }

    @Override
    public void loadGroups() {
        groups = new ArrayList<>(MHCore.getInstance().getGroupService().getSavedGroups());
        Collections.sort(groups, groupComparator);

    }
}
