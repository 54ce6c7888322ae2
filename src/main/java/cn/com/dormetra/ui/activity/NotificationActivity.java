package cn.com.dormetra.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告: the notices of the user's groups, one row a group with a notice, by group name.
 */
public class NotificationActivity extends BaseActivity {

    /**
     * The list is filled once in initLayout. Notices that change while the screen is open don't
     * show until it is opened again.
     */
    private final List<MHIGroup> groups = new ArrayList<MHIGroup>();

    @Override
    public int getResID() {
        return R.layout.activity_notification;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.session_notification_title);
        }
        for (MHIGroup group : GroupUtil.getGroups()) {
            // Groups without a notice get no row. When no group has one, the empty view shows.
            if (!StringUtil.isEmpty(group.getNotice())) {
                groups.add(group);
            }
        }
        ListView listView = (ListView) findViewById(R.id.lv_list);
        listView.setEmptyView(findViewById(R.id.tv_empty_view));
        listView.setAdapter(new NoticeAdapter());
    }

    private class NoticeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; rows have no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and both texts are set again for the new group.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(NotificationActivity.this).inflate(R.layout.list_item_notification, parent, false);
            MHIGroup group = groups.get(position);
            ((TextView) view.findViewById(R.id.tv_group_name)).setText(group.getDisplayName());
            ((TextView) view.findViewById(R.id.tv_notice)).setText(group.getNotice());
            return view;
        }
    }
}
