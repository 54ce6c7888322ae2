/*
 * Lists the group service's scheduled groups, sorted by the inherited comparator so the most
 * recent conference start comes first, with sessionless groups treated as time 0.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;

import com.telvilix.mhsdk.MHCore;

import java.util.ArrayList;
import java.util.Collections;

public class ConfGroupAdapterForSchedule extends ConfGroupAdapter {
    public ConfGroupAdapterForSchedule(Context context, CallConfInterface callback) {
        super(context, callback);
    }

    @Override
    public void loadGroups() {
        groups = new ArrayList<>(MHCore.getInstance().getGroupService().getScheduleGroups());
        Collections.sort(groups, groupComparator);
    }
}
