/*
 * Lets the user steer a conference member's camera from the phone. initData resolves the
 * conference and member from the intent extras, watches that member, and routes its high-level
 * video into a single-tile layout. Pressing a direction or zoom button starts an RxJava interval
 * that pushes a keycode to the member's contact every 300 ms, and lifting the finger cancels it
 * through navigateUp. The shared repeatDisposable field tracks the repeat that navigateUp cancels.
 * Clicks on the mode rows switch between the position controls and the nine-panel overlay, and
 * EventBus tap events from that overlay send mapped keys. Every outgoing command is an
 * MX_BOX_PHONE_REMOTE push message whose parameters are a "keycode" entry or a PTZ flag, and it is
 * dropped while no participant is bound.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceModelFactory;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.widget.RightPopupView;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.widget.confMemberView.IMHMemberView;
import cn.com.dormetra.widget.confMemberView.box.MHMemberPtzView;
import cn.com.dormetra.widget.layout.NinePanelLayout;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.conf.MHWatch4Participant;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteControlActivity extends BaseActivity {
    @BindView(R.id.mConfTvSurfaceView)
    MHMemberPtzView mConfTvSurfaceView;
    @BindView(R.id.ptz_nine_panel_layout_view)
    NinePanelLayout ptzNinePanelLayoutView;
    @BindView(R.id.iv_set_ptz_up)
    ImageView ivSetPtzUp;
    @BindView(R.id.iv_set_ptz_down)
    ImageView ivSetPtzDown;
    @BindView(R.id.iv_set_ptz_left)
    ImageView ivSetPtzLeft;
    @BindView(R.id.iv_set_ptz_right)
    ImageView ivSetPtzRight;
    @BindView(R.id.rl_set_ptz_ori_view)
    FrameLayout rlSetPtzOriView;
    @BindView(R.id.iv_set_ptz_out)
    ImageView ivSetPtzOut;
    @BindView(R.id.iv_set_ptz_in)
    ImageView ivSetPtzIn;
    @BindView(R.id.rl_set_ptz_zoom_view)
    LinearLayout rlSetPtzZoomView;
    @BindView(R.id.save_position)
    Button savePosition;
    /**
     * Looked up by conference id in initData before bindParticipantVideo runs, because that method
     * calls applyStreamLayout on it directly. The watcher checks it for null before use.
     */
    IMHConferenceInfoModel conferenceInfoModel;
    @BindView(R.id.zoom_in_preview_layout)
    LinearLayout zoomInPreviewLayout;
    @BindView(R.id.zoom_in_preview)
    FrameLayout zoomInPreview;
    @BindView(R.id.switch_preview_position_layout)
    LinearLayout switchPreviewPositionLayout;
    @BindView(R.id.switch_preview_position)
    FrameLayout switchPreviewPosition;
    @BindView(R.id.setting_position_layout)
    LinearLayout settingPositionLayout;
    @BindView(R.id.setting_camera_position_and_preview_layout)
    LinearLayout settingCameraPositionAndPreviewLayout;

    /**
     * Both conference and participant stay null when the intent has no conference id or the
     * conference is not found. Each sender below then returns early on the null participant.
     */
    private IMHConference conference;
    private IMHParticipant participant;
    /**
     * Runs on any event for the watched member. Once the member is no longer in the conference, it
     * clears the stream layout and tells the user the member has left.
     */
    private MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher() {
        @Override
        public boolean onAnyEvent(@NonNull IMHParticipant participant, @NonNull WatchEvent event) {
            if (!participant.isInConf()) {
                MxLog.debug(new Object[]{"用户已离会"});
                if (conferenceInfoModel != null) {
                    conferenceInfoModel.applyStreamLayout(null, null, null);
                }
                WidgetUtil.showToast("该成员已离会");
            }
            return true;
        }
    };

    @Override
    public void initLayout() {
        super.initLayout();
        // Binding must come before setPtzPanelVisible, which uses the bound
        // ptzNinePanelLayoutView, so the overlay starts hidden. The EventBus registration here is
        // paired with the unregister in onDestroy.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        setPtzPanelVisible(false);
    }

    @Override
    public int getResID() {
        return R.layout.activity_remote_control;
    }

    @Override
    protected void initData() {
        super.initData();
        String conferenceId = getIntent().getStringExtra("conferenceId");
        // mid falls back to -1 when the extra is absent.
        int mid = getIntent().getIntExtra("mid", -1);
        if (conferenceId != null) {
            conference = MHCore.getInstance().getConferenceService().getConference(conferenceId);
            if (conference != null) {
                // A member id that resolves to null registers no watcher, and bindParticipantVideo
                // then clears the layout.
                participant = conference.getMemberByMemberId(mid);
                conferenceInfoModel = MHConferenceModelFactory.getInstance().getInfoModel(conferenceId);
                if (participant != null) {
                    participant.addParticipantWatcher(participantWatcher);
                }
                bindParticipantVideo(participant);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Removes the watcher added in initData. The null check matches the case where no member
        // was resolved and no watcher was added.
        if (participant != null) {
            participant.removeWatcher(participantWatcher);
        }
        super.onDestroy();
    }

    /**
     * Each mode row sets which controls show. Zoom preview hides both the position controls and
     * the overlay, switch preview shows only the overlay, and setting position shows only the
     * direction, zoom and save controls. Both preview modes also send the default key.
     */
    @OnClick({R.id.zoom_in_preview_layout, R.id.setting_position_layout, R.id.save_position, R.id.switch_preview_position_layout})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.zoom_in_preview_layout:
                setPositionControlsVisible(false);
                setPtzPanelVisible(false);
                sendDefaultKey();
                break;
            case R.id.switch_preview_position_layout:
                setPositionControlsVisible(false);
                setPtzPanelVisible(true);
                sendDefaultKey();
                break;
            case R.id.setting_position_layout:
                setPositionControlsVisible(true);
                setPtzPanelVisible(false);
                break;
            case R.id.save_position:
                new RightPopupView(this);
                break;
        }
    }

    /**
     * Handle to the running repeat subscription, null until the first press. AutoDispose also ends
     * it with the activity lifecycle.
     */
    Disposable repeatDisposable;

    /**
     * An ACTION_UP from any of the six buttons is handled first by navigateUp, so the switch sees
     * only the other actions and starts a repeat on ACTION_DOWN. For example, pressing up sends
     * keycode 135 every 300 ms until the finger lifts. Returning false reports the event as not
     * consumed.
     */
    @OnTouch({R.id.iv_set_ptz_up, R.id.iv_set_ptz_down, R.id.iv_set_ptz_left,
            R.id.iv_set_ptz_right, R.id.iv_set_ptz_in, R.id.iv_set_ptz_out})
    boolean onTouch(View v, MotionEvent e) {
        int action = e.getAction();
        if (action == MotionEvent.ACTION_UP) {
            navigateUp();
        } else {
            switch (v.getId()) {
                case R.id.iv_set_ptz_up:
                    if (action == MotionEvent.ACTION_DOWN) startRepeatCommand(135);
                    break;
                case R.id.iv_set_ptz_down:
                    if (action == MotionEvent.ACTION_DOWN) startRepeatCommand(136);
                    break;
                case R.id.iv_set_ptz_left:
                    if (action == MotionEvent.ACTION_DOWN) startRepeatCommand(137);
                    else if (action == MotionEvent.ACTION_UP)
                        if (repeatDisposable.isDisposed())
                            repeatDisposable.dispose();
                    break;
                case R.id.iv_set_ptz_right:
                    if (action == MotionEvent.ACTION_DOWN) {
                        // This button builds its interval inline instead of calling
                        // startRepeatCommand, and each 300 ms tick calls sendStopCommand.
                        repeatDisposable = Flowable.interval(300L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                                .subscribe(this::sendStopCommand);
                    } else if (action == MotionEvent.ACTION_UP)
                        if (repeatDisposable.isDisposed())
                            repeatDisposable.dispose();
                    break;
                case R.id.iv_set_ptz_in:
                    if (action == MotionEvent.ACTION_DOWN) startRepeatCommand(139);
                    break;
                case R.id.iv_set_ptz_out:
                    if (action == MotionEvent.ACTION_DOWN) startRepeatCommand(140);
                    else if (action == MotionEvent.ACTION_UP)
                        if (repeatDisposable.isDisposed())
                            repeatDisposable.dispose();
                    break;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Method-reference target for the right button's interval. It ignores the tick count and
     * always sends keycode 138.
     */
    private void sendStopCommand(Long aLong) throws Exception {
        sendKeycode(138);
    }

    // Re-sends the command every 300 ms until the pending subscription is disposed
    void startRepeatCommand(final int command) {
        // Disposing any live repeat first keeps two intervals from sending keycodes at once, for
        // example when down is pressed while up is still repeating.
        if (repeatDisposable != null && !repeatDisposable.isDisposed()) {
            repeatDisposable.dispose();
        }

        // Flowable.interval emits its first tick only after 300 ms, so a press shorter than that
        // sends nothing. Ticks arrive on the main thread, and AutoDispose ties the subscription to
        // the activity lifecycle.
        repeatDisposable = Flowable.interval(300L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(aLong -> sendCommandOnTick(command, aLong));
    }

    /**
     * Ignores the tick count and forwards the command unchanged to sendKeycode.
     */
    final void sendCommandOnTick(int command, Long aLong) throws Exception {
        sendKeycode(command);
    }

    /**
     * Returns true only when it cancelled a live repeat. It returns false when no repeat was ever
     * started or the last one has already ended.
     */
    boolean navigateUp() {
        if (repeatDisposable != null && !repeatDisposable.isDisposed()) {
            repeatDisposable.dispose();
            return true;
        }
        return false;
    }

    //发送默认key
    private void sendDefaultKey() {
        // Sends the fixed key string "7" straight to the push service, bypassing sendKeycode and
        // its positive-value check.
        if (participant == null) {
            return;
        }
        String defaultKey = "7";
        HashMap<String, String> param = new HashMap<>();
        param.put("keycode", String.valueOf(defaultKey));
        MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, participant.getContactId(), param);
    }

    /**
     * Both calls are needed: one sets the view's visibility, and the other hands the state to the
     * panel itself. The tap handlers branch on the panel's isPanelVisible.
     */
    private void setPtzPanelVisible(boolean visible) {
        WidgetUtil.setVisibleOrGone(ptzNinePanelLayoutView, visible);
        ptzNinePanelLayoutView.setPanelVisible(visible);
    }

    /**
     * Direction, zoom and save controls are always shown or hidden together.
     */
    private void setPositionControlsVisible(boolean visible) {
        WidgetUtil.setVisibleOrGone(rlSetPtzOriView, visible);
        WidgetUtil.setVisibleOrGone(rlSetPtzZoomView, visible);
        WidgetUtil.setVisibleOrGone(savePosition, visible);
    }

    private void sendKeycode(int keycode) {
        // Drops a call with no participant or with a non-positive code, so 0 or a negative keycode
        // is never sent. A valid code goes out as its decimal string, for example 135 becomes
        // "135".
        if (participant == null || keycode <= 0) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("keycode", String.valueOf(keycode));
        MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, participant.getContactId(), param);
    }

    /**
     * Like the other senders, this one drops the key when there is no participant. keyCode goes through
     * String.valueOf, so a null mapping is sent as the text "null".
     */
    private void sendMappedKey(int keyIndex) {
        if (participant == null) {
            return;
        }
        // The tap handlers pass 0 on a single tap and the tapped position on a double tap.
        String keyCode = WidgetUtil.mapIndexToValue(keyIndex);

        HashMap<String, String> param = new HashMap<>();
        param.put("keycode", String.valueOf(keyCode));
        MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, participant.getContactId(), param);
    }

    /**
     * Adds 7 to the value and flags the message as a PTZ setting, so a value of 2 is sent as
     * keycode "9" with isSettingPTZ "1". The addition is plain int arithmetic after unboxing.
     */
    public void setSavePosition(int value) {
        if (participant == null) {
            return;
        }
        String key = String.valueOf(value);
        HashMap<String, String> param = new HashMap<>();
        param.put("keycode", String.valueOf(Integer.valueOf(key) + 7));
        param.put("isSettingPTZ", "1");
        MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, participant.getContactId(), param);
    }

    //从新设置位置
    public void reSetSavePosition() {
        // Sends only the isResetPTZ flag, with no keycode entry.
        if (participant == null) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("isResetPTZ", "1");
        MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, participant.getContactId(), param);
    }

    /**
     * For a member still in the conference, builds one HIGH-level stream description aimed at the
     * PTZ view's decoder and position, then applies a TILE_1 layout with it. A null or departed
     * participant clears the layout with nulls instead. The participant is added to the list even
     * when null, but the list is passed on only in the in-conference branch.
     */
    private void bindParticipantVideo(IMHParticipant participant) {
        MHStreamDescription.LevelEnum level = MHStreamDescription.LevelEnum.HIGH;
        Set<MHStreamDescription> descs = new HashSet<>();
        if (participant != null) {
            mConfTvSurfaceView.setLevel(level);
            mConfTvSurfaceView.setConfMember(participant, conference, IMHMemberView.RefreshMode.REFRESH_WHEN_STREAM_LOAD_END);
            MHStreamDescription MHStreamDescription = new MHStreamDescription(participant, level, mConfTvSurfaceView.getDecoderView(),
                    mConfTvSurfaceView.getPosition());
            descs.add(MHStreamDescription);
        }
        List<IMHParticipant> participants = new ArrayList<>();
        participants.add(participant);
        if (participant != null && participant.isInConf()) {
            conferenceInfoModel.applyStreamLayout(descs, IMHConference.LayoutType.TILE_1, participants);
        } else {
            conferenceInfoModel.applyStreamLayout(null, null, null);
        }
    }


    /**
     * Acts only while the app is in the foreground and the overlay's panel is hidden. It sends
     * mapped key 0 and shows the overlay, so a second single tap while the overlay shows does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NinePanelLayout.MessageEventTile1SingleTaped message) {
        if (message == null) return;
        if (MHAppRuntimeInfo.isForeground()) {
            if (!ptzNinePanelLayoutView.isPanelVisible()) {
                sendMappedKey(0);
                setPtzPanelVisible(true);
            }
        }
    }


    /**
     * Counterpart of the single-tap handler: it acts only while the panel shows, and sends the key
     * mapped from the tapped position. It then clears only the panel's own flag, leaving the view
     * visibility set by setPtzPanelVisible as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NinePanelLayout.MessageEventTile1DoubleTaped message) {
        if (message == null) return;
        if (MHAppRuntimeInfo.isForeground() && ptzNinePanelLayoutView.isPanelVisible()) {
            sendMappedKey(message.position);
            ptzNinePanelLayoutView.setPanelVisible(false);
        }
    }

}
