/*
 * Runs a conference call screen: a pager holding a main layout screen and a member grid screen,
 * with a bottom control bar for mic, camera, video, speaker, hand-raise, speaking mode, members,
 * details and hang-up. onCreate builds the phone conference model and the control model for the
 * conference id argument, and registers on EventBus, a network-status broadcast receiver and a
 * conference watcher. onResume attaches the pager adapter on first use and starts network polling;
 * onDestroy undoes those registrations and releases the model. Model changes reach the bar through
 * EventBus events and the watcher, which call refreshControls, and several handlers do nothing
 * between onStop and onStart. The bar hides itself 5 s after being shown or tapped, and
 * orientation switches finish in a layout listener once the frame layout reaches its expected
 * on-screen position.
 */
package com.telvilix.mhapp.conference.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.conference.fragment.ConferenceScreenFragment;
import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceControlModel;
import cn.com.dormetra.model.MHConferenceControlModelFactory;
import cn.com.dormetra.model.MHConferenceMainModel;
import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.msg.ConferenceMsg;
import cn.com.dormetra.msg.MessageEventFullScreenInfo;
import cn.com.dormetra.msg.MessageEventShowedConfControls;
import cn.com.dormetra.others.ConferenceScreen;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.BaseActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.adapter.ConfControlBoxAdapter;
import cn.com.dormetra.ui.fragment.BaseFragment;
import cn.com.dormetra.ui.layout.MxConfFrameLayout;
import cn.com.dormetra.ui.layout.MxViewPager;
import cn.com.dormetra.ui.layout.SelectControlBoxDialog;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.DensityUtil;
import cn.com.dormetra.util.MHNetworkUtil;
import cn.com.dormetra.util.MediaTimeoutUtil;
import cn.com.dormetra.util.PopMeetingTipDialogUtil;
import cn.com.dormetra.util.SystemInfo;
import cn.com.dormetra.util.UserPermissionUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.widget.confMemberView.box.MHMemberGridView;

import com.google.gson.JsonObject;
import com.telvilix.mhapp.conference.controller.layouts.ConfDetailInfoDialog;
import com.telvilix.mhapp.conference.controller.layouts.ConfMemberControlMoreDialog;
import com.telvilix.mhapp.conference.controller.layouts.ConfMemberDialog;
import com.telvilix.mhapp.conference.controller.layouts.ExitConfDialog;
import com.telvilix.mhapp.conference.model.MHPhoneConferenceModel;
import com.telvilix.mhapp.conference.others.ConferenceNewFragmentAdapter;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.ConfUtil;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.config.IMHVideoDevice;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.VideoDeviceAndroid;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class ConferenceNewFragment extends BaseFragment {
    /**
     * Request code whose result carries the selected contact ids to invite; onActivityResult
     * handles it alongside request code 1 (select a member on the grid) and REQUEST_FOR_CONTROL.
     */
    private static final int REQUEST_FOR_INVITE_TO_CONF = 0;
    /**
     * Request code whose result carries resultType and isControl extras, which choose between
     * screen layout, remote control and layout switching in onActivityResult.
     */
    private static final int REQUEST_FOR_CONTROL = 111;
    /**
     * Static, so shared by every instance of this fragment; the conference watcher sets it false
     * when the conference disconnects.
     */
    static boolean confActive;
    /**
     * Set from the newInstance argument in onCreate, but forced to false there when the
     * auto-fullscreen-on-join preference is off; initView applies the orientation only when it is
     * true.
     */
    private boolean showLandscape = false;//是否显示成横屏
    private ConferenceNewFragmentAdapter screenAdapter;
    /**
     * Built in onCreate for the conference id argument; the main and grid screen fragments are
     * handed this same model.
     */
    private MHPhoneConferenceModel conferenceModel;
    /**
     * Looked up by conference id from MHConferenceControlModelFactory; onDestroy removes that
     * entry for the id.
     */
    private MHConferenceControlModel controlModel;
    private IMHConference conference;
    /**
     * Host activity view found in onCreate by the container id argument; initListeners attaches
     * layoutListener to it so orientation changes can complete.
     */
    MxConfFrameLayout confFrameLayout;

    /**
     * Kept so a configuration change can re-show it and an invite result can reload its members.
     */
    private ConfMemberDialog memberDialog;

    /**
     * Kept so onConfigurationChanged can dismiss and re-show it under the new configuration.
     */
    private ConfDetailInfoDialog detailInfoDialog;
    /**
     * True between onStart and onStop; the EventBus handlers that touch views check it and return
     * early otherwise.
     */
    public boolean isStarted;

    //底部控制条
    @BindView(R.id.layoutConfControl)
    ConstraintLayout layoutConfControl;
    @BindView(R.id.txt_conf_title)
    TextView txtConfTitle;
    @BindView(R.id.checkbox_change_gravity)
    CheckBox ivChangeGravity;
    @BindView(R.id.conf_screen_fragment_pager)
    MxViewPager confFragmentPager;//主控制界面
    @BindView(com.telvilix.mhalarm.R.id.defaultPreviewWindow)
    SurfaceView defaultPreviewWindow;
    @BindView(R.id.lay_change_mic)
    RelativeLayout layChangeMic;
    @BindView(R.id.iv_change_mic)
    ImageView ivMuteMic;
    @BindView(R.id.txt_change_mic)
    TextView txtChangeMic;
    @BindView(R.id.iv_change_camera)
    ImageView ivChangeCamera;
    @BindView(R.id.lay_mute_video)
    RelativeLayout layMuteVideo;
    @BindView(R.id.iv_mute_video)
    ImageView ivMuteVideo;
    @BindView(R.id.txt_mute_video)
    TextView txtMuteVideo;
    @BindView(R.id.lay_more)
    RelativeLayout layMore;
    @BindView(R.id.txt_more)
    TextView txtMore;
    @BindView(R.id.iv_more)
    ImageView checkBoxMore;
    //参会人员
    @BindView(R.id.lay_conf_member)
    RelativeLayout layConfMember;
    @BindView(R.id.txt_conf_member)
    TextView txtConfMember;
    @BindView(R.id.iv_conf_member)
    ImageView checkBoxConfMember;
    //关闭会议
    @BindView(R.id.btn_hangup_conf)
    Button btnHangupConf;
    @BindView(R.id.checkbox_speakOn)
    CheckBox checkBoxSpeakOn;
    @BindView(R.id.lay_share_screen)
    RelativeLayout layShareScreen;
    @BindView(R.id.txt_share_screen)
    TextView txtShareScreen;
    //会议发言模式
    @BindView(R.id.lay_switch_speak_mode)
    RelativeLayout laySwitchSpeakMode;
    @BindView(R.id.txt_current_speak_mode)
    TextView txtCurrentSpeakMode;
    @BindView(R.id.txt_switch_speak_mode)
    TextView txtSwitchSpeakMode;
    @BindView(R.id.iv_switch_speak_mode)
    ImageView ivIsControlSpeakMode;

    //举手人员数量提示
    @BindView(R.id.iv_handup_tips)
    ImageView ivHandupTips;
    @BindView(R.id.txt_handup_count_tips)
    TextView txtHandupCountTips;
    @BindView(R.id.lay_apply_nums_tips)
    LinearLayout layApplyNumsTips;
    @BindView(R.id.lay_switch_hand)
    RelativeLayout laySwitchHand;
    @BindView(R.id.txt_switch_hand)
    TextView txtSwitchHand;
    @BindView(R.id.iv_switch_hand)
    ImageView ivSwitchHand;

    //Filter操作条
    @BindView(R.id.operation_filter_panel)
    LinearLayout operationFilterPanel;
    @BindView(R.id.txt_conf_filter_title)
    TextView txtConfFilterTitle;

    //信号控制图标
    @BindView(R.id.iv_net_status)
    ImageView ivNetStatus;

    @BindView(R.id.iv_share_screen)
    ImageView ivShareScreen;

    /**
     * Remote-control target picker, built only in portrait by showControlBoxDialog and dismissed
     * in onDestroy if still showing.
     */
    SelectControlBoxDialog controlBoxDialog;

    /**
     * Screen fragments created in initView; getScreenFragment maps MAIN to mainFragment and GRID
     * to detailFragment.
     */
    ConferencePhoneMainFragment mainFragment;
    ConferencePhoneDetailFragment detailFragment;

    /**
     * Comes from the ButterKnife.bind in onCreateView and is released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * Full-size overlay added by addWatermark; page changes and switchScreen bring it back to the
     * front so pages laid out later do not cover it.
     */
    private ConstraintLayout watermarkLayout;
    /**
     * End-of-reservation prompt created on MessageEventReservationConfTimeOut; held so onDestroy
     * can dismiss it.
     */
    private Dialog meetingTimeOutDialog;

    /**
     * Packs the container view id, conference id and landscape flag under the keys onCreate reads
     * back; onCreate reads the arguments without a null check, so the fragment has to be created
     * through this factory.
     */
    public static ConferenceNewFragment newInstance(int containerId, String conferenceId, boolean isShowLandscape) {
        Bundle args = new Bundle();
        args.putString("conferenceId", conferenceId);
        args.putInt("viewId", containerId);
        args.putBoolean("mIsShowLandscape", isShowLandscape);
        ConferenceNewFragment fm = new ConferenceNewFragment();
        fm.setArguments(args);
        return fm;
    }

    /**
     * The same layout id is inflated by inflateContent.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_conference;
    }


    /**
     * 观察Conference的对象
     */
    private MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        // Reacts to changes in the raised-hand count. Each event disposes the previous blink
        // subscription first, so only one runs; a positive count shows the tip with the count and
        // blinks the icon, a zero count hides the tip.
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.APPLIED_FLOOR_MEMBERS param) {
            super.onEvent(conference, param);

            if (handupBlinkDisposable != null && !handupBlinkDisposable.isDisposed()) {
                handupBlinkDisposable.dispose();//取消之前的定时器
            }

            if (conference.getApplyFloorCount() > 0) {
                layApplyNumsTips.setVisibility(View.VISIBLE); //举手提示的文本框显示出来
                ivHandupTips.setVisibility(View.VISIBLE);
                txtHandupCountTips.setText(conference.getApplyFloorCount() + "");

                // First tick after 1000 ms, then every 500 ms: ticks 0, 2, 4 show the icon and 1,
                // 3, 5 hide it, giving a 1 s blink cycle. AutoDispose ties the subscription to the
                // host activity, which must be a BaseActivity for the cast.
                handupBlinkDisposable = Observable.interval(1000, 500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((BaseActivity) getActivity())))
                        .subscribe(
                                tick -> {//定时器，每500ms执行一次
                                    ivHandupTips.setVisibility(tick % 2 == 1 ? View.INVISIBLE : View.VISIBLE);
                                    MxLog.info("---20200927 times " + tick);
                                }
                        );

            } else {
                layApplyNumsTips.setVisibility(View.GONE);
                handupBlinkDisposable = null;
            }
        }

        // Only clears the static confActive flag; the views are left as they are.
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONFERENCE_DISCONNECTED param) {
            super.onEvent(conference, param);
            confActive = false;
        }
    };

    /**
     * Order matters here: the conference must be valid before anything else touches it. For an
     * invalid conference the method posts MessageEventFragmentHide and returns before registering
     * the receiver, the watcher and media-timeout watching, so netReceiverRegistered stays false.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MxLog.error(getClass().getSimpleName(), "onCreate------");
        // Registered before the validity check, so the bus registration exists even when the
        // fragment asks to be hidden; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        String conferenceId = getArguments().getString("conferenceId");
        showLandscape = getArguments().getBoolean("mIsShowLandscape");
        // The preference overrides the argument: with auto-fullscreen disabled, showLandscape ends
        // false whatever newInstance was given.
        if (!AppPreference.getInstance().autoFullscreenOnJoin.get()) {
            showLandscape = false;
        }
        conferenceModel = new MHPhoneConferenceModel(conferenceId);
        controlModel = MHConferenceControlModelFactory.getControlModel(conferenceId);
        conference = conferenceModel.getConference();

        if (!conferenceModel.isConfValid()) {
            MxLog.debug();

            //告诉Session关闭这个Fragment
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventFragmentHide());
            return;
        }
        // Paired with unwatchConference, which onDestroy posts 2 s after teardown.
        MediaTimeoutUtil.watchConference(conferenceModel.getConference());

        int viewId = getArguments().getInt("viewId");
        confFrameLayout = getActivity().findViewById(viewId);
        // Audio-only calls turn the local camera off through the control model before any preview
        // surface is set.
        if (!conference.isVideoCall()) {
            controlModel.setLocalVideo(false);
        }
        // The receiver reads the status from the application object rather than from the intent;
        // the flag set next lets onDestroy unregister only what was registered.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.dormetra.network.status");
        getActivity().registerReceiver(netStatusReceiver, filter);
        netReceiverRegistered = true;
        // Applies the first front-facing device; then the conference service and, when present,
        // the second Linphone core are pointed at the preview surface.
        selectFrontCamera();
        MHCore.getInstance().getConferenceService().setDefaultPreviewWindow(defaultPreviewWindow);
        if (LinphoneManager.getLc2() != null) {
            LinphoneManager.getLc2().setPreviewWindow(defaultPreviewWindow);
        }

        // Attached before initConfState so later raised-hand and disconnect events reach this
        // fragment; onDestroy removes it.
        conference.addConfWatcher(confWatcher);
        initConfState();//初始化会议的状态
    }

    /**
     * Inflates without attaching to the container, leaving attachment to the caller.
     */
    @Override
    protected View inflateContent(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(getLayoutId(), container, false);
    }


    /**
     * 初始化布局
     *
     * @param view
     */
    @Override
    public void initView(View view) {
        // Order: bind views, set the preview surface again now that the bound field is available,
        // configure the pager, hide the bar, create both screen fragments, rotate if requested,
        // enable back, and add the watermark last so it sits over everything added before it.
        // setLawAdviceCallback must have been called first, because the callback is used here
        // without a null check.
        ButterKnife.bind(this, view);
        MHCore.getInstance().getConferenceService().setDefaultPreviewWindow(defaultPreviewWindow);

        // Swiping to the grid is allowed only with conference permission; switchScreen refuses
        // GRID on the same check.
        confFragmentPager.setPagingEnabled(UserPermissionUtil.checkConferencePermission(conference)); //设置viewPager的左右滑动事件

        // The pager retains up to two pages on either side of the current one instead of
        // recreating their fragments.
        confFragmentPager.setOffscreenPageLimit(2);
        setControlsVisible(false);

        mainFragment = ConferencePhoneMainFragment.newInstance(conference.getId(), conferenceModel);
        detailFragment = ConferencePhoneDetailFragment.newInstance(conference.getId(), conferenceModel);

        // The callback's answer decides whether the main screen's layout is locked.
        mainFragment.isLayoutLocked = lawAdviceCallback.onClickLawAdvice();

        MxLog.error(getClass().getSimpleName(), "initLayout------");

        //--全屏--
        if (showLandscape) {
            applyOrientation();
        } else {
            showLandscape = false;
        }

        // The back button is enabled only when this user is in the main class, the conference is
        // not a course conference, and the device is none of the class board variants.
        if (!ConfUtil.imOtherThanMainClass(conference)
                && !conference.isCourseConf()
                && !MHAppRuntimeInfo.isClassBoard()
                && !MHAppRuntimeInfo.isClassBoardV4()
                && !MHAppRuntimeInfo.isClassBoardFloor()) {
            MHAppRuntimeInfo.enableBackButton();
        }
        MHAppRuntimeInfo.isClassBoardLayout();

        addWatermark((ViewGroup) view);
    }


    /**
     * 刷新控制状态
     */

    private void updateMuteControls() {
        // Syncs mic, video and orientation toggles and the filter title with the model. The
        // checked image state means muted for the mic but disabled for video, so the two icons use
        // opposite mappings. Video controls keep their old state while myself is not yet known.
        boolean isMicMuted = conferenceModel.isMicMuted();
        this.ivMuteMic.setImageState(isMicMuted ? new int[]{android.R.attr.state_checked} : new int[]{}, false);
        txtChangeMic.setText(isMicMuted ? "取消静音" : "静音");
        txtChangeMic.setTextColor(isMicMuted ? getResources().getColor(com.telvilix.mhapp.R.color.red) : getResources().getColor(com.telvilix.mhapp.R.color.white));
        if (conference.getMyself() != null) {
            final boolean isVideoEnabled = conference.getMyself().isVideoEnabled();
            this.ivMuteVideo.setImageState(isVideoEnabled ? new int[]{} : new int[]{android.R.attr.state_checked}, false);
            this.txtMuteVideo.setText(isVideoEnabled ? "关闭视频" : "打开视频");
            this.txtMuteVideo.setTextColor(isVideoEnabled ? getResources().getColor(com.telvilix.mhapp.R.color.white) : getResources().getColor(com.telvilix.mhapp.R.color.red));
        }

        // The orientation toggle mirrors the current configuration, so after a rotation the
        // checkbox shows the new orientation.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        ivChangeGravity.setChecked(isLandscape);


        if (mainFragment != null) {
            IMHConferenceInfoModel conferenceInfoModel = mainFragment.getConferenceInfoModel();
            if (conferenceInfoModel != null) {
                // With a positive filter count and a known group the title reads, for 3 of 10
                // members, "已过滤成员（3/10)"; a zero count hides the title.
                int filterCount = conferenceInfoModel.getLayoutCount();//获取过滤人的数量
                if (filterCount > 0) {
                    //获取当前Group的信息
                    MHIGroup mhiGroup = conference.getGroup();
                    if (mhiGroup != null) {
                        int memberNum = mhiGroup.getMemberCount();
                        txtConfFilterTitle.setText("已过滤成员（" + filterCount + "/" + memberNum + ")");
                    }
                } else {
                    txtConfFilterTitle.setVisibility(View.GONE);
                }
            }

        }
        // Runs last, so when the grid listeners exist their mode overrides the visibility chosen
        // above: the title shows only in FilterSelect mode.
        if (detailFragment != null && detailFragment.bindGridListeners() != null) {
            txtConfFilterTitle.setVisibility(detailFragment.bindGridListeners().getMode() == MHMemberGridView.Mode.FilterSelect ? View.VISIBLE : View.GONE);
        }
    }

    private void updateSpeakModeControls() {
        // conference is read here before the null check further down, so it must already be set
        // when this runs.
        final boolean isOnControlSpeakMode = conference.isChairControl();
        ivIsControlSpeakMode.setImageState(isOnControlSpeakMode ? new int[]{android.R.attr.state_checked} : new int[]{}, false);
        txtCurrentSpeakMode.setText(isOnControlSpeakMode ? "控制发言" : "自由发言");
        txtSwitchSpeakMode.setText(isOnControlSpeakMode ? "取消控制" : "控制发言");
        txtSwitchSpeakMode.setTextColor(isOnControlSpeakMode ? getResources().getColor(com.telvilix.mhapp.R.color.red) : getResources().getColor(com.telvilix.mhapp.R.color.white));

        if (conference != null) {
            boolean isChairControlMode = conference.isChairControl();
            // Hand-raise only applies under chair control, so the button is enabled there and
            // shows checked while my floor request is pending; in free speech it is disabled with
            // grey text.
            if (isChairControlMode) { //主持人控制模式
                ivSwitchHand.setEnabled(true);

                if (conference.getMyself() != null) {
                    boolean isApply = conference.getMyself().isAppliedFloor();//正在举手申请发言
                    ivSwitchHand.setImageState(isApply ? new int[]{android.R.attr.state_checked, android.R.attr.state_enabled} : new int[]{android.R.attr.state_enabled}, false);
                    txtSwitchHand.setText(isApply ? "取消举手" : "举手");
                    txtSwitchHand.setTextColor(isApply ? getResources().getColor(com.telvilix.mhapp.R.color.red) : getResources().getColor(com.telvilix.mhapp.R.color.white));
                }
            } else {//自由发言
                ivSwitchHand.setEnabled(false);
                txtSwitchHand.setText("举手");
                txtSwitchHand.setTextColor(getResources().getColor(com.telvilix.mhapp.R.color.gray));
            }
        }

        // Starts or cancels the once-per-second timer depending on whether any floor requests are
        // pending.
        updateApplyFloorTimer();

        //查看myself是不是已经静音
        boolean isLocalMuted = false;
        if (getMainFragment() != null && getMainFragment().getConferenceInfoModel() != null) {
            isLocalMuted = getMainFragment().getConferenceInfoModel().isLocalMuted();
        }

        Boolean isEnabled = AppPreference.getInstance().showCreateConference.get();
        if (!isEnabled || (isLocalMuted && !conference.imChairman())) {
            WidgetUtil.setVisibleOrGone(layConfMember, false);
        }

        //发言控制
        WidgetUtil.setVisibleOrInvisible(laySwitchHand, !conference.imChairman());
        // Hand-raise and speak-mode toggles are complementary: a non-chairman gets hand-raise, the
        // chairman gets the mode switch; INVISIBLE keeps each slot's space in the bar.
        WidgetUtil.setVisibleOrInvisible(laySwitchSpeakMode, conference.imChairman());//只有主持人才可以设置自由发言或者是控制发言
    }

    /**
     * Single redraw entry for the bar; called on resume, rotation, user toggles and several
     * EventBus updates.
     */
    private void refreshControls() {
        MxLog.info();
        updateMuteControls();
        updateSpeakModeControls();
    }

    /**
     * Restarts a 5 s countdown that hides the bar; disposing the old one first means each call
     * pushes the deadline back, which is why onClick calls this before handling a tap. Errors go
     * to MxLog.info.
     */
    private void scheduleAutoHide() {
        if (hideControlsDisposable != null && !hideControlsDisposable.isDisposed()) {
            hideControlsDisposable.dispose();
        }

        hideControlsDisposable = Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((BaseActivity) (this.getActivity()))))
                .subscribe(this::hideControlsOnTimeout, MxLog::info);
    }

    /**
     * Timer callback; it runs on the main thread because of observeOn.
     */
    private void hideControlsOnTimeout(Long tick) throws Exception {
        setControlsVisible(false);
    }

    /**
     * Called from onCreate after the watcher is attached: the mic is reset to unmuted with reason
     * BY_USER, and in an audio conference the camera is turned off if it is on.
     */
    private void initConfState() {
        // 1.重置mic状态
        conferenceModel.muteMic2(false, "BY_USER");
        //2.纯音频模式下摄像头关闭
        if (conference.isAudioConf()) {
            if (conference.getMyself() != null && conference.getMyself().isVideoEnabled()) {
                controlModel.setLocalVideo(false); //纯音频模式下关闭摄像头
            }
        }
    }

    /**
     * Pending auto-hide countdown from scheduleAutoHide; disposed when the bar is hidden.
     */
    Disposable hideControlsDisposable;


    /**
     * Blink subscription for the raised-hand icon, replaced on each floor event and disposed in
     * onDestroyView.
     */
    Disposable handupBlinkDisposable;


    /**
     * Skipped entirely for an invalid conference. The pager adapter is created only once;
     * onPageSelected(0) is called by hand so currentScreen is set and the first screen shown at
     * once, rather than after the posted switchScreen runs. Later resumes re-show the current
     * screen, and every resume refreshes the title and starts network polling.
     */
    @Override
    public void onResume() {
        super.onResume();
        MxLog.error("onresume");
        if (!conferenceModel.isConfValid()) {
            return;
        }
        refreshControls();

        if (screenAdapter == null) {
            screenAdapter = new ConferenceNewFragmentAdapter(this, getFragmentManagerCompat());
            confFragmentPager.setAdapter(screenAdapter);

            switchScreen(ConferenceScreen.ConferenceScreenEnum.MAIN);
            pageChangeListener.onPageSelected(0);
        }

        if (getCurrentScreen() == null) {
            switchScreen(ConferenceScreen.ConferenceScreenEnum.MAIN);
        } else {
            if (getCurrentScreenFragment() != null) {
                getCurrentScreenFragment().onShow();
            }
        }
        refreshTitle();
        startNetworkPolling();
    }

    /**
     * Redraws the bar for the new orientation and dismisses then re-shows any open member or
     * detail dialog, so each is shown again under the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        refreshControls();

        if (memberDialog != null && memberDialog.isShowing()) {
            memberDialog.dismiss();
            memberDialog.show();
        }

        if (detailInfoDialog != null && detailInfoDialog.isShowing()) {
            detailInfoDialog.dismiss();
            detailInfoDialog.show();
        }
    }


    /**
     * Polls immediately and then every 10 s; ticks are dropped while the fragment is not visible,
     * each signal level is fetched on the io scheduler and applied on the main thread. AutoDispose
     * binds the subscription to the host activity's lifecycle.
     */
    private void startNetworkPolling() {
        Observable.interval(0, 10, TimeUnit.SECONDS) //
                .filter(this::isFragmentVisible) //
                .flatMap(this::fetchNetworkLevel) //
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((BaseActivity) (this.getActivity())))) //
                .subscribe(this::updateNetworkIcon, ConferenceNewFragment::logError);
    }

    private boolean isFragmentVisible(Long tick) throws Exception {
        return isVisible();
    }

    /**
     * Builds a signal-level observable per tick from the application context.
     */
    private ObservableSource<Integer> fetchNetworkLevel(Long tick) throws Exception {
        return MHNetworkUtil
                .observeSignalLevel(getActivity().getApplicationContext())
                .subscribeOn(Schedulers.io());
    }

    private static void logError(Throwable e) throws Exception {
    }

    /**
     * Visibility is checked again because the level arrives asynchronously. Level 0 shows the bad
     * icon, 1 so-so, and 2 or any other value, such as 3 or -1, good.
     */
    private void updateNetworkIcon(Integer level) throws Exception {
        if (!isVisible()) {
            return;
        }
        switch (level) {
            case 0:
                ivNetStatus.setImageResource(R.drawable.ic_network_bad);
                break;
            case 1:
                ivNetStatus.setImageResource(R.drawable.ic_network_soso);
                break;
            case 2:
                ivNetStatus.setImageResource(R.drawable.ic_network_good);
                break;
            default:
                ivNetStatus.setImageResource(R.drawable.ic_network_good);
                break;
        }
        MxLog.info("network level :", level);
    }

    /**
     * Applies the first device reporting a front camera; with no front camera nothing is applied.
     * Each device is cast to VideoDeviceAndroid, so the list must hold only that type.
     */
    private void selectFrontCamera() {
        for (IMHVideoDevice device : MHAppRuntimeInfo.getCurrentDevice().getVideoDevices()) {
            if (((VideoDeviceAndroid) device).isFrontCamera()) {
                device.apply();
                break;
            }
        }
    }

    /**
     * False before the views are bound or after they are unbound.
     */
    boolean isControlsVisible() {
        return layoutConfControl != null && layoutConfControl.getVisibility() == View.VISIBLE;
    }

    /**
     * Central show/hide for the bar: showing arms the 5 s auto-hide, hiding cancels it. The filter
     * panel appears only when the bar is visible, the grid is in FilterSelect mode and the grid
     * screen is current. The new state is posted as MessageEventShowedConfControls, and the
     * live-layout check runs last so it can hide buttons again.
     */
    public void setControlsVisible(boolean visible) {
        if (visible) {
            scheduleAutoHide();
        } else if (hideControlsDisposable != null && !hideControlsDisposable.isDisposed()) {
            hideControlsDisposable.dispose();
        }
        WidgetUtil.setVisibleOrGone(layoutConfControl, visible);
        conferenceModel.setCourseMode(visible);
        // With visible false the && stops before detailFragment is read, which lets initView call
        // this before it creates the screen fragments.
        operationFilterPanel.setVisibility(visible && detailFragment.bindGridListeners() != null
                && detailFragment.bindGridListeners().getMode() == MHMemberGridView.Mode.FilterSelect
                && getCurrentScreen() == ConferenceScreen.ConferenceScreenEnum.GRID ? View.VISIBLE : View.GONE);
        EventBus.getDefault().post(new MessageEventShowedConfControls(visible));
        hideControlsForLiveLayout();
    }

    //仅直播布局时隐藏所有操作按钮
    private void hideControlsForLiveLayout() {
        // Runs after every visibility change of the bar and, for a live-only layout, leaves the
        // mic, camera, video, member, share, speak-mode, hand and more buttons gone.
        if (conference != null && conference.isOnlyLiveLayout()) {
            WidgetUtil.setVisibleOrGone(layChangeMic, false);
            WidgetUtil.setVisibleOrGone(ivChangeCamera, false);
            WidgetUtil.setVisibleOrGone(layMuteVideo, false);
            WidgetUtil.setVisibleOrGone(layConfMember, false);
            WidgetUtil.setVisibleOrGone(layShareScreen, false);
            WidgetUtil.setVisibleOrGone(laySwitchSpeakMode, false);
            WidgetUtil.setVisibleOrGone(laySwitchHand, false);
            WidgetUtil.setVisibleOrGone(layMore, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the view and keeps the Unbinder for onDestroyView.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Stops the blink subscription before unbinding, since its ticks write to bound views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handupBlinkDisposable != null && !handupBlinkDisposable.isDisposed()) {
            handupBlinkDisposable.dispose();
        }
        unbinder.unbind();
    }


    /**
     * Any result other than RESULT_OK is ignored; the rest dispatch on the request code.
     */
    @RequiresApi
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_FOR_INVITE_TO_CONF) {//邀请人员
            if (this.conference == null) {
                return;
            }
            // Each selected id starts in the invite set and is dropped if a current participant
            // has that contact id, while contactSet keeps every selected contact. For selected 5,
            // 7, 9 with 7 present, ids {5, 9} are invited but contactSet holds all three; repeated
            // ids collapse in both sets.
            long[] selectedContactIds = intent.getLongArrayExtra(Constants.selectedContactIdsKey);//选择的联系人
            HashSet<Long> toBeInvitedIdSet = new HashSet<>();//需要邀请的用户的ID
            HashSet<MHIContact> contactSet = new HashSet<>();//存储联系人的

            Set<IMHParticipant> allExistParticipant = conference.getParticipants();
            //遍历所有选择的id
            for (long contactId : selectedContactIds) {
                toBeInvitedIdSet.add(contactId);
                contactSet.add(ContactUtil.getContactById(contactId)); //所有需要加入的联系人
                for (IMHParticipant convParticipant : allExistParticipant) {
                    if (convParticipant.getContactId() == contactId) {
                        toBeInvitedIdSet.remove(contactId);//已经在列表中的则删除
                        break;
                    }
                }
            }
            // With nothing new to invite only a toast appears, and the member dialog is not
            // reloaded.
            if (toBeInvitedIdSet.size() == 0) {
                WidgetUtil.showToast("未选择新的" + getResources().getString(R.string.conference_group) + "成员");
                return;
            }


            //执行邀请
            if (this.conference.isTypeP2p()) {
                // A point-to-point call invites with a progress message and reports success or
                // failure through the callback.
                getProgressHandler().showProgressMessage("正在添加与会人...");
                conferenceModel.inviteMembers(toBeInvitedIdSet, new MHOperationCallback.JsonCallback() {
                    @Override
                    public void onSuccess(@Nullable JsonObject result) {
                        getProgressHandler().clearProgressWithMessage("已发送邀请");
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable JsonObject result) {
                        getProgressHandler().clearProgressWithMessage("添加失败，请重试");
                    }
                });
            } else {

                // Observed-type participants cannot invite; the toast ends the flow.
                if (conferenceModel.getConference().getMyself() != null && conferenceModel.getConference().getMyself().isObservedType()) {
                    WidgetUtil.showToast("巡课模式无法操作");
                    return;
                }

                //先添加成员进群
                MHIGroup group = GroupUtil.getGroupOrWait(this.conference.getGroupId());
                if (group != null && !group.isRealname()) {
                    MHCore.getInstance().getGroupService().addMembers(group, contactSet, null);
                }
                conferenceModel.inviteMembers(toBeInvitedIdSet, null);
            }
            // The member dialog resets and reloads 500 ms later on the main thread, after the
            // invite calls have been issued.
            if (memberDialog != null) {
                ThreadUtil.postDelayed(500, Types.ThreadMode.MAIN_THREAD, () -> {
                    memberDialog.setAllLoaded(false);//重置dialog中的集合，以更新
                    memberDialog.loadMembers();//加载Dialog中的数据
                });
            }

        } else if (requestCode == 1) {
            // Request code 1 hides the bar and selects on the grid the participant whose user id
            // equals the contact_id extra, 0 when absent.
            setControlsVisible(false);
            long contactId = intent.getLongExtra("contact_id", 0L);
            IMHParticipant participant = conference.getMemberByUserId(contactId);
            detailFragment.selectMember(participant);
        } else if (requestCode == REQUEST_FOR_CONTROL) {
            // Defaults are resultType 1 and isControl false. Type 1: single stops screen layout
            // and opens the target picker, otherwise remote control stops. Type 2: single starts
            // screen layout and stops remote control, otherwise screen layout stops and is
            // unsynced. Type 3: strict sync is left, then the layout switches. Type 4: like type
            // 2, but suspends the layout first when single and resumes it otherwise.
            MHConferenceControlModel controlModel = MHConferenceControlModelFactory.getControlModel(conference.getId());
            int pickResultType = intent.getIntExtra("resultType", 1);
            boolean isSingle = intent.getBooleanExtra("isControl", false);


            if (pickResultType == 1) {
                if (isSingle) {
                    controlModel.stopScreenLayout();
                    showControlBoxDialog();
                } else {
                    controlModel.stopRemoteControl();
                    resetControlModel();
                }
            } else if (pickResultType == 2) {
                if (isSingle) {
                    controlModel.startScreenLayout();
                    controlModel.stopRemoteControl();
                } else {
                    controlModel.stopScreenLayout();
                    controlModel.syncScreenLayout(false);
                }
            } else if (pickResultType == 3) {
                // Strict sync is switched off and control reset before a manual layout switch.
                if (conference != null && conference.isAllStrictSync()) {
                    conference.setIsAllStrictSync(false, true);
                    conference.reSetControl();

                }
                // PIP is used when the layout extra is missing.
                int layoutType = intent.getIntExtra("layout", IMHConference.LayoutType.PIP.getValue());
                this.switchLayout(layoutType);
            } else if (pickResultType == 4) {
                if (isSingle) {
                    controlModel.suspendLayout();
                    controlModel.startScreenLayout();
                    controlModel.stopRemoteControl();
                } else {
                    controlModel.resumeLayout();
                    controlModel.stopScreenLayout();
                    controlModel.syncScreenLayout(false);
                }
            }

        }
    }


    /**
     * =================================
     * 以下为关于EventBus相关的消息接受
     * ========
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventReservationConfTimeOut event) {
        // Skipped when the fragment has no activity or progress handler; the dialog is shown only
        // if it is not already showing.
        MxLog.info("MessageEventReservationConfTimeOut");
        if (getActivity() == null || getProgressHandler() == null) {
            MxLog.info("getActivity() == null || getProgressHandler() != null");
        } else {
            meetingTimeOutDialog = PopMeetingTipDialogUtil.createEndConfDialog(getProgressHandler(), getActivity(), conference.getId());

            MxLog.info("meetingTimeOutDialog", meetingTimeOutDialog);


            if (meetingTimeOutDialog != null && !meetingTimeOutDialog.isShowing()) {
                meetingTimeOutDialog.show();
            }


        }
    }


    /**
     * 收到来自ConferencePhoneDetailFragment关于关闭远程协助的事件
     *
     * @param event
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferencePhoneDetailFragment.StopLocalControl event) {
        // Ignored while stopped; otherwise remote control for this conference ends and the control
        // model is reset.
        if (!isStarted) {
            return;
        }
        MHConferenceControlModelFactory.getControlModel(conference.getId()).stopRemoteControl();
        resetControlModel();
    }


    /**
     * 过滤成员时候的操作类型
     */
    public static class MessageEventMemberFilterOperation {
        /**
         * Posted on EventBus by the filter buttons; receivers read which step of member filtering
         * was chosen.
         */
        public FilterOperationType type;

        public MessageEventMemberFilterOperation(FilterOperationType type) {
            this.type = type;
        }

    }

    /**
     * Steps of member filtering sent by the filter panel buttons.
     */
    public enum FilterOperationType {
        PICK_FROM_CONTACT,//选择组中的成员
        ALL_SELECT,//全选组中以外的其余成员
        CONFIRM,//确认
        CANCEL,//取消
        STOP //停止操作
    }


    /**
     * 切换布局
     *
     * @param layoutType
     */
    private void switchLayout(int layoutType) {
        // Converts the int from the result intent to a layout type, applies it on the main screen,
        // then makes the main screen current.
        mainFragment.switchLayout(IMHConference.LayoutType.valueOf(layoutType), true);
        switchScreen(ConferenceScreen.ConferenceScreenEnum.MAIN);
    }


    /**
     * Null until initView creates it.
     */
    public ConferencePhoneMainFragment getMainFragment() {
        return mainFragment;
    }


    /**
     * 操控全屏的方法
     */
    private void applyOrientation() {
        // Starts an orientation change: fullScreenInfo is marked pending with the opposite of the
        // current orientation as target, the pager is shown only when showLandscape is set, every
        // screen view is hidden and the host activity rotates. layoutListener completes the change
        // later; tablets also start the activity's orientation listener.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        fullScreenInfo.pending = true;//发消息给外层表示自己已经开始全屏
        fullScreenInfo.landscape = !isLandscape;

        if (showLandscape) {
            confFragmentPager.setVisibility(View.VISIBLE);
        } else {
            confFragmentPager.setVisibility(View.GONE);
        }
        // getScreenFragment must return a fragment for every screen in
        // ConferenceScreen.getScreens(), since hideView is called on each result.
        for (ConferenceScreen.ConferenceScreenEnum screen : ConferenceScreen.getScreens()) {
            ConferenceScreenFragment screenFragment = getScreenFragment(screen);
            screenFragment.hideView();
        }
        getHostActivity().changeOrientation();
        if (SystemInfo.isTablet(getActivity())) {
            ((SessionActivity) getActivity()).startOrientationListener();
        }
    }

    private void hangUp() {
        if (conference == null) {
            conferenceModel.exitConf(null, "主动挂断");
            return;
        }

        final MHIGroup group = this.conferenceModel.getGroup();
        if (!this.conference.isTypeP2p() && group != null) {
            final boolean isOperationAllowed = group.canModify();
            final IMHParticipant host = conference.getChairman();
            final IMHParticipant myself = conference.getMyself();

            final boolean hasSelfOperate = myself != null
                    && myself.isInConf()
                    && !myself.isObservedType()
                    && !isOperationAllowed
                    && !ConfUtil.imOtherThanMainClass(conference)
                    && (conference.imChairman() || (host != null && !host.isInConf()) || host == null);


            if (hasSelfOperate) {
                new ExitConfDialog(getHostActivity(), conferenceModel, hasSelfOperate).show();
            } else {
                conferenceModel.exitConf(null, "主动挂断");
            }
            return;
        }

        conferenceModel.exitConf(null, "主动挂断");
    }

    /**
     * Same condition as hangUp, but a non-p2p group conference always gets the exit dialog, with
     * the computed flag passed in; the back key uses this in course conferences.
     */
    private void hangUpWithDialog() {
        if (conference == null) {
            conferenceModel.exitConf(null, "主动挂断");
            return;
        }

        final MHIGroup group = this.conferenceModel.getGroup();
        if (!this.conference.isTypeP2p() && group != null) {
            final boolean isOperationAllowed = group.canModify();
            final IMHParticipant host = conference.getChairman();
            final IMHParticipant myself = conference.getMyself();

            final boolean hasSelfOperate = myself != null
                    && myself.isInConf()
                    && !myself.isObservedType()
                    && !isOperationAllowed
                    && !ConfUtil.imOtherThanMainClass(conference)
                    && (conference.imChairman() || (host != null && !host.isInConf()) || host == null);

            new ExitConfDialog(getHostActivity(), conferenceModel, hasSelfOperate).show();
            return;
        }

        conferenceModel.exitConf(null, "主动挂断");
    }


    /**
     * Removing the page listener before adding it leaves one registration on repeated calls. When
     * the pager or frame layout is missing, the conference is exited with cause OTHER.
     */
    @Override
    public void initListeners(Activity activity, View rootView) {
        if (confFragmentPager == null || confFrameLayout == null) {
            MHCore.getInstance().getConferenceService().exitConf(conference, IMHConference.ReleaseCause.OTHER, null);
        }

        confFragmentPager.removeOnPageChangeListener(pageChangeListener);//释放之前的
        confFragmentPager.addOnPageChangeListener(pageChangeListener);
        confFragmentPager.setOnTouchListener(touchListener);
        confFrameLayout.setOnLayoutListener(layoutListener);
    }

    /**
     * Each filter panel button posts the matching MessageEventMemberFilterOperation; confirm,
     * cancel and stop also hide the bar, while pick and select-all leave it open.
     */
    @OnClick({R.id.pick_from_contact_for_filter, R.id.all_select_for_filter, R.id.confirm_for_filter, R.id.cancel_for_filter,
            R.id.stop_for_filter, 2131297501})
    public void onClickFilter(View view) {
        switch (view.getId()) {
            case R.id.pick_from_contact_for_filter://过滤成员
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType.PICK_FROM_CONTACT));
                break;
            case R.id.all_select_for_filter:
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType.ALL_SELECT));
                break;
            case R.id.confirm_for_filter:
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType.CONFIRM));
                setControlsVisible(false); //点击确定之后隐藏底部的的页面空间
                break;
            case R.id.cancel_for_filter:
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType.CANCEL));
                setControlsVisible(false);

                break;
            case R.id.stop_for_filter:
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType.STOP));
                setControlsVisible(false);
                break;
            default:
                break;
        }
    }


    /**
     * One instance reused for every orientation change: applyOrientation fills pending and
     * landscape, and layoutListener adds the current screen fragment and posts this same object.
     */
    MessageEventFullScreenInfo fullScreenInfo = new MessageEventFullScreenInfo();

    //全屏播放和取消全屏操作
    WidgetUtil.OnLayoutListener layoutListener = new WidgetUtil.OnLayoutListener() {
        // Completes a pending orientation change once the frame layout has moved: a landscape
        // target expects its top at screen y 0, a portrait target any other y. With a landscape
        // target, location[1] of 72 keeps waiting; a later layout at 0 shows the pager, posts the
        // info and clears pending, so further layouts are ignored until the next applyOrientation.
        @Override
        public void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
            if (fullScreenInfo.pending) {
                int[] location = new int[2];
                confFrameLayout.getLocationOnScreen(location);
                MxLog.debug(true, left, top, right, bottom, fullScreenInfo.landscape, location[0], location[1]);


                MxLog.info("ConferenceFragment", " changed=" + isChanged + " notifyFullScreenInfo.landscape===" + fullScreenInfo.landscape + " location[0]=" + location[0] + " location[1]=" + location[1]);

                if ((fullScreenInfo.landscape && location[1] == 0) || (!fullScreenInfo.landscape
                        && location[1] != 0)) {
                    confFragmentPager.setVisibility(View.VISIBLE);
                    fullScreenInfo.screenFragment = getCurrentScreenFragment();
                    EventBus.getDefault().post(fullScreenInfo);
                    fullScreenInfo.pending = false;
                }
            }
        }
    };

    /**
     * The title is left unchanged when the conference has no session.
     */
    private void refreshTitle() {
        MHISession mhiSession = conference.getSession();
        if (mhiSession != null) {

            String desc = mhiSession.getDisplayTitle();//获取会话标题
            txtConfTitle.setText(desc);
        }
    }


    /**
     * A java.util.Timer, so its task runs on a background thread and posts its work to the UI
     * thread.
     */
    Timer applyFloorTimer = null;

    /**
     * 定时器处理数据
     */

    private void updateApplyFloorTimer() {
        // Keeps the timer running only while floor requests are pending: a zero count cancels it,
        // any positive count restarts it.
        if (conferenceModel.getConference()
                .getApplyFloorCount() == 0) {
            cancelApplyFloorTimer();
        } else {
            startApplyFloorTimer();
        }
    }

    //开启定时器
    private void startApplyFloorTimer() {
        // Cancels first, so at most one timer exists; the first run comes after 1 s, then every 1
        // s.
        cancelApplyFloorTimer();
        applyFloorTimer = new Timer();
        applyFloorTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, 1000, 1000);//每隔1s执行一次
    }

    /**
     * Repeated calls do nothing once the field is null.
     */
    private void cancelApplyFloorTimer() {
        if (applyFloorTimer != null) {
            applyFloorTimer.cancel();//取消之前的定时器
            applyFloorTimer = null;
        }
    }

    /**
     * Sends a floor request or withdrawal only when it changes my state; returns when myself is
     * unknown.
     */
    private void requestFloor(boolean apply) {
        IMHParticipant myself = conference.getMyself();
        if (myself == null) {
            return;
        }
        if (myself.isAppliedFloor() == apply) {
            return;
        }
        controlModel.applyFloor(apply);
    }

    @OnCheckedChanged({R.id.checkbox_speakOn})
    void onViewCheckChange(CompoundButton view, boolean isChecked) {
        // The speaker checkbox drives the speakerphone directly from its checked state.
        switch (view.getId()) {
            case R.id.checkbox_speakOn:
                conferenceModel.setSpeakerphone(isChecked);
                break;
        }
    }

    /**
     * Every tap handled here restarts the auto-hide countdown first, so the bar stays up while it
     * is in use.
     */
    @OnClick({R.id.layoutConfControl, R.id.btn_hangup_conf, R.id.iv_change_camera, R.id.lay_change_mic, R.id.lay_mute_video, R.id.lay_more,
            R.id.lay_conf_member, R.id.txt_conf_title, R.id.checkbox_change_gravity, 2131296610, R.id.lay_switch_speak_mode,
            R.id.lay_switch_hand})
    public void onClick(View view) {
        scheduleAutoHide();
        switch (view.getId()) {
            case R.id.all_select_for_filter:
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType.ALL_SELECT));
                break;
            case R.id.btn_hangup_conf://挂断电话
                hangUp();
                break;
            case R.id.cancel_for_filter:
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType.CANCEL));
                setControlsVisible(false);
                break;
            case R.id.checkbox_change_gravity://点击更改横屏操作
                setControlsVisible(false);

                // Re-anchors the 40 dp speaker checkbox for the orientation being switched to.
                // isLandscape is read before applyOrientation, so a portrait screen places it
                // below the orientation toggle at the left and a landscape one below the top
                // container at the right, each with a 10 dp margin.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(layoutConfControl);

                constraintSet.clear(R.id.checkbox_speakOn);
                boolean isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                constraintSet.constrainWidth(R.id.checkbox_speakOn, DensityUtil.dp2px(40));
                constraintSet.constrainHeight(R.id.checkbox_speakOn, DensityUtil.dp2px(40));

                int mShowLowMarginBottom = DensityUtil.dp2px(10);
                if (!isLandscape) {
                    constraintSet.connect(R.id.checkbox_speakOn, ConstraintSet.TOP, R.id.checkbox_change_gravity, ConstraintSet.BOTTOM, mShowLowMarginBottom);
                    constraintSet.connect(R.id.checkbox_speakOn, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, mShowLowMarginBottom);
                } else {
                    constraintSet.connect(R.id.checkbox_speakOn, ConstraintSet.TOP, R.id.bg_top_container, ConstraintSet.BOTTOM, mShowLowMarginBottom);
                    constraintSet.connect(R.id.checkbox_speakOn, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, mShowLowMarginBottom);
                }

                constraintSet.applyTo(layoutConfControl);

                applyOrientation();
                break;
            case R.id.confirm_for_filter:
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType.CONFIRM));
                setControlsVisible(false);
                break;
            case R.id.lay_change_mic://点击静音操作
                // Toggles from the model's mute state, not the icon, then redraws.
                boolean isMute = !conferenceModel.isMicMuted();
                conferenceModel.muteMic2(isMute, "BY_USER");
                MxLog.info("---20201009 mic ", isMute);
                refreshControls();
                break;
            case R.id.iv_change_camera://切换摄像头操作
                // The toast names front or back only when a device is returned and this fragment's
                // surface is still the service's preview window; a device that is not legal counts
                // as back.
                IMHVideoDevice device = conferenceModel.checkGroupMemberCount();//切换摄像头的操作
                if (device != null && MHCore.getInstance().getConferenceService().getDefaultPreviewWindow() == defaultPreviewWindow) {
                    boolean isFront = device.isLegal() && ((VideoDeviceAndroid) device).isFrontCamera();
                    WidgetUtil.showToast("已切为" + (isFront ? "前" : "后") + "置摄像头");
                }


                // On the device types checked here the host SessionActivity re-handles rotation
                // after the camera switch.
                if (MHAppRuntimeInfo.isDsjDevice() || MHAppRuntimeInfo.isDsjDeviceV2()) {
                    Activity mActivity = getActivity();
                    if (mActivity != null && mActivity instanceof SessionActivity) {
                        ((SessionActivity) getActivity()).handleRotationForDSJ();
                    }
                }
                break;
            case R.id.lay_mute_video://点击关闭/打开摄像头操作
                // Toggles my video from my participant's current state; the bar is redrawn even
                // when myself is unknown.
                if (conference.getMyself() != null) {
                    final boolean isVideoEnabled = conference.getMyself().isVideoEnabled();
                    final boolean isCurrentEnableVideo = !isVideoEnabled;
                    MxLog.info(" isCurrentEnableVideo: ", isCurrentEnableVideo);
                    controlModel.setLocalVideo(isCurrentEnableVideo);
                }
                refreshControls();
                break;
            case R.id.lay_more: //点击更多按钮
                // The more dialog is sized from the more button's measured width and height.
                int width = layMore.getWidth();
                int height = layMore.getHeight();
                float y = layMore.getY();
                new ConfMemberControlMoreDialog(getHostActivity(), width, height, conference, getMainFragment().getConferenceInfoModel(), mainFragment).show();
                break;
            case R.id.lay_conf_member: //点击参会人员列表显示
                showMemberDialog();
                break;

            case R.id.layoutConfControl://点击收起“控制界面”
                // Hides only the bar view; the countdown restarted above still fires
                // setControlsVisible(false) later, which posts the hidden state.
                WidgetUtil.setVisibleOrGone(layoutConfControl, false);
                break;

            case R.id.pick_from_contact_for_filter:
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType.PICK_FROM_CONTACT));
                setControlsVisible(false);
                break;
            case R.id.stop_for_filter:
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType.STOP));
                setControlsVisible(false);
                break;
            case R.id.txt_conf_title://点击出现会议详情
                showConfDetail();
                break;
            case R.id.lay_switch_hand: //举手
            case R.id.lay_switch_speak_mode:
                // Both ids share this case. Hand-raise: only a muted participant may apply,
                // otherwise a toast says speaking needs no request; the requested state is the
                // opposite of my current one. Speak mode: chair control is flipped.
                if (view.getId() == R.id.lay_switch_hand) {
                    if (conference.getMyself() != null) {
                        boolean isApplyFloor = !conference.getMyself().isAppliedFloor();
                        MxLog.info("ivSwitchHand.isChecked() : ", isApplyFloor);

                        IMHParticipant myself = conference.getMyself(); //只有被静音了以后才需要申请
                        if (myself == null) {
                            return;
                        }
                        if (!myself.isMute()) {
                            WidgetUtil.showToast("您未被静音，可直接发言，无需申请");
                            return;
                        }
                        requestFloor(isApplyFloor);
                    }
                } else {
                    boolean isChairControl = !conference.isChairControl();
                    MxLog.info("ivIsControlSpeakMode.isChecked() : ", isChairControl);
                    controlModel.setControlMode(isChairControl);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the title currently shown, so the dialog matches what refreshTitle last set.
     */
    private void showConfDetail() {
        String confTitle = txtConfTitle.getText().toString();
        MxLog.info("confTitle", confTitle);
        detailInfoDialog = new ConfDetailInfoDialog(getActivity(), conference, confTitle);
        detailInfoDialog.show();
    }


    /**
     * 显示成员dialog，随后进行邀请人员
     */
    private void showMemberDialog() {
        // A new dialog is built on every open and stored in memberDialog for rotation and invite
        // reloads; the host activity must be a BaseActivity.
        memberDialog = new ConfMemberDialog(getActivity(), conference,
                mainFragment.getConferenceInfoModel(), mainFragment.getConferenceControlModel(), mainFragment, this, ((BaseActivity) getActivity()).getProgressHandler());

        memberDialog.show();

    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Hides the old screen while currentScreen still names it, records the new one, shows it,
        // refreshes its member views and brings the watermark back to the front.
        @Override
        public void onPageSelected(int index) {
            MxLog.debug(index);
            ConferenceScreenFragment currentScreenFragment = getCurrentScreenFragment();
            if (currentScreenFragment != null) {
                currentScreenFragment.onHide();
            }
            currentScreen = ConferenceScreen.getScreens().get(index);


            ConferenceScreenFragment conferenceScreen = getScreenFragmentAt(index);
            if (conferenceScreen != null) {
                conferenceScreen.onShow();
            }

            onScreenChanged(currentScreen);

            if (watermarkLayout != null) {
                watermarkLayout.bringToFront();
            }
        }
    };


    /**
     * Returns false so the pager still handles the event; move versus up or cancel only updates
     * isTouching.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    setTouchActive(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    setTouchActive(true);
                    break;
                default:
                    break;
            }

            return false;
        }
    };
    /**
     * True when no drag is in progress: false on move, true again on up or cancel.
     */
    private boolean isTouching = true;

    /**
     * Maps a checkbox state directly onto setControlsVisible.
     */
    CompoundButton.OnCheckedChangeListener controlsCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            setControlsVisible(isChecked);
        }
    };

    private void setTouchActive(boolean b) {
        if (isTouching == b) {
            return;
        }
        isTouching = b;
    }

    /**
     * Clean-up comes after the superclass call and relies on onCreate having set the conference
     * and the bus registration; the receiver is unregistered only if onCreate registered it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MHAppRuntimeInfo.setConferenceClosed(true);
        MxLog.debug();
        conference.removeWatcher(confWatcher);
        if (controlBoxDialog != null && controlBoxDialog.isShowing()) {
            controlBoxDialog.dismiss();
        }

        if (meetingTimeOutDialog != null && meetingTimeOutDialog.isShowing()) {
            meetingTimeOutDialog.dismiss();
        }
        // Removes the control model cached under this conference id.
        MHConferenceControlModelFactory.remove(conference.getId());
        //解注册网络监听
        if (netReceiverRegistered) {
            getActivity().unregisterReceiver(netStatusReceiver);
            netReceiverRegistered = false;
        }
        EventBus.getDefault().unregister(this);

        conferenceModel.release();//在此处关闭

        cancelApplyFloorTimer();



        // Media-timeout watching ends 2 s after teardown, on the main thread.
        ThreadUtil.postMainDelayed(2000, new Runnable() {
            @Override
            public void run() {
                MediaTimeoutUtil.unwatchConference(conferenceModel.getConference());
            }
        });
    }


    /**
     * Any screen change refreshes the current screen's member views; the screen argument itself is
     * not read.
     */
    void onScreenChanged(ConferenceScreen.ConferenceScreenEnum screen) {
        refreshScreenFragment();
    }

    private void refreshScreenFragment() {
        ConferenceScreenFragment screenFragment = getCurrentScreenFragment();
        // A screen the pager has not added yet (the first page, before the pager's first layout)
        // has no models yet.
        if (screenFragment != null && screenFragment.isAdded()) {
            screenFragment.refreshMemberViews();
        }
    }

    /**
     * =================================
     * 以下为关于事件处理的方法
     * ========
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferencePhoneMainFragment.MessageEventMainLayoutChanged changed) {
        refreshScreenFragment();
    }


    /**
     * ConferenceScreen.getScreens() defines both the page count and the page order.
     */
    public int getScreenCount() {
        return ConferenceScreen.getScreens().size();
    }

    public ConferenceScreen.ConferenceScreenEnum getCurrentScreen() {
        return currentScreen;
    }

    /**
     * MAIN and GRID map to the two fragments; null or any other screen gives null.
     */
    public ConferenceScreenFragment getScreenFragment(ConferenceScreen.ConferenceScreenEnum screen) {
        if (screen == null) {
            return null;
        }
        switch (screen) {
            case MAIN:
                return mainFragment;
            case GRID:
                return detailFragment;
            default:
                return null;

        }
    }

    public ConferenceScreenFragment getCurrentScreenFragment() {
        return getScreenFragment(currentScreen);
    }


    /**
     * Null until the first onPageSelected, which is the only place that sets it.
     */
    private ConferenceScreen.ConferenceScreenEnum currentScreen = null;


    /**
     * GRID is refused without conference permission, matching the disabled paging; null or the
     * current screen returns at once. The pager move is posted to the main thread, and
     * currentScreen changes only when onPageSelected fires.
     */
    public void switchScreen(final ConferenceScreen.ConferenceScreenEnum screen) {
        if (!UserPermissionUtil.checkConferencePermission(conference)
                && ConferenceScreen.ConferenceScreenEnum.GRID == screen) {

            MxLog.info("IS_ENABLE_UNIFORM_SCREEN is true for retrun");
            return;
        }

        if (screen == currentScreen || screen == null) {
            return;
        }

        MxLog.info(screen);

        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                confFragmentPager.setCurrentItem(ConferenceScreen.getScreens().indexOf(screen));

                if (watermarkLayout != null) {
                    watermarkLayout.bringToFront();
                }
            }
        });
    }


    /**
     * The index must lie within getScreens(), since List.get throws otherwise.
     */
    public ConferenceScreenFragment getScreenFragmentAt(int index) {
        MxLog.debug(index);
        ConferenceScreen.ConferenceScreenEnum screen = ConferenceScreen.getScreens().get(index);
        return getScreenFragment(screen);
    }


    /**
     * A screen tap toggles the bar: it is shown only when hidden and the event is enabled; every
     * other case hides it, so a tap while the bar is visible hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventScreenClick event) {
        MxLog.debug();
        if (!isStarted) {
            return;
        }
        setControlsVisible(!isControlsVisible() && event.getEnabled());

    }

    /**
     * An enabled event starts remote control of the contact whose id string is the message; screen
     * layout stops either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventLocalControl event) {
        if (event.getEnabled()) {
            controlModel.startRemoteControl(ContactUtil.getContactByIdString(event.getMessage()));
        }
        controlModel.stopScreenLayout();
    }

    /**
     * The full-screen button starts the same orientation change as the bar's orientation toggle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventFullScreenClick event) {
        applyOrientation();
    }


    /**
     * Entering member filtering switches to the grid, puts it in filter mode and shows the filter
     * panel; a request while already filtering only shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceMsg.MessageEventMemberFilter event) {
        if (detailFragment.bindGridListeners() != null &&
                detailFragment.bindGridListeners().getMode() == MHMemberGridView.Mode.FilterSelect) {
            WidgetUtil.showToast("当前已经是成员过滤模式");
            return;
        }
        switchScreen(ConferenceScreen.ConferenceScreenEnum.GRID);
        detailFragment.enterFilterMode();
        operationFilterPanel.setVisibility(View.VISIBLE);
    }


    /**
     * Ignored while stopped. When sharing starts with a known sharer and another screen is
     * current, the sharer is announced and the main screen made current; when sharing ends while
     * the main screen is current, an end toast is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceMsg.MessageEventPPTChanged event) {
        MxLog.debug(conference.getPptShower());
        if (!isStarted) {
            return;
        }
        if (conference.isPPTShared() && conference.getPptShower() != null) {
            // opened
            final ConferenceScreen.ConferenceScreenEnum mainScreen = ConferenceScreen.ConferenceScreenEnum.MAIN;
            if (getCurrentScreen() != ConferenceScreen.ConferenceScreenEnum.MAIN) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IMHParticipant shower = conferenceModel.getConference()
                                .getPptShower();
                        if (shower != null) {
                            WidgetUtil.showToast(shower.getName() + " 已开始共享屏幕,为您自动切换");
                        }
                        switchScreen(mainScreen);
                    }
                });
            }
        } else if (getCurrentScreen() == ConferenceScreen.ConferenceScreenEnum.MAIN) {
            // closed
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WidgetUtil.showToast("共享屏幕结束");
                    switchScreen(ConferenceScreen.ConferenceScreenEnum.MAIN);
                }
            });
        }
    }


    /**
     * Acts only for this fragment's conference id: the mic is reset to unmuted,
     * MessageEventFragmentHide is posted and SIP registration stops.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventConferenceEnd messageEvent) {
        MxLog.debug(messageEvent.getConferenceId());
        IMHConference conference = conferenceModel.getConference();
        if (conference == null || !conference.getId().equals(messageEvent.getConferenceId())) {
            return;
        }


        //重置麦克风
        conferenceModel.muteMic2(false, "BY_USER");
        EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventFragmentHide());
        LinphoneManager.stopRegisterSip();

    }


    /**
     * Refresh requests are dropped while stopped; onResume redraws the bar anyway.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventRefreshUI event) {
        if (!isStarted) {
            return;
        }
        refreshControls();
    }


    /**
     * Filter count changes reach the filter title through refreshControls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventFilterInConfOfCountChanged event) {
        if (!isStarted) {
            return;
        }
        refreshControls();
    }

    /**
     * refreshControls re-reads my local mute state, which decides whether the member entry is
     * hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceMainModel.MessageEventSpeakers event) {
        if (!isStarted) {
            return;
        }
        refreshControls();
    }


    /**
     * Marks the fragment started for the EventBus guards; onStop clears it.
     */
    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    /**
     * Set only after registerReceiver succeeds in onCreate, so onDestroy unregisters once.
     */
    private boolean netReceiverRegistered = false;

    /**
     * Status 0 clears the tip; 1 to 3 show an unavailable-network tip except in internal builds;
     * other values are ignored.
     */
    private BroadcastReceiver netStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = PhoneCallApplication.getInstance().getNetStatus();
            switch (status) {
                case 0:
                    showNetworkTip(null);
                    break;
                case 1:
                case 2:
                case 3:
                    if (!Constants.isInternalBuild) {
                        showNetworkTip("网络不可用，请检查网络连接是否正常");
                    }
                    break;
            }
        }
    };


    private void resetControlModel() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        controlModel.isScreenLayoutActive();
    }

    //=====显示远程协助界面
    private void showControlBoxDialog() {
        // Builds the candidate list from the control model's in-conference participants, then
        // appends each other participant whose contact is controllable. Only in portrait is a
        // dialog built and shown, sized to the full screen width and 60% of its height, so
        // 1080x1920 gives 1080x1152; picking a contact starts remote control of it.
        boolean isHorizontal = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        final MHConferenceControlModel controlModel = MHConferenceControlModelFactory.getControlModel(conference.getId());
        List<IMHParticipant> inConfList = controlModel.getInConfParticipants();
        int size = inConfList.size();
        ArrayList<MHIContact> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(ContactUtil.getContactById(inConfList.get(i).getContactId()));
        }
        for (IMHParticipant participant : conference.getParticipants()) {
            if (participant.isMyself()) {
                continue;
            }
            MHIContact contact = ContactUtil.getContactById(participant.getContactId());
            if (contact != null && contact.isControllable()) {
                list.add(ContactUtil.getContactById(participant.getContactId()));
            }
        }
        ConfControlBoxAdapter adapter = new ConfControlBoxAdapter(getActivity(), R.layout.control_mode_select_layout, list);
        ConfControlBoxAdapter adapterHorizontal = new ConfControlBoxAdapter(getActivity(), R.layout.control_mode_select_layout_horizontal, list);


        if (!isHorizontal) {
            controlBoxDialog = new SelectControlBoxDialog(getActivity(), adapter,
                    new SelectControlBoxDialog.ISelectControlBoxEventListener() {
                        @Override
                        public void onContactSelected(long contactId) {
                            controlModel.startRemoteControl(ContactUtil.getContactById(contactId));
                        }
                    });
        }

        if (!isHorizontal) { //竖屏
            WindowManager windowManager = getActivity().getWindowManager();
            Window dialogWindow = controlBoxDialog.getWindow();
            Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用
            if (dialogWindow == null) {
                return;
            }
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数
            Point size1 = new Point();
            display.getSize(size1);
            lp.height = (int) (size1.y * 0.6); // 高度设置为屏幕高度的60%
            lp.width = (int) size1.x; // 宽度设置为屏幕宽度
            dialogWindow.setAttributes(lp);
            controlBoxDialog.show();
        }
    }

    /**
     * 显示当前网络的连接状态
     *
     * @param message
     */
    private void showNetworkTip(@Nullable String message) {
        showTip(message);
    }

    public void showTip(@Nullable String message) {
    }


    //获得是否管理布局的回调
    private OnClickLawAdvice lawAdviceCallback;

    /**
     * Must be set before initView, which calls the callback without a null check.
     */
    public void setLawAdviceCallback(OnClickLawAdvice callback) {
        this.lawAdviceCallback = callback;
    }

    private IConfConfigStatus confConfigStatus;


    /**
     * 返回按钮的监听事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in a course conference opens the exit dialog and consumes the key; other cases go
        // to the superclass. Volume up unmutes the current call's player; volume down with the
        // voice-call stream below 2 (0 or 1) shows a toast and mutes it before the superclass
        // handles the key.
        LinphoneCore lc = LinphoneManager.getLc();

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: //返回键
                if (conference.isCourseConf()) {
                    hangUpWithDialog();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (lc != null) {
                    LinphoneCall call = lc.getCurrentCall();
                    if (call != null) {
                        call.mutePlayer(false);
                    }
                }
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioManager audioManager = (AudioManager) MHAppRuntimeInfo.getApplication().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    if (volume < 2) {
                        WidgetUtil.showToast("当前音量已经减为0");
                        if (lc != null) {
                            LinphoneCall call = lc.getCurrentCall();
                            if (call != null) {
                                call.mutePlayer(true);
                            }
                        }
                    }
                }
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public MHPhoneConferenceModel getConferenceModel() {
        return conferenceModel;
    }

    public void setConfConfigStatus(IConfConfigStatus confConfigStatus) {
        this.confConfigStatus = confConfigStatus;
    }

    /**
     * Type accepted by setConfConfigStatus; it declares no methods.
     */
    public interface IConfConfigStatus {
    }


    /**
     * Nothing is added when the watermark string is empty. A {{TEL}} placeholder becomes my phone
     * number with a leading 0086 removed, so 0086123456 becomes 123456; the layer is inflated
     * without attaching, added full-size over the root, every TextView child gets the text, and
     * repositioning starts.
     */
    private void addWatermark(ViewGroup rootView) {
        MxLog.info();
        String watermark = getString(R.string.conference_watermark);
        if (StringUtil.isEmpty(watermark)) {
            return;
        }

        if (watermark.contains("{{TEL}}") && ContactUtil.getMyContact() != null) {
            String phone = ContactUtil.getMyContact().getPhoneNumber();
            if (phone.startsWith("0086")) phone = phone.substring(4);
            watermark = watermark.replace("{{TEL}}", phone);
        }

        this.watermarkLayout = (ConstraintLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.watermark3, rootView, false);
        rootView.addView(watermarkLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < watermarkLayout.getChildCount(); i++) {
            View child = watermarkLayout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setText(watermark);
            }
        }

        randomizeWatermark();
    }

    //每30秒随机移动一次水印位置
    final void randomizeWatermark() {
        // Each pass gives every TextView child a translucent grey ARGB colour and new random
        // biases, then schedules the next pass on the main thread 30 s later.
        MxLog.debug();
        // Stops rescheduling once the layer is gone or the fragment is detached or no longer added,
        // which ends the 30 s loop.
        if (watermarkLayout == null || isDetached() || !isAdded()) {
            return;
        }
        for (int i = 0; i < watermarkLayout.getChildCount(); i++) {
            View child = watermarkLayout.getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                tv.setTextColor(0x40444444);
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) tv.getLayoutParams();

                lp.horizontalBias = (float) (0.15 + Math.random() * 0.7); // 0.15 ~ 0.85
                lp.verticalBias = (float) (0.10 + Math.random() * 0.8); // 0.10 ~ 0.90

                tv.setLayoutParams(lp);
            }
        }

        ThreadUtil.postMainDelayed(30000, () -> randomizeWatermark());
    }

    /**
     * The answer becomes the main screen's isLayoutLocked flag in initView.
     */
    public interface OnClickLawAdvice {
        boolean onClickLawAdvice();
    }

}
