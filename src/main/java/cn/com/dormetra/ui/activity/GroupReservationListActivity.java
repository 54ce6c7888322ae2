package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.GroupReservationAdapter;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.contact.ContactRequestUtil;
import com.telvilix.mhsdk.group.GroupScheduleBean;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MySchedulesHandler;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups' reserved conferences, soonest first: the schedules are synced from the server when
 * the screen opens (the last synced ones show until then). A row opens its group's session.
 */
public class GroupReservationListActivity extends BaseActivity {

    private ListView listView;
    private List<GroupScheduleBean> schedules = new ArrayList<GroupScheduleBean>();

    @Override
    public int getResID() {
        return R.layout.activity_group_reservation_list;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.group_reservation_title);
        }
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setEmptyView(findViewById(R.id.tv_empty_view));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index schedules, the same list the current adapter was built from in
                // showSchedules.
                GroupScheduleBean schedule = schedules.get(position);
                MHIGroup group = GroupUtil.findGroup(schedule.getSubject());
                // A group gone since the list was built, or one without a session, gets the toast
                // instead of opening.
                MHISession session = group == null ? null : SessionUtil.getSession(group);
                if (session == null) {
                    WidgetUtil.showToast("会议不存在");
                    return;
                }
                Intent intent = new Intent(GroupReservationListActivity.this, SessionActivity.class);
                intent.putExtra("id", session.getId());
                startActivity(intent);
            }
        });
        // The stored schedules show first; the sync below refreshes them.
        showSchedules();
        ContactRequestUtil.syncSchedules(new SundryUtil.IGenericCallback1<Boolean>() {
            @Override
            public void onResult(Boolean synced) {
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        // The sync can answer after the screen closed; the list is then left
                        // alone.
                        if (!isFinishing()) {
                            showSchedules();
                        }
                    }
                });
            }
        });
    }

    /**
     * The adapter skips a schedule whose group is not known here, so only those of known groups
     * are listed.
     */
    private void showSchedules() {
        // A new list and a new adapter each time, so the old adapter's list never changes under
        // it.
        schedules = new ArrayList<GroupScheduleBean>();
        for (GroupScheduleBean schedule : MySchedulesHandler.getInstance().getScheduleMap().values()) {
            if (GroupUtil.findGroup(schedule.getSubject()) != null) {
                schedules.add(schedule);
            }
        }
        listView.setAdapter(new GroupReservationAdapter(this, schedules));
    }
}
