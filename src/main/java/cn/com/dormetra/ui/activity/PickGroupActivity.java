/*
 * Shows the group list as a single-choice picker and returns the tapped group's id as "groupid" in
 * the result intent. Groups listed in the "selected" extra show a checked box. Groups in
 * "unselectable" ignore taps, and groups where the user is not a formal member show a toast
 * instead.
 */
package cn.com.dormetra.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.GroupAdapter;
import cn.com.dormetra.ui.fragment.GroupListFragment;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.group.MHIGroup;

import java.util.ArrayList;

/**
 * 一个选择会议的Activity
 */
public class PickGroupActivity extends  BaseActivity{

    /**
     * Both lists come from intent extras and may stay null. The adapter and the fragment read them
     * through the activity.
     */
    ArrayList<String> selectedIds = null;
    ArrayList<String> unselectableIds = null;

    @Override
    public void initLayout() {
        super.initLayout();

        PickingGroupFragment f = new PickingGroupFragment();

        addFragment( R.id.layout_container,f,false, f.getClass().getName());

        Intent intent = getIntent();

        selectedIds = intent.getStringArrayListExtra("selected");
        unselectableIds = intent.getStringArrayListExtra("unselectable");

    }

    @Override
    public int getResID() {
        return R.layout.activity_empty_fragment_container;
    }

    /**
     * Static fragment that reaches the activity's lists by casting getActivity() to
     * PickGroupActivity.
     */
    public static class PickingGroupFragment extends GroupListFragment {

        @Override
        public void onItemClick(final View view, final int position) {
            Object obj = this.getGroupListView().getItemAtPosition(position);
            // Rows that are not groups, such as headers, are ignored.
            if (!(obj instanceof MHIGroup)) {
                return;
            }
            MHIGroup group = (MHIGroup) getGroupListView().getItemAtPosition(position);
            PickGroupActivity activity = (PickGroupActivity) getActivity();
            // Taps on unselectable groups are dropped silently, without a toast.
            if (activity.unselectableIds != null && activity.unselectableIds.contains(group.getId())) {
                return;
            }
            if ((group != null && !group.isFormalMember())) {
                WidgetUtil.showToast("您不是该会议的正式成员");
                return;
            }
            GroupAdapter.ViewHolder holder = (GroupAdapter.ViewHolder) view.getTag();
            // Flips the checkbox for visual feedback just before the activity finishes.
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            // Reuses the launching intent as the result and adds the chosen group id.
            Intent in = activity.getIntent();
            in.putExtra("groupid", group.getId());
            activity.setResult(RESULT_OK, in);
            activity.finish();

        }

        @Override
        public GroupAdapter createAdapter() {
            // Built with the activity's `new` so the inner adapter reads that activity's
            // selectedIds.
            return ((PickGroupActivity) getActivity()).new PickingGroupAdapter(getActivity());
        }
    }

    public class PickingGroupAdapter extends GroupAdapter {

        public PickingGroupAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = super.getView(position, convertView, parent);
            Object tag = v.getTag();
            if (!(tag instanceof ViewHolder)) return v;
            ViewHolder h = (ViewHolder) tag;
            if (h == null || h.group == null) return v;
            // Pre-selected groups show a checked box. Every other row hides its box but keeps its
            // space, because it uses INVISIBLE rather than GONE.
            if (selectedIds != null && selectedIds.contains(h.group.getId())) {
                h.checkBox.setChecked(true);
                h.checkBox.setVisibility(View.VISIBLE);
            } else {
                h.checkBox.setChecked(false);
                h.checkBox.setVisibility(View.INVISIBLE);
            }
            //不支持多选
            h.checkBox.setEnabled(false);
            return v;
        }

    }
}
