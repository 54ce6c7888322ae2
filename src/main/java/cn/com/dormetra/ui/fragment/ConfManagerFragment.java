/*
 * Builds the conference home screen with four entries, for creating, joining, scheduling and
 * listing conferences, each shown or hidden by its own stored preference. initView binds the
 * layouts with ButterKnife before changing their visibility. A single click handler picks the
 * activity to open from the clicked view's id.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.AppMainActivity;
import cn.com.dormetra.ui.activity.ConfListActivity;
import cn.com.dormetra.ui.activity.CreateConfActivity;
import cn.com.dormetra.ui.activity.CreateScheduleConfActivity;
import cn.com.dormetra.ui.activity.JoinConfActivity;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.util.MxLog;

public class ConfManagerFragment extends AppMainActivity.MainFragment {

    //<editor-fold desc="绑定UI组件">
    @BindView(R.id.layout_create_conf) LinearLayout layout_create_conf;
    @BindView(R.id.layout_join_conf) LinearLayout layout_join_conf;
    @BindView(R.id.layout_reservation_conf) LinearLayout layout_reservation_conf;
    @BindView(R.id.layout_my_all_conf) LinearLayout layout_my_all_conf;

    @Override
    public void initView(View rootView) {
        // Binding must come first, since the four layout fields stay null until it fills them.
        ButterKnife.bind(this, rootView);

        // Each entry's visibility is read once here from its own preference flag.
        WidgetUtil.setVisibleOrGone(layout_create_conf, AppPreference.getInstance().showCreateConference.get());
        WidgetUtil.setVisibleOrGone(layout_reservation_conf, AppPreference.getInstance().showAppointmentConference.get());
        WidgetUtil.setVisibleOrGone(layout_join_conf, AppPreference.getInstance().showJoinConference.get());
        WidgetUtil.setVisibleOrGone(layout_my_all_conf, AppPreference.getInstance().showMyselfConference.get());

    }

    /**
     * No listeners are set here because the four click handlers are wired by the ButterKnife
     * binding.
     */
    @Override
    public void initListeners(Activity activity, View rootView) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conf_manager;
    }


    //</editor-fold>

    @OnClick({R.id.layout_create_conf, R.id.layout_join_conf, R.id.layout_reservation_conf, R.id.layout_my_all_conf})
    void onClick(View v) {
        // The intents below need the hosting activity as their context, so a click that arrives
        // while there is no activity is only logged and dropped.
        if (getActivity() == null) {
            MxLog.info("getActivity() == null");
            return;
        }

        // Each of the four bound ids opens a different screen with a plain intent and no extras;
        // any other id does nothing.
        switch (v.getId()) {

            case R.id.layout_create_conf:// 创建会议
                startActivity(new Intent(getActivity(), CreateConfActivity.class));
                break;
            case R.id.layout_join_conf:  // 加入会议
                startActivity(new Intent(getActivity(), JoinConfActivity.class));
                break;
            case R.id.layout_reservation_conf: //预约会议
                Intent intent = new Intent(getActivity(), CreateScheduleConfActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_my_all_conf: // 我的会议
                startActivity(new Intent(getActivity(), ConfListActivity.class));
                break;
            default:
                break;
        }

    }
}
