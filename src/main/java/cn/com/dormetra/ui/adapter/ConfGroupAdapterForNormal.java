/*
 * Lists the group service's normal groups, sorted by the inherited comparator so the most recent
 * conference start comes first; the inherited constructor already runs this loading.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;

import com.telvilix.mhsdk.MHCore;

import java.util.ArrayList;
import java.util.Collections;

public class ConfGroupAdapterForNormal extends ConfGroupAdapter {
    public ConfGroupAdapterForNormal(Context context, CallConfInterface callback) {
        super(context, callback);
    }

    @Override
    public void loadGroups() {
        groups = new ArrayList<>(MHCore.getInstance().getGroupService().getNormalGroups());
        Collections.sort(groups, groupComparator);
    }
}
