/*
 * Shows the outgoing conference calling screen with the conference title and a hangup panel. The
 * screen is ended by posting MessageEventEndGif on EventBus, either right after a hangup or
 * through hideGifDelayed. hideGifDelayed holds the event until at least 1000 ms have passed since
 * the fragment was constructed. Views are bound with ButterKnife in initView.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHMyself;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.ThreadUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 呼出中 gif
 *
 */
public class ConfCallingGifFragment extends BaseFragment {

    @BindView(R.id.btn_hangup_conf)
    Button btnHangupConf;
    @BindView(R.id.layout_hangup)
    FrameLayout layoutHangup;
    @BindView(R.id.txt_conf_title)
    TextView txtConfTitle;

    /**
     * Fetched once when the fragment is constructed and reused for title lookup and hangup.
     */
    IMHConferenceService conferenceService = MHCore.getInstance().getConferenceService();
    private long createdTime = SystemClock.elapsedRealtime();                // 创建时刻，用于计算 gif 已播放的时长

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conf_calling;
    }

    @Override
    public void initView(View rootView) {
        ButterKnife.bind(this, rootView);

        // The title is set only when a current conference and its session both exist; otherwise
        // the layout's text stays.
        IMHConference currentConference = conferenceService.getCurrentConference();
        if (currentConference != null) {
            MHISession session = currentConference.getSession();
            if (session != null) {
                String title = session.getDisplayTitle();
                txtConfTitle.setText(title);
            }
        }

    }

    @Override
    public void initListeners(Activity activity, View root) {

    }

    /**
     * The delay is computed on a background thread. If the fragment was created 300 ms ago, delta
     * is 700 and the thread sleeps 700 ms before posting. After 1500 ms, delta is negative and the
     * event is posted at once. The event is posted from that background thread.
     */
    public void hideGifDelayed() {
        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {
                // 我们希望在隐藏gif时，gif已经播放了一段时间，或者至少一轮
                // 这里在gif总时长与实际播放时长之差太大时加以延时，以免快速关闭。
                final long delta = 1000 - (SystemClock.elapsedRealtime() - createdTime);
                if (delta > 0)
                    ThreadUtil.sleepMillis(delta);
                EventBus.getDefault().post(new MessageEventEndGif());
            }
        });
    }

    @OnClick(R.id.img_btn_conf_hangup)
    public void onClick() {
        // Each tap toggles the hangup panel between visible and gone.
        layoutHangup.setVisibility(layoutHangup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }


    /**
     * With no current conference, only the end event is sent. A point-to-point call is ended
     * outright. In a group conference, a chairman with no other member still in it ends the
     * conference, and anyone else only exits. Every path that reaches a conference also sends the
     * end event.
     */
    @OnClick(R.id.btn_hangup_conf)
    void onClickHangup() {
        IMHConference conference = conferenceService.getCurrentConference();
        if (conference == null) {
            sendEndGifEvent();

            return;
        }
        // 隐藏以免重复点击
        layoutHangup.setVisibility(View.INVISIBLE);

        if (conference.isTypeP2p())//挂断
            conferenceService.endConf(conference, null, "主动挂断", null);
        else {
            if (conference.imChairman() && countMembers(conference, false) == 0) {
                // 如果筹备会议中只剩下自己，则主动退出会议时结束会议
                conferenceService.endConf(conference, null, "主动挂断", null);
            } else
                conferenceService.exitConf(conference, null, "主动挂断");
        }

        sendEndGifEvent();
    }

    /**
     * getMemberCountOfInConf may include the user. For a count of 3 with the user in the
     * conference, excluding self gives 2. If there is no myself object, the count is returned
     * unchanged.
     */
    private int countMembers(@NonNull IMHConference conference, boolean includeSelf) {
        int count = conference.getMemberCountOfInConf();
        if (includeSelf) {
            return count;
        } else {
            final IMHMyself self = conference.getMyself();
            if (self == null) {
                return count;
            }
            return self.isInConf() ? count - 1 : count;
        }

    }

    void sendEndGifEvent() {
        EventBus.getDefault().post(new MessageEventEndGif());
    }

    public static class MessageEventEndGif {
    }
}
