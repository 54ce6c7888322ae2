/*
 * Runs the director screen of a conference. State comes from the launch intent, or from the last
 * saved state when the conference matches. A main fragment shows the preview windows, and four
 * bench views page through the remaining members. getLayoutType takes the layout from the active
 * ConfScenario first, then a ConfLayoutWithRole, then layoutType. Every refresh path ends in
 * updateDirectorParticipants, which orders directorParticipants, stores them in the info model and
 * switches the fragment's layout. Watchers, EventBus events, a network receiver and a polling
 * timer feed these paths, and onDestroy tears them down.
 */
package cn.com.dormetra.conference.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.base.ModuleBaseActivity;
import cn.com.dormetra.conference.fragment.ConferenceCommonMainFragment;
import cn.com.dormetra.ui.activity.MxRemotePTZActivity;
import cn.com.dormetra.conference.fragment.ConferenceScreenFragment;
import cn.com.dormetra.conference.layout.ConferenceMainLayout;
import cn.com.dormetra.director.AutoDirectManager;
import cn.com.dormetra.director.ConfLayoutWithRole;
import cn.com.dormetra.director.ConfScenario;
import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceMainModel;
import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.model.MHConferenceModelFactory;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.DensityUtil;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.DirectorNxNLayoutUtil;
import cn.com.dormetra.util.DirectorSourroundLayoutUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.NetworkStatusDialog;
import cn.com.dormetra.util.QRCodeUtil;
import cn.com.dormetra.util.RestoreConfCommonUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.widget.CountTimerPopupWindow;
import cn.com.dormetra.widget.confMemberView.IMHMemberView;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;
import cn.com.dormetra.widget.layout.SlideViewGroup;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.conf.MHWatch4Participant;
import com.telvilix.mhsdk.conf.RequestGetMyInfo;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.util.CollectionUtil;
import com.telvilix.mhsdk.util.FileUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.junit.Assert;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreImpl;

/**
 * 导播布局
 */
public abstract class LayoutDirectorBaseActivity extends ModuleBaseActivity implements ConferenceScreenFragment.IFragmentContainer, ConfScenario.PlayListener {

    /**
     * Request code for the PTZ activity. onActivityResult matches it to restart auto-direct and to
     * mark the preview as adjusted.
     */
    public static final int ADJUST_PREVIEW_POSITION_REQUEST_CODE = 8;
    /**
     * Static, so every instance shares it. updateDirectorParticipants reads it only on page 0 when
     * priority ids exist. It then rebuilds the list with the in-conference priority members first,
     * and clears the flag after every call.
     */
    protected static boolean priorityRefreshPending;
    /**
     * Static flag read by updateDirectorParticipants on page 0 when priority ids exist. The role
     * layout's selection (or the fixed participants) goes first, then the other in-conference
     * priority members, then everyone left. The flag is cleared after every call.
     */
    protected static boolean priorityDoubleClicked;
    protected boolean previewAdjusted;
    /**
     * The plain layout, used only while neither a scenario nor a role layout is active. onCreate
     * sets it to PIP_2 for course conferences and to PIP otherwise. switchLayoutType and
     * restoreSavedLayout replace it.
     */
    @NonNull
    protected IMHConference.LayoutType layoutType = null;
    /**
     * Main-window participants first, then bench candidates. updateDirectorParticipants rebuilds
     * this list and writes it into the info model, and swapDirectorPositions swaps entries in it
     * by index.
     */
    protected LinkedList<IMHParticipant> directorParticipants = new LinkedList<>();
    /**
     * Participant to highlight once the fragment reports that streams have loaded. The
     * MessageEventLoadStreamedEnd handler shows the highlight and then clears this field.
     */
    protected IMHParticipant pendingParticipant = null;
    protected ConferenceCommonMainFragment mainFragment;
    protected MHConferenceModel conferenceModel;
    protected IMHConferenceInfoModel conferenceInfoModel;
    protected MHIGroup group;
    protected IMHConference conference;
    protected LayoutInflater layoutInflater;
    /**
     * Derived from the speak style string. "CHAIRCONTROL" gives CONTROL_SPEAK, and any other
     * value, null included, gives FREE_SPEAK. DIRECTOR_AREA_SPEAK only hides the mute item in the
     * member menu.
     */
    protected SpeakMode speakMode;
    protected LinearLayout functionLayout;
    protected View swapModeView;
    /**
     * When true, bench paging uses the benchParticipants slots instead of the fragment's displayed
     * participants. Long presses only show a toast, and the polling timer skips its check.
     */
    protected boolean combineMode;
    protected boolean pendingReset;
    /**
     * Set by manual layout and swap actions and cleared in onPause. While it is true,
     * reloadFirstPage never auto-splits. When the conference is a guide conference, it also makes
     * updateDirectorParticipants use the GUIDE selection.
     */
    protected boolean userSet;
    /**
     * True only while a PTZ activity launched during a scenario is open, so that onActivityResult
     * knows to restart AUTO_DIRECT.
     */
    protected boolean pendingPtzReturn;
    protected ImageView videoStatusIv;
    protected LinearLayout videoTimeLayout;
    protected Chronometer videoTimeChronometer;
    View previewProgressLayout;
    /**
     * Snapshot of the layout type. The polling timer compares it with getLayoutType, and
     * restoreSavedLayout applies it again.
     */
    protected IMHConference.LayoutType savedLayoutType;
    /**
     * Snapshot of the fragment's displayed participants. The polling timer compares it with the
     * current ones, and restoreSavedLayout uses it as the order to rebuild.
     */
    protected List<IMHParticipant> savedParticipants;
    protected boolean isRecording;
    protected boolean isLiving;
    /**
     * Initial value only. onCreate replaces it with the intent extra, and initConferenceState may
     * replace it again with the persisted value.
     */
    protected String recordStoreLoc = "000003";
    View functionPanelLayout;
    View transparentLayout;
    LinearLayout functionContainerLayout;
    TextView functionTitleTv;
    Button backButton;
    ImageView qrCodeIv;
    View qrCodeLayout;
    ImageView leftArrowIv;
    ImageView rightArrowIv;
    ProgressBar previewProgress;
    TextView progressTv;
    /**
     * Pending picks in picture-swap mode, cleared by exitSwapMode.
     */
    protected List<SwapMemberViewInfo> swapInfos = new ArrayList<>();
    /**
     * The array length (4) is the page size for bench paging, the progress page count and the
     * default query window.
     */
    public MHMemberCommonView[] benchMemberViews = new MHMemberCommonView[4];
    // 预览区域4个成员背景
    ImageView[] benchDefaultBgs = new ImageView[4];
    /**
     * Member count used for paging. It starts as the group member count and becomes members minus
     * control members whenever the in-conference count changes.
     */
    int memberTotal;
    private String businessId;
    private String courseId;
    private String coverInfoJson;
    private String recordScreen;
    /**
     * Set for guide conferences. The first updateDirectorParticipants call then applies the GUIDE
     * layout instead of the queried order, and clears this flag.
     */
    private boolean firstInConf;
    /**
     * Makes startLiveStatePush send its push and schedule the timer at most once per activity.
     */
    private boolean timerScheduled;
    private NetworkStatusDialog networkDialog;
    /**
     * Bound by ButterKnife in onCreate and handed to the conference service as its default preview
     * window.
     */
    @BindView(cn.com.dormetra.phonecall.R.id.defaultPreviewWindow)
    SurfaceView defaultPreviewWindow;
    /**
     * Active scenario, or null. When it is set, getLayoutType and updateDirectorParticipants
     * follow it ahead of roleLayout and layoutType.
     */
    @Nullable
    private ConfScenario scenario;
    /**
     * Layout with a participant selection rule. It counts only while no scenario runs; see
     * isRoleLayoutActive.
     */
    @Nullable
    private ConfLayoutWithRole roleLayout;
    public ViewGroup layoutRootContainer;
    private String speakStyle;
    private CountTimerPopupWindow menuPopup;
    private CountTimerPopupWindow bgPopup;
    // 界面记录的录制、直播状态
    boolean recording;
    boolean living;

    protected boolean courseMode;

    /**
     * Each QR generation deletes this file before writing the new image to it.
     */
    private String liveQrCodePath = Constants.filesDirPath + "/qr_code_conf_live_director.png";
    private String groupQrCodePath = Constants.filesDirPath + "/qr_code_conf_group_shareid.png";

    protected String conferenceId;

    @Override
    public int getResID() {
        return R.layout.activity_conference_layout_director;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Intent extras are the first source of state. initConferenceState may replace them with
        // persisted values when this conference is the last one saved. The extra keys are read
        // exactly as spelled.
        conferenceId = intent.getStringExtra("conferenceId");
        businessId = intent.getStringExtra("bussinessID");
        courseId = intent.getStringExtra("courseID");
        isRecording = intent.getBooleanExtra("isRrecording", false);
        isLiving = intent.getBooleanExtra("isLiving", false);
        recordStoreLoc = intent.getStringExtra("recordStoreLoc");
        coverInfoJson = intent.getStringExtra("coverInfoJson");
        speakStyle = intent.getStringExtra("mSpeakStyle");
        // Example: a style of "CHAIRCONTROL" yields CONTROL_SPEAK, while null or "FREE" yields
        // FREE_SPEAK.
        speakMode = "CHAIRCONTROL".equals(speakStyle) ? SpeakMode.CONTROL_SPEAK : SpeakMode.FREE_SPEAK;
        recordScreen = intent.getStringExtra("recordScreen");
        // Registered before the checks below that can finish the activity. onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);

        // Both models are looked up by the conference id from the intent. The subclass supplies
        // the conference model.
        conferenceModel = getMHCommonConferenceModel(conferenceId);
        conferenceInfoModel = MHConferenceModelFactory.getInstance().getInfoModel(conferenceId);
        conference = conferenceInfoModel.getConference();
        if (conference == null) {
            WidgetUtil.showToast("会议实例异常");
            finish();
            return;
        }

        // Both watchers are detached with removeAll in onDestroy.
        conference.addConfWatcher(confWatcher);
        conference.addParticipantWatcher(participantWatcher);

        group = conference.getGroup();
        if (group == null) {
            WidgetUtil.showToast("根据groupid获取会议信息失败");
            finish();
            return;
        }

        memberTotal = group.getMemberCount();
        //如果是获取数据过程中退出程序，则直接finish该业务
        if (!conferenceModel.isConfValid()) {
            finish();
            return;
        }

        // Runs before the fragment is created. The auto-direct callback it may install reads
        // mainFragment only when it is invoked.
        initConferenceState();
        layoutInflater = LayoutInflater.from(getApplicationContext());

        initPreviewFragment();

        // When the saved director preference is on, the AUTO_DIRECT scenario starts at once, so
        // getLayoutType reports the scenario's role layout rather than layoutType.
        boolean previewSwitch = MHAppPreference.getInstance().directorLayoutDefaultState.get();
        if (previewSwitch) {
            switchToScenario(ConfScenario.AUTO_DIRECT);
        }
        // The subclass-provided restore util records the conference.
        RestoreConfCommonUtil restoreConfUtil = createRestoreUtil();
        restoreConfUtil.saveConference(conference);

        layoutRootContainer = (ViewGroup) findViewById(R.id.layoutRootContainer);
        functionPanelLayout = findViewById(R.id.function_panel_layout);
        transparentLayout = findViewById(R.id.transparent_layout);
        functionContainerLayout = (LinearLayout) findViewById(R.id.function_container_layout);
        functionTitleTv = (TextView) findViewById(R.id.function_title_tv);
        backButton = (Button) findViewById(R.id.back_tbn);

        // Bench views and their default backgrounds share indices 0..3; setupBenchMemberViews
        // toggles background i according to view i.
        benchMemberViews[0] = (MHMemberCommonView) findViewById(R.id.confMemberView1);
        benchMemberViews[1] = (MHMemberCommonView) findViewById(R.id.confMemberView2);
        benchMemberViews[2] = (MHMemberCommonView) findViewById(R.id.confMemberView3);
        benchMemberViews[3] = (MHMemberCommonView) findViewById(R.id.confMemberView4);

        benchDefaultBgs[0] = (ImageView) findViewById(R.id.confMemberDefaultBg1);
        benchDefaultBgs[1] = (ImageView) findViewById(R.id.confMemberDefaultBg2);
        benchDefaultBgs[2] = (ImageView) findViewById(R.id.confMemberDefaultBg3);
        benchDefaultBgs[3] = (ImageView) findViewById(R.id.confMemberDefaultBg4);

        qrCodeIv = (ImageView) findViewById(R.id.qr_code_iv);
        qrCodeLayout = findViewById(R.id.qr_code_layout);

        videoStatusIv = (ImageView) findViewById(R.id.ivConfVideoStatus);
        videoTimeLayout = (LinearLayout) findViewById(R.id.llConfVideoTime);
        videoTimeChronometer = (Chronometer) findViewById(R.id.tvConfVideoTime);

        leftArrowIv = (ImageView) findViewById(R.id.preview_area_left_arrow_iv);
        rightArrowIv = (ImageView) findViewById(R.id.preview_area_right_arrow_iv);

        //会议导播主持人功能区
        functionLayout = (LinearLayout) findViewById(R.id.function_layout);

        previewProgressLayout = findViewById(R.id.preview_area_Progress_layout);
        previewProgress = (ProgressBar) findViewById(R.id.preview_area_Progress);
        progressTv = (TextView) findViewById(R.id.progress_tv);
        // Hands the ButterKnife-bound SurfaceView to the conference service as its default preview
        // window.
        MHCore.getInstance().getConferenceService().setDefaultPreviewWindow(defaultPreviewWindow);

        // Audio-only conferences get video turned off in the model.
        muteIfAudioConf();

        // Assigned after a scenario may already have started. getLayoutType ignores this field
        // while that scenario runs.
        if (conference.isCourseConf()) {
            layoutType = IMHConference.LayoutType.PIP_2;
        } else {
            layoutType = IMHConference.LayoutType.PIP;
        }

        //注册网络状况变化的广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // The receiver reacts only to this custom action. It reads the current status from the
        // application, not from the intent.
        intentFilter.addAction("cn.com.dormetra.network.status");
        registerReceiver(networkReceiver, intentFilter);
    }


    /**
     * Does nothing when the model is null or the conference is not audio-only.
     */
    private void muteIfAudioConf() {
        if (conference.isAudioConf() && conferenceModel != null) {
            conferenceModel.setVideoEnabled(false);
        }
    }

    /**
     * Picks persisted state over intent state when the conference id matches the saved one;
     * otherwise it clears the saved state and saves the intent's. For guide conferences it also
     * prepares audio settings and starts the auto-direct monitor.
     */
    private void initConferenceState() {
        if (conference != null) {
            //当前会议的id和之前保存的id一致,取最后一次保存的会议状态.
            if (StringUtil.isEqual(conference.getId(), MHAppPreference.getInstance().lastConferenceConferenceId.get())) {
                // Booleans are persisted as "1"/"0" strings, so "1" reads as true and any other
                // value, null included, as false.
                businessId = MHAppPreference.getInstance().lastConferenceBusinessId.get();
                courseId = MHAppPreference.getInstance().lastConferenceCourseId.get();
                isRecording = StringUtil.isEqual("1", MHAppPreference.getInstance().lastConferenceIsRecording.get());
                isLiving = StringUtil.isEqual("1", MHAppPreference.getInstance().lastConferenceIsLiving.get());
                recordStoreLoc = MHAppPreference.getInstance().lastConferenceRecordStyle.get();
                coverInfoJson = MHAppPreference.getInstance().lastConferenceCoverInfoJson.get();
                speakStyle = MHAppPreference.getInstance().lastConferenceSpeakStyle.get();
                speakMode = "CHAIRCONTROL".equals(speakStyle) ? SpeakMode.CONTROL_SPEAK : SpeakMode.FREE_SPEAK;
                recordScreen = MHAppPreference.getInstance().lastConferenceRecordScreen.get();

            } else {
                //不是则 清除之前存储的状态
                createRestoreUtil().clear();
                //存储最新的状态
                createRestoreUtil().saveState(conference, isLiving ? "1" : "0", isRecording ? "1" : "0", recordStoreLoc, businessId, courseId, conferenceId, coverInfoJson, recordScreen, speakStyle, conference.isGuide());
            }
            //如果为向导模式会议,则重新设置回声方案.
            if (conference.isGuide() || MHAppPreference.getInstance().lastConferenceIsGuide.get()) {
                // Because this stores true, a later entry to this branch can come from the
                // preference alone, even when conference.isGuide() is false.
                MHAppPreference.getInstance().lastConferenceIsGuide.set(true);
                firstInConf = true;
                MxLog.debug("conference is guide set isFistInConf");
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) {
                    // Turns echo reference cleaning on and QoS adjustment off. resetLinphoneState
                    // reverses both in onDestroy.
                    lc.enableCleanEchoRef(true);
                    lc.enableQosAdjust(false);
                }
                // The monitor's pick is moved onto the main screen by the fragment. onDestroy
                // stops the monitor.
                AutoDirectManager.getInstance().startMonitor(conference, new AutoDirectManager.DirectExecutor() {
                    @Override
                    public void direct(IMHParticipant participant) {
                        mainFragment.bringToMainScreen(participant);
                    }
                });
            }
        }
    }

    /**
     * 实例化各种view的点击事件回调
     */
    protected void snapshotCallbacks() {
        // Must run after onCreate has looked up the views, because it dereferences the arrows, the
        // back button and the transparent layout.
        setupMemberClickListeners();
        leftArrowIv.setOnClickListener(arrowClickListener);
        rightArrowIv.setOnClickListener(arrowClickListener);
        backButton.setOnClickListener(backClickListener);
        transparentLayout.setOnClickListener(backClickListener);
    }

    /**
     * 为预览区和备选区的成员绑定点击事件
     */
    private void setupMemberClickListeners() {
        setupPreviewMemberListeners();

        setupBenchMemberViews();
    }

    /**
     * Returns without binding anything if the fragment or its main layout is missing. Otherwise it
     * binds a click (swap) and a long click (control menu) on each main-window view.
     */
    private void setupPreviewMemberListeners() {
        if (mainFragment == null) {
            return;
        }
        ConferenceMainLayout PreviewContainer = mainFragment.getMainLayout();
        if (PreviewContainer == null) {
            return;
        }

        // 图像交换
        final MHMemberCommonView[] memberViews = mainFragment.getMemberViews();
        // A single window has nothing to swap with, so the layout's buttons are made unclickable.
        if (memberViews.length == 1) {
            PreviewContainer.setButtonsClickable(false);
        }

        // 为主屏的成员绑定事件.
        for (int i = 0; i < memberViews.length; i++) {
            final MHMemberCommonView memberView = memberViews[i];
            if (memberView != null) {
                // The captured index is the window position sent with the click event.
                final int index = i;
                //交换操作.
                memberView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled views ignore clicks.
                        if (memberView.isEnabled()) {
                            MxLog.debug("onClickSeq----" + index);
                            memberView.postClickEvent(memberView, index);
                        }
                    }
                });

                // 这里是长按了弹框选项
                memberView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // In combine mode a long press only shows a toast. Otherwise the control
                        // menu opens for the view's participant, and returning true consumes the
                        // press so that no click follows it.
                        if (combineMode) {
                            WidgetUtil.showToast("当前处于组合布局模式下");
                        } else {
                            if (memberView.getParticipant() != null) {
                                showDirectorControlMenu(memberView.getParticipant());
                            }
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Appends count null placeholders. assignLayoutForParticipant fills the first null one it
     * finds.
     */
    protected void reserveSlots(int count) {
        for (int i = 0; i < count; i++) {
            benchParticipants.add(null);
        }
    }

    @NonNull
    private List<Long> getBenchContactIds() {
        List<Long> result = new ArrayList<>();
        for (IMHParticipant participant : benchParticipants) {
            if (participant != null) {
                result.add(participant.getContactId());
            }
        }
        return result;
    }

    private List<IMHParticipant> benchParticipants = new ArrayList<>();

    /**
     * Returns a layout to switch to, or null. Null input clears the slots and reserves one per
     * window (4 windows gives 4 nulls) and returns null. Otherwise the participant takes the first
     * null slot, and null is returned. With no free slot, a combine layout that is not full
     * returns its next layout from the matching util. A full one, or any other layout, shows the
     * "members full" toast and returns null.
     */
    protected IMHConference.LayoutType assignLayoutForParticipant(IMHParticipant participant) {
        if (participant == null) {
            //participant为空时初始化占位
            benchParticipants.clear();
            reserveSlots(getLayoutType().getWinCount());
        } else {
            // 为人员分配一个位置
            boolean assigned = false;
            for (int i = 0; i < benchParticipants.size(); i++) {
                if (benchParticipants.get(i) == null) {
                    benchParticipants.set(i, participant);
                    assigned = true;
                    break;
                }
            }
            if (assigned) {
                // has been assigned
                return null;
            } else {
                if (DirectorNxNLayoutUtil.getInstance().isCombineLayout(layoutType)) {
                    if (DirectorNxNLayoutUtil.getInstance().isFull(layoutType)) {
                        WidgetUtil.showToast("组合布局内成员已经填满");
                        return null;
                    } else {
                        return DirectorNxNLayoutUtil.getInstance().getNextLayout(layoutType);
                    }
                } else if (DirectorSourroundLayoutUtil.getInstance().isCombineLayout(layoutType)) {
                    if (DirectorSourroundLayoutUtil.getInstance().isFull(layoutType)) {
                        WidgetUtil.showToast("组合布局内成员已经填满");
                        return null;
                    } else {
                        return DirectorSourroundLayoutUtil.getInstance().getNextLayout(layoutType);
                    }
                } else {
                    WidgetUtil.showToast("组合布局内成员已经填满");
                    return null;
                }
            }
        }
        return null;
    }

    private void setupBenchMemberViews() {
        for (int i = 0; i < benchMemberViews.length; i++) {
            // Bench click indices continue after the main windows. With a 4-window layout, bench
            // views 0..3 post 4..7; a null layout type counts as 0 windows.
            int index = (getLayoutType() == null ? 0 : getLayoutType().getWinCount()) + i;

            final MHMemberCommonView memberView = benchMemberViews[i];
            // The default background shows whenever the slot has no participant or its view is
            // hidden.
            if (memberView != null && memberView.getParticipant() != null && memberView.getVisibility() == View.VISIBLE) {
                benchDefaultBgs[i].setVisibility(View.GONE);
            } else {
                benchDefaultBgs[i].setVisibility(View.VISIBLE);
            }
            memberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MxLog.debug("onClickSeq----" + index);

                    memberView.postClickEvent(memberView, index);
                }
            });

            memberView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (combineMode) {
                        WidgetUtil.showToast("当前处于组合布局模式下");
                    } else {
                        if (memberView.getParticipant() != null) {
                            showDirectorControlMenu(memberView.getParticipant());
                        }
                    }
                    return true;
                }
            });
        }
    }


    /**
     * 启动mx的PTZ调整服务
     *
     * @param selectedParticipant 被选中的参会者
     */
    public void startToMxPTZSetActivity(IMHParticipant selectedParticipant) {
        // If a scenario runs, it is stopped, and pendingPtzReturn records that onActivityResult
        // must restart AUTO_DIRECT.
        if (isScenarioActive()) {
            pendingPtzReturn = true;
            stopScenario();
        }

        startActivityForResult(new Intent(this, MxRemotePTZActivity.class).putExtra("contact_id", selectedParticipant.getContactId()), ADJUST_PREVIEW_POSITION_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADJUST_PREVIEW_POSITION_REQUEST_CODE) {
            // Restarts only if this launch stopped a scenario and none has started since. The
            // result code and the returned data are not read.
            if (!isScenarioActive() && pendingPtzReturn) {
                switchToScenario(ConfScenario.AUTO_DIRECT);
            }

            previewAdjusted = true;
            pendingPtzReturn = false;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mainFragment != null) {
            mainFragment.onHide();
            // Cleared so that the next reloadFirstPage can auto-split again until the user sets a
            // layout.
            userSet = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if onCreate returned before registering, so the failure is
        // logged instead.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            MxLog.error(null, e);
        }

        EventBus.getDefault().unregister(this);
        stopScenario();

        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }

        dismissPopups();
        confWatcher.removeAll();
        participantWatcher.removeAll();

        if (conferenceInfoModel != null) {
            // chairmanEnded is set by the conference-end event. The exit is then logged as a
            // removal by the chairman, named when known; otherwise it is logged as leaving because
            // the screen changed.
            if (chairmanEnded) {
                String logTip = "被会议主席请离";
                if (conference != null && conference.getChairman() != null) {
                    logTip = String.format("被主席请离会议(%s)", conference.getChairman().getName());
                }
                conferenceModel.exitConf(null, logTip);
            } else {
                conferenceModel.exitConf(null, "由于界面切换而退出会议");
            }

            // need unbind
            conferenceInfoModel.clearParticipants();
            conferenceModel.release();
        }

        // Removes the pending hideProgressTask and any other callbacks still queued on the
        // progress handler.
        getProgressHandler().removeCallbacksAndMessages(null);
        AutoDirectManager.getInstance().stopMonitor();
        resetLinphoneState();
    }

    /**
     * Echo reference cleaning always goes off, while QoS adjustment follows the saved QoS switch.
     */
    private void resetLinphoneState() {
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            lc.enableCleanEchoRef(false);
            if (MHAppPreference.getInstance().qosSwitch.get()) {
                lc.enableQosAdjust(true);
            } else {
                lc.enableQosAdjust(false);
            }
        }
    }

    void initPreviewFragment() {
        // The subclass creates the fragment, which is then added under the preview container with
        // a fixed tag.
        mainFragment = createMainFragment();
        addFragment(R.id.layoutPreviewContainer, mainFragment, false, "layoutPreviewContainer");
    }

    /**
     * 显示导播主持人控制浮层菜单
     */
    private void showDirectorControlMenu(@NonNull IMHParticipant participant) {
        // Finds the visible main-window view whose participant has the same member id, and anchors
        // the menu to it.
        MHMemberCommonView[] memberViews = mainFragment.getMemberViews();
        if (memberViews.length <= 0) {
            return;
        }
        for (MHMemberCommonView memberView : memberViews) {
            if (memberView != null
                    && memberView.getParticipant() != null
                    && memberView.getVisibility() == View.VISIBLE
                    && memberView.getParticipant().getMemberId() == participant.getMemberId()) {//找到具体触摸的view.

                View layout = layoutInflater.inflate(R.layout.mx_conf_member_director_control_menu, null);
                int width = DensityUtil.dp2px(305);
                int height = DensityUtil.dp2px(160);
                // The popup size is fixed in dp and converted to pixels. The background drawable
                // is needed for outside touches to dismiss it.
                menuPopup = new CountTimerPopupWindow(layout, width, height, true, 5);
                menuPopup.setBackgroundDrawable(new ColorDrawable(0));// 必须设置，否则无法自动消失
                menuPopup.setFocusable(true);
                menuPopup.setOutsideTouchable(true);
                int[] location = new int[2];
                memberView.getLocationOnScreen(location);
                // The menu sits to the left of the view. If that would cross the left edge, it
                // starts at the view's x with the right-pointing background. Example: a view at
                // x=200 with a 400 px-wide menu gives -200, so x=200 is used.
                int absX = location[0] - width;
                if (absX < 0) {
                    absX = location[0];
                    layout.setBackgroundResource(R.drawable.direct_conf_control_layout_right_bg);
                }

                // Centred vertically on the view. Example: a view at y=100 that is 400 px high,
                // with a 320 px menu, gives 100 + (400-320)/2 = 140.
                int absY = location[1] + (memberView.getHeight() - height) / 2;
                menuPopup.showAtLocation(memberView, Gravity.NO_GRAVITY, absX, absY);

                bindMemberMenuItems(memberView, layout, participant);
            }
        }
    }

    /**
     * Lays a highlight popup exactly over the visible view showing this participant, sized to that
     * view.
     */
    protected void showSearchMemberBg(@NonNull IMHParticipant participant) {
        MHMemberCommonView[] memberViews = mainFragment.getMemberViews();
        if (memberViews.length <= 0) {
            return;
        }
        for (MHMemberCommonView memberView : memberViews) {
            if (memberView != null
                    && memberView.getParticipant() != null
                    && memberView.getVisibility() == View.VISIBLE
                    && memberView.getParticipant().getMemberId() == participant.getMemberId()) {
                View layout = layoutInflater.inflate(R.layout.mx_search_member_bg_for_director, null);

                int width = memberView.getWidth();
                int height = memberView.getHeight();
                bgPopup = new CountTimerPopupWindow(layout, width, height, true, 3);
                bgPopup.setBackgroundDrawable(new ColorDrawable(0));
                bgPopup.setFocusable(true);
                bgPopup.setOutsideTouchable(true);

                int[] location = new int[2];
                memberView.getLocationOnScreen(location);
                bgPopup.showAtLocation(memberView, Gravity.NO_GRAVITY, location[0], location[1]);
            }
        }
    }

    /**
     * 绑定会议成员操作菜单
     */
    private void bindMemberMenuItems(MHMemberCommonView memberView, @NonNull View layout, @NonNull IMHParticipant participant) {
        // 禁言、允许发言
        if (speakMode != SpeakMode.DIRECTOR_AREA_SPEAK) {
            // Items are bound in menu order, and each binder sets its own visibility. The mute
            // item is skipped entirely in DIRECTOR_AREA_SPEAK mode.
            bindAllowSpeakItem(layout, participant);
        }
        // 拨号、挂断
        bindCallItem(layout, participant);

        // 点名
        if (!courseMode && MHAppPreference.getInstance().showCallSpeakerButton.get()) {
            bindAttendanceItem(layout, participant);
        }

        // 前置显示
        bindPriorityItem(layout, participant);

        // 调整摄像头
        bindZoomInItem(layout, participant);

        // 单画面
        bindSingleDirectorItem(layout, participant);

        // 视频2恢复
        bindHdmiOut2Item(memberView, layout, participant);
    }

    /**
     * 禁言、允许发言
     */
    private void bindAllowSpeakItem(@NonNull View layout, @NonNull final IMHParticipant participant) {
        View allowSpeakLayout = layout.findViewById(R.id.allow_speak_layout);
        TextView allowSpeakTv = (TextView) layout.findViewById(R.id.allow_speak_tv);
        ImageView allowSpeakIv = (ImageView) layout.findViewById(R.id.allow_speak_iv);
        // The icon and label reflect the mute state at the time the menu was built.
        allowSpeakIv.setSelected(participant.isMute());
        allowSpeakTv.setText(participant.isMute() ? "允许发言" : "禁止发言");
        // Hidden for participants who are not in the conference.
        allowSpeakLayout.setVisibility(participant.isInConf() ? View.VISIBLE : View.GONE);
        allowSpeakLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu closes first, so each early return below still dismisses it.
                dismissPopups();
                //正在取主持人发言权限
                if (conference.getMyself().isAppliedFloor()) return;
                IMHParticipant chairman = conference.getChairman();
                boolean chairmanInConf = chairman != null && chairman.isInConf();
                // In chair-control mode, a member who is not chairman cannot change mutes while
                // the chairman is in the conference.
                if (conference.isChairControl()
                        && !conference.imChairman()
                        && chairmanInConf) {
                    WidgetUtil.showToast(StringResourceUtil.getInstance()
                            .getGroupString(R.string.mx_conference_chairman_in_conf, group));
                    return;
                }

                // 取消禁言时检查当前成员的人数是否达到上限
                if (participant.isMute()
                        && conference.getUnmutedMembersCopy().size() >= 6) {
                    WidgetUtil.showToast("当前发言成员数已经是最大允许数6个，操作失败！！！");
                    return;
                }
                // Toggles the mute. Unmuting is refused once 6 members are unmuted: with 6 already
                // unmuted, a 7th request only shows the toast.
                conferenceModel.muteParticipant(participant, !participant.isMute());
            }
        });
    }

    /**
     * 拨号、挂断
     */
    private void bindCallItem(@NonNull View layout, @NonNull final IMHParticipant participant) {
        View callLayout = layout.findViewById(R.id.call_layout);
        TextView callTv = (TextView) layout.findViewById(R.id.call_tv);
        ImageView callIv = (ImageView) layout.findViewById(R.id.call_iv);
        callIv.setSelected(participant.isInConf());
        callTv.setText(participant.isInConf() ? "挂  断" : "呼  叫");
        // 自己或主持人
        if (StringUtil.isEqual(participant.getUserId(), ContactUtil.getMyIdString()) || conference.isChairman(participant)) {
            callLayout.setVisibility(View.GONE);
        }

        // A participant in the conference is removed, anyone else is called, and the menu closes
        // either way.
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (participant.isInConf()) {
                    conferenceModel.removeParticipant(participant);
                } else {
                    conferenceModel.callParticipant(participant);
                }
                dismissPopups();
            }
        });
    }

    /**
     * 点名、取消点名
     */
    private void bindAttendanceItem(@NonNull View layout, @NonNull final IMHParticipant participant) {
        View attendanceLayout = layout.findViewById(R.id.attendence_layout);
        TextView attendanceTv = (TextView) layout.findViewById(R.id.attendence_tv);
        //在会则显示,不在会则隐藏
        attendanceLayout.setVisibility(participant.isInConf() ? View.VISIBLE : View.GONE);
        // Unmuted members show the cancel label, and muted ones the roll-call label.
        attendanceTv.setText(!participant.isMute() ? "取消点名" : "点名发言");
        attendanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopups();
                // Uses the same limit of 6 unmuted members as the mute item.
                if (participant.isMute() && conference.getUnmutedMembersCopy().size() >= 6) {
                    WidgetUtil.showToast("当前发言成员数已经是最大允许数6个，操作失败！！！");
                    return;
                }
                if (participant.isMute()) {// 如果是点名发言则把所点发言人放到第一个画面
                    List<IMHParticipant> list = new ArrayList<>();
                    list.add(participant);
                    layoutTileParticipants(list);
                }
                // The mute toggle is sent after the layout switch in both directions.
                conferenceModel.muteParticipant(participant, !participant.isMute());

            }
        });
    }

    /**
     * 前置显示、取消前置
     */
    private void bindPriorityItem(@NonNull View layout, @NonNull final IMHParticipant participant) {
        // The lock state is taken when the menu is built, and the click toggles from that
        // snapshot.
        final boolean isPriority = conferenceInfoModel.isParticipantLocked(participant);
        ImageView imageView = (ImageView) layout.findViewById(R.id.priority_member_iv);
        TextView priorityMemberTv = (TextView) layout.findViewById(R.id.priority_member_tv);
        imageView.setSelected(isPriority);
        priorityMemberTv.setText(isPriority ? "取消前置" : "前置显示");

        layout.findViewById(R.id.priority_member_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPriority) {
                    conferenceInfoModel.tryLockParticipant(participant, false);
                } else {
                    // 只能前置4个人
                    if (conferenceInfoModel.getParticipantIds().length >= 4) {
                        // The limit counts every priority id. With 4 locked, a fifth request is
                        // refused and the menu is closed.
                        WidgetUtil.showToast("最大前置个数不能超过4");
                        dismissPopups();
                        return;
                    }
                    conferenceInfoModel.tryLockParticipant(participant, true);
                }
                dismissPopups();
            }
        });
    }

    /**
     * 调整摄像头
     */
    private void bindZoomInItem(@NonNull View layout, @NonNull final IMHParticipant participant) {
        // Camera adjustment is never offered for the local participant.
        boolean same = participant.isMyself();
        if (same) {
            layout.findViewById(R.id.zoom_in_layout).setVisibility(View.GONE);
            return;
        }
        // Shown only when this device's user is the chairman and the participant is in the
        // conference.
        boolean ownControlTerminal = conference.getChairman() != null && StringUtil.isEqual(conference.getMyself().getUserId(), conference.getChairman().getUserId());
        layout.findViewById(R.id.zoom_in_layout).setVisibility(ownControlTerminal && participant.isInConf() ? View.VISIBLE : View.GONE);

        layout.findViewById(R.id.zoom_in_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startToMxPTZSetActivity(participant);
                dismissPopups();
            }
        });
    }

    /**
     * 单画面
     */
    private void bindSingleDirectorItem(@NonNull View layout, @NonNull final IMHParticipant participant) {
        // Offered only in course conferences. It switches to TILE_1 showing just this participant.
        if (!conference.isCourseConf()) {
            layout.findViewById(R.id.single_director_layout).setVisibility(View.GONE);
            return;
        }
        layout.findViewById(R.id.single_director_layout).setVisibility(participant.isInConf() ? View.VISIBLE : View.GONE);
        layout.findViewById(R.id.single_director_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<IMHParticipant> list = new ArrayList<>();
                list.add(participant);
                layoutTileParticipants(list);
                dismissPopups();
            }
        });
    }

    /**
     * 视频2显示、视频2恢复
     * 只有在会且不是当前视频2共享源的成员可以设置视频2
     */
    private void bindHdmiOut2Item(MHMemberCommonView memberView, @NonNull View layout, @NonNull final IMHParticipant participant) {
        // Whether the participant is the current HDMI2 source for the stream level this view shows
        // (PPT or not).
        boolean inVideo2 = conference.isCurrentHdmi2(participant, memberView.getLevel() == MHStreamDescription.LevelEnum.PPT);

        final IMHParticipant self = conferenceInfoModel.getSelfParticipant();
        boolean selfInVideo2 = self == conference.getPptShower();
        boolean needPpt = memberView.getLevel() == MHStreamDescription.LevelEnum.PPT;
        // True when the participant is the local user, already in video 2, and the view's PPT
        // level matches whether the local user is the PPT shower. The item is hidden in that case.
        boolean isItem = inVideo2 && self == participant && needPpt == selfInVideo2;
        // Shown only on devices with a second HDMI output, for participants in the conference.
        if (MHAppRuntimeInfo.getCurrentDevice().hasHdmi2Output() &&
                participant.isInConf() && !isItem) {
            //成员在会 并且当前成员不是共享源,并且类型相同
            layout.findViewById(R.id.hdmi_out2_layout).setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.hdmi_out2_layout).setVisibility(View.GONE);
            return;
        }
        if (inVideo2) {
            ((TextView) layout.findViewById(R.id.hdmi_out2_tv)).setText("视频2恢复");
            ((ImageView) layout.findViewById(R.id.hdmi_out2_iv)).setImageState(new int[]{android.R.attr.state_checked}, true);
        } else {
            ((TextView) layout.findViewById(R.id.hdmi_out2_tv)).setText("视频2显示");
            ((ImageView) layout.findViewById(R.id.hdmi_out2_iv)).setImageState(new int[]{}, true);
        }


        layout.findViewById(R.id.hdmi_out2_layout).setVisibility(participant.isInConf() ? View.VISIBLE : View.GONE);
        layout.findViewById(R.id.hdmi_out2_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inVideo2) {
                    // Both branches mark the layout as user-changed. Restoring locks the local
                    // participant (as PPT when it is the shower), and showing locks this
                    // participant at the view's level. The menu stays open after the click.
                    conference.setUserChangeLayout(true);
                    conferenceInfoModel.setParticipantLocked(self, self == conference.getPptShower());
                } else {
                    conference.setUserChangeLayout(true);
                    conferenceInfoModel.setParticipantLocked(participant, memberView.getLevel() == MHStreamDescription.LevelEnum.PPT);
                }
            }
        });

    }

    /**
     * Dismisses each popup that is showing and cancels its timer. Popups that were never created
     * are skipped.
     */
    private void dismissPopups() {
        if (menuPopup != null) {
            if (menuPopup.isShowing()) {
                menuPopup.dismiss();
            }
            menuPopup.cancelTimer();
        }
        if (bgPopup != null) {
            if (bgPopup.isShowing()) {
                bgPopup.dismiss();
            }
            bgPopup.cancelTimer();
        }
    }

    @Subscribe
    public void onMessageEvent(MHConferenceModel.MessageEventUnMuteParticipantFailure event) {
        // A failed unmute re-runs the refresh hooks so the view falls back to the actual state.
        if (conference == null || event == null) return;
        refreshMembers(conference.getMemberByUserId(event.getContactId()));
    }

    /************************* 场景和布局管理 ***************************************************/
    void switchToScenario(@NonNull ConfScenario scenario) {
        // Clears the participant order and stops the old scenario before starting the new one, so
        // onLayoutChanged from the old one is ignored afterwards.
        MxLog.info(scenario);
        directorParticipants.clear();
        stopScenario();

        this.scenario = scenario;
        startScenario();
    }

    protected boolean isScenarioActive() {
        return scenario != null;
    }

    /**
     * Marks the change as user-set, stops any scenario, so that isRoleLayoutActive becomes true,
     * and defers the refresh through scheduleRefresh.
     */
    protected void switchToLayoutRole(@NonNull ConfLayoutWithRole layout) {
        MxLog.info(layout);
        userSet = true;
        directorParticipants.clear();

        stopScenario();
        roleLayout = layout;
        scheduleRefresh();
    }

    boolean isRoleLayoutActive() {
        return !isScenarioActive() && roleLayout != null;
    }

    boolean isGuideUserSet() {
        return userSet && conference.isGuide();
    }

    /**
     * With restore true, the layout-active and auto-refresh state is left as it is and, in combine
     * mode, so are the bench slots.
     */
    protected void switchLayoutType(@NonNull IMHConference.LayoutType layoutType, boolean restore) {
        MxLog.info(layoutType);
        userSet = true;
        directorParticipants.clear();

        stopScenario();
        roleLayout = null;
        this.layoutType = layoutType;
        if (!restore) {
            resetLayoutState();
        }

        // In combine mode, paging restarts at page 0 and the bench is filled by
        // queryParticipantsRange instead of a full reload.
        if (combineMode) {
            pageIndex = 0;
            if (!restore) {
                assignLayoutForParticipant(null);
            }
            queryParticipantsRange(-1, -1);
            return;
        }
        scheduleRefresh();
    }

    boolean isNormalLayout() {
        return !isScenarioActive() && !isRoleLayoutActive();
    }

    private void startScenario() {
        MxLog.info(scenario);
        if (scenario != null) {
            scenario.start(conference, this);
        }
    }

    protected void stopScenario() {
        MxLog.info(scenario);
        if (scenario != null) {
            scenario.stop();
            scenario = null;
        }
    }

    /**
     * Without a scenario, this behaves like switchToLayoutRole. With one, the role layout is
     * recorded and the scenario switches at the given phase, and the scenario keeps precedence in
     * getLayoutType.
     */
    void switchToLayoutAt(final ConfLayoutWithRole layout, final int phase) {
        resetLayoutState();
        if (scenario == null) {
            switchToLayoutRole(layout);
        } else {
            roleLayout = layout;
            scenario.switchLayout(layout, phase);
        }
    }

    @Override
    public void onLayoutChanged(@NotNull ConfScenario currScenario) {
        // Callbacks from a scenario that has since been replaced or stopped are ignored.
        if (currScenario != scenario) {
            return;
        }

        scheduleRefresh();
    }

    protected void resetMemberState() {
        // Leaves combine mode and drops all bench slots, so the next combine switch must reserve
        // them again.
        combineMode = false;
        pendingReset = false;
        benchParticipants.clear();
    }

    protected void refreshMembers(@Nullable IMHParticipant provided) {
        // Calls both hooks directly, in this order, without going through scheduleRefresh.
        onParticipantsChanged();
        onLayoutRefreshed();
    }

    /**
     * Hook for subclasses. It runs on member changes, on re-entry events, and from the polling
     * timer when the displayed set or layout changed.
     */
    protected synchronized void onParticipantsChanged() {
    }

    /**
     * Hook for subclasses. It also runs one second after each updateDirectorParticipants.
     */
    protected void onLayoutRefreshed() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventConferenceEnd event) {
        if (event.getConferenceId().equals(conference.getId())) {
            // Read in onDestroy, so the exit is logged as a removal by the chairman.
            chairmanEnded = true;
            finish();
        }
    }


    /**
     * -1 means not yet known. It is filled from requestMySelfInfo on the first HDMI event.
     */
    private int myMemberId = -1;
    private boolean hdmiOn = true;
    /**
     * Created here, scheduled once by startLiveStatePush, and cancelled and nulled in onDestroy.
     */
    private Timer pollTimer = new Timer();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.EventHdmiChange event) {
        if (event == null) return;
        MxLog.debug("EventHdmiChange----------event.state=" + event.state + " mMyMemberID=" + myMemberId);
        // Without a member id, the event is applied only after the id has been fetched.
        if (myMemberId == -1) {
            fetchMemberIdThenApply(3, event);
        } else {
            applyHdmiChange(event);
        }
    }

    private void fetchMemberIdThenApply(final int remainCount, final MHConferenceModel.EventHdmiChange event) {
        MHCore.getInstance().getConferenceService().requestMySelfInfo(conferenceId, 2, new HttpCallback1<RequestGetMyInfo.SuccessRsp>() {
            @Override
            protected void onSuccess(@Nullable RequestGetMyInfo.SuccessRsp result) {
                if (result != null) {
                    // The response is turned into a JSON tree to read "mid". A missing value gives
                    // -1, and the event is then dropped.
                    JsonObject jsonObject = MHConstants.gson.toJsonTree(result).getAsJsonObject();
                    myMemberId = GsonUtil.getInt(jsonObject, "mid", -1);
                    if (myMemberId != -1) {
                        applyHdmiChange(event);
                    }
                }
            }

            @Override
            protected void onFailure(int errorcode) {
                super.onFailure(errorcode);
                // Starting from 3, failures retry with 2, 1, 0 and -1 and then stop. That makes at
                // most five requests for one event.
                if (remainCount < 0) {
                    // 超出最大重试次数
                    return;
                }
                fetchMemberIdThenApply(remainCount - 1, event);
            }
        });
    }

    private void applyHdmiChange(MHConferenceModel.EventHdmiChange event) {
        MHCore core = MHCore.getInstance();
        IMHConferenceService conferenceService = core.getConferenceService();
        if (conference == null) return;
        // State 0 marks HDMI off and state 1 marks it on; both report this member as CONTROL, and
        // only state 1 also turns course mode off in the model.
        if (event.state == 0) {
            hdmiOn = false;
            // The conference id is sent as a string. Each state reports this member as CONTROL.
            conferenceService.updateMbrType(conference.getId() + "", myMemberId, "CONTROL", null);
            LinphoneCoreImpl lcImpl = (LinphoneCoreImpl) LinphoneManager.getLc();
        } else if (event.state == 1) {
            hdmiOn = true;
            conferenceService.updateMbrType(conference.getId() + "", myMemberId, "CONTROL", null);
            conferenceModel.setCourseMode(false);
        }
    }

    /**
     * 当前预览区页码
     */
    private int pageIndex = 0;

    private boolean isLastPage() {
        // Example: 10 members with 3 displayed leaves 7. Page 0 covers 4 (not last), and page 1
        // covers 8 ≥ 7 (last).
        int maxCount = (pageIndex + 1) * benchMemberViews.length;
        return maxCount >= memberTotal - getDisplayedContactIds().size();
    }

    private boolean isFirstPage() {
        return pageIndex == 0;
    }

    /**
     * 查询某个范围的会议参与者
     */
    protected void queryParticipantsRange(int startIndex, int endIndex) {
        // Fetches one bench page and merges it after the current participants. If either index is
        // -1, the range comes from pageIndex; otherwise the given range is used.
        MxLog.info(scenario, roleLayout, this.layoutType);
        IMHConference.LayoutType layoutType = getLayoutType();
        int passedSize = benchMemberViews.length;

        int fetchStart;
        int fetchEnd;
        if (startIndex == -1 || endIndex == -1) {
            // Example: pageIndex 2 with four bench views requests 8 to 12.
            fetchStart = pageIndex * passedSize;
            fetchEnd = pageIndex * passedSize + passedSize;
        } else {
            fetchStart = startIndex;
            fetchEnd = endIndex;
        }

        List<Long> exists;
        if (combineMode) {
            // Contacts already shown are excluded from the query: bench slots in combine mode,
            // otherwise the fragment's displayed participants.
            exists = getBenchContactIds();
        } else {
            exists = getDisplayedContactIds();
        }
        //优先显示的时候还需要把优先显示去掉
        if (conferenceInfoModel.getParticipantIds().length > 0) {
            List<Long> longList = SundryUtil.toLongList(conferenceInfoModel.getParticipantIds());
            // Both helpers return new lists, so appending the priority ids leaves the fragment's
            // state untouched.
            exists.addAll(longList);
        }
        IMHConferenceService service = MHCore.getInstance().getConferenceService();
        service.queryParticipants(conference, fetchStart, fetchEnd, null, null, exists, false, new MHOperationCallback<IMHConferenceService.QueryParticipantsResult, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable IMHConferenceService.QueryParticipantsResult result) {
                if (result == null) {
                    onFailure(-3, null);
                    return;
                }

                // layoutType was captured before the request, so a result that arrives after a
                // layout switch is dropped.
                if (layoutType != getLayoutType()) {
                    // 顶层layout发生切换时，丢弃此次回调
                    return;
                }
                if (result.participants != null) {
                    // The current bench or displayed participants go in front, so
                    // updateDirectorParticipants keeps them ahead of the new page.
                    result.participants.addAll(0, combineMode ? benchParticipants : mainFragment.getDisplayedParticipants());
                }

                // Passing true keeps main-window speakers that are still present in the merged
                // list.
                updateDirectorParticipants(result.participants, true);
            }

            @Override
            public void onFailure(int errorcode, @Nullable Types.Ignored extra) {
                MxLog.error(errorcode);
            }
        });
    }

    /**
     * 处理参会成员进度条显示
     */
    private void updatePageProgress() {
        // Ceiling division of the remaining member count by 4. If no members remain, there is no
        // page to show.
        int pageCount = 0;
        // Example: 10 members with 3 displayed leaves 7. 7 % 4 = 3, so 7 / 4 + 1 = 2 pages.
        if ((memberTotal - getDisplayedContactIds().size()) % benchMemberViews.length == 0) {
            pageCount = (memberTotal - getDisplayedContactIds().size()) / benchMemberViews.length;
        } else {
            pageCount = (memberTotal - getDisplayedContactIds().size()) / benchMemberViews.length + 1;
        }
        if (pageCount == 0) {
            return;
        }
        String progressMsg = (pageIndex + 1) + "/" + pageCount;
        // Example: page index 0 of 2 shows "1/2" and a progress of 50.
        previewProgress.setProgress((pageIndex + 1) * 100 / pageCount);
        progressTv.setText(progressMsg);
        previewProgressLayout.setVisibility(View.VISIBLE);
        // The hide task is re-posted each time, so quick paging keeps the bar visible until 2 s
        // after the last page change.
        getProgressHandler().removeCallbacks(hideProgressTask);
        getProgressHandler().postDelayed(hideProgressTask, 2000L);
    }

    @NonNull
    protected List<Long> getDisplayedContactIds() {
        List<IMHParticipant> displayedParticipants = mainFragment.getDisplayedParticipants();

        List<Long> contactIds = new ArrayList<>();
        // Builds a new list of contact ids from the displayed participants, skipping empty (null)
        // windows.
        for (IMHParticipant participant : displayedParticipants) {
            if (participant != null) {
                contactIds.add(participant.getContactId());
            }
        }
        return contactIds;
    }

    private View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both arrows, told apart by view id.
            if (v.getId() == R.id.preview_area_left_arrow_iv) {
                goToPreviousPage();
            } else if (v.getId() == R.id.preview_area_right_arrow_iv) {
                goToNextPage();
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back_tbn) {
                // Both the back button and a tap on the transparent overlay hide the function
                // panel and the overlay.
                functionPanelLayout.setVisibility(View.GONE);
                transparentLayout.setVisibility(View.GONE);
            } else if (id == R.id.transparent_layout) {
                functionPanelLayout.setVisibility(View.GONE);
                transparentLayout.setVisibility(View.GONE);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SlideViewGroup.DirectorSlideLeftMessage event) {
        //左滑到下一页
        if (event == null) return;
        MxLog.debug("导播区向左滑动事件");
        // A left swipe shows the next page and a right swipe the previous one, matching the
        // arrows.
        goToNextPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SlideViewGroup.DirectorSlideRightMessage event) {
        if (event == null) return;
        MxLog.debug("导播区向右滑动事件");
        goToPreviousPage();
    }

    private void goToPreviousPage() {
        if (isFirstPage()) {
            WidgetUtil.showToast("当前已经是第一页");
            return;
        }
        // With priority ids present, the range is shifted back by the priority members that are
        // not already shown, because those members are pulled out of the normal paging order.
        pageIndex--;
        if (conferenceInfoModel.getParticipantIds().length > 0) {
            if (pageIndex == 0) {
                // Example: 3 priority ids with 1 shown gives an offset of 2. Page 0 then queries 0
                // to 2, since -2 is clamped to 0.
                int startIndex = 0 - (conferenceInfoModel.getParticipantIds().length - getSelectedBenchParticipants().size());
                if (startIndex < 0) {
                    startIndex = 0;
                }
                int endIndex = 4 - (conferenceInfoModel.getParticipantIds().length - getSelectedBenchParticipants().size());
                // The offset equals 4 here: priority members fill the whole first page, so the
                // current list is reused without a query.
                if (endIndex == 0) {
                    updateDirectorParticipants(combineMode ? benchParticipants : mainFragment.getDisplayedParticipants(), true);
                    return;
                }
                queryParticipantsRange(startIndex, endIndex);
            } else {
                // Example: offset 2 on page 1 queries 2 to 6.
                int startIndex = pageIndex * benchMemberViews.length - (conferenceInfoModel.getParticipantIds().length - getSelectedBenchParticipants().size());
                int endIndex = startIndex + benchMemberViews.length;
                queryParticipantsRange(startIndex, endIndex);
            }
        } else {
            queryParticipantsRange(-1, -1);
        }
        // The progress bar changes at once, before the query returns.
        updatePageProgress();
    }

    private void goToNextPage() {
        if (isLastPage()) {
            WidgetUtil.showToast("已经翻到最后一页");
            return;
        }
        pageIndex++;
        if (conferenceInfoModel.getParticipantIds().length > 0) {
            // Same offset as going back. Example: 3 priority ids with 1 shown, moving to page 1,
            // queries 4 - 2 = 2 up to 6.
            int startIndex = pageIndex * benchMemberViews.length - (conferenceInfoModel.getParticipantIds().length - getSelectedBenchParticipants().size());
            int endIndex = startIndex + benchMemberViews.length;
            queryParticipantsRange(startIndex, endIndex);
        } else {
            queryParticipantsRange(-1, -1);
        }
        updatePageProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceService.ReenterConferInfo event) {
        if (event == null) return;
        MxLog.debug("某个与会成员异常离会重新入会事件");
        conference.getMemberByMemberId(event.memberId);
        // A member re-entering triggers both hooks directly.
        onParticipantsChanged();
        onLayoutRefreshed();
    }

    @NonNull
    public IMHConference.LayoutType getLayoutType() {
        // The scenario's current role wins, then the role layout, then the plain layoutType.
        if (scenario != null) {
            return scenario.getCurrentRole().getLayoutType();
        }
        if (roleLayout != null) {
            return roleLayout.getLayoutType();
        }
        return layoutType;
    }

    @Override
    public void startPolling(IMHConference.PollType type, List<Long> contactIds, boolean showCount) {
        // Polling is not supported here; the call is only logged.
        MxLog.error("error?");
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean onReceivedControlledLayout() {
        return false;
    }

    void onControlModeChanged() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                // Back or Escape first closes a visible QR panel and consumes the key. F1, or
                // Back/Escape with no panel, opens the end-or-leave dialog. Other keys go to the
                // base class.
                if (qrCodeLayout.getVisibility() == View.VISIBLE) {
                    qrCodeLayout.setVisibility(View.GONE);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_F1:
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        // The text depends on course mode; the check below changes it for a participant terminal.
        String message = courseMode ? "您想下课吗？" : "您想结束会议吗？";
        // A participant terminal that is not the chairman (or finds no chairman) leaves the
        // conference instead of ending it.
        if (MHConstants.isApp() && MHAppRuntimeInfo.isParticipantTerminal() && (conference.getChairman() == null || conference.getChairman().getMemberId() != conference.getMyself().getMemberId())) {
            message = "您想离开会议吗？";
        }

        DialogUtil.showConfirmDialog(LayoutDirectorBaseActivity.this, null, message, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (conferenceModel != null) {
                    // The chairman ends the conference for everyone, and anyone else only leaves.
                    // The activity finishes in both cases.
                    if (!conference.imChairman()) {
                        conferenceModel.exitConf(null, "主动离会");
                    } else {
                        conferenceModel.endConf(getProgressHandler(), null, "本端挂断");
                    }
                }
                finish();
            }
        });

        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventMemberCountOfInConfChanged event) {
        MxLog.debug("countOfInConfChanged-----mIsUserSet=" + userSet + " mIsFrameCombinaModel=" + combineMode);
        // Control members are left out of the paging count.
        memberTotal = conference.getMemberCount() - conference.getMemberCountOfControlTotal();
        scheduleRefresh();
    }

    void onLiveStateWebChanged() {
    }


    /************************* Conference Model Watcher ****************************************/
    private MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent_MEMBERS_SET(@NonNull IMHConference conf, @NonNull MHWatch4Conf.MEMBERS_SET.Added event) {
            // A newly added member triggers the same refresh as other member changes.
            refreshMembers(event.item);
        }

        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.CONFERENCE_LIVE_STATE_WEB event) {
            onLiveStateWebChanged();
        }

        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.CONTROL_MODE event) {
            // Control-mode changes after the conference has ended are ignored.
            if (conf.isEnded()) {
                return;
            }
            onControlModeChanged();
        }
    };

    @Override
    public void refreshOnlineNumber() {
    }

    /************************* Participants Model Watcher ****************************************/
    private MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher() {

        @Override
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.HIDING_CONTROLLER event) {
            // Only changes to the local participant cause a deferred refresh.
            if (participant.isMyself()) {
                scheduleRefresh();
            }
        }

        @Override
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.OBSERVED_TYPE event) {
            if (participant.isMyself()) {
                scheduleRefresh();
            }
        }

        @Override
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.IN_CONF event) {
            super.onEvent(participant, event);
            // Refreshes the hooks and then, when a member joins, syncs the recording and live
            // state to the main classroom.
            refreshMembers(participant);
            pushMainClassState(participant);
        }
    };

    /**
     * Sends the state only when the participant has just joined, the group exists and the
     * participant's contact id is the group's main class id. Each failed check is logged and the
     * method returns.
     */
    private synchronized void pushMainClassState(IMHParticipant participant) {
        if (participant != null && conference != null) {
            if (!participant.isInConf()) {//如果是退会，不触发
                MxLog.debug("participant is no in conf");
                return;
            }
            if (conference.getGroup() == null) {
                MxLog.debug("conference.getGroup() == null");
                return;
            }
            if (participant.getContactId() != conference.getGroup().getMainClassId()) {//判断发言人是否是主课堂
                MxLog.debug("participant.getContactId() != conference.getGroup().getMainClassId()");
                return;
            }
        } else {
            MxLog.debug("participant == null || conference == null");
            return;
        }

        // The only recipient is the group's main class, keyed by its id as a string.
        Set<String> recivedList = Collections.singleton(String.valueOf(group.getMainClassId()));
        HashMap<String, String> extMap = new HashMap<>(6);
        extMap.put("isLiving", isLiving ? "1" : "0");
        extMap.put("isRecording", isRecording ? "1" : "0");
        extMap.put("recordStyle", recordStoreLoc);
        extMap.put("bussinessID", businessId);
        extMap.put("courseID", courseId);
        extMap.put("confId", conferenceId);
        extMap.put("recordScreen", recordScreen);

        MHCore.getInstance().getPushService().sendMessageToMembers(IMHPushService.P2PMessage.MX_BOX_NOTIFY_MAINCLASS_STATE_SYNC, recivedList, extMap);
    }

    /**
     * 发送通知让设备同步录制直播状态，并定时检查预览区是否变化
     */
    private void startLiveStatePush() {
        // The push and the timer start only on the first call. Later calls, including refreshes,
        // do nothing.
        if (!timerScheduled) {
            timerScheduled = true;
            Set<String> recivedList = Collections.singleton(String.valueOf(group.getMainClassId()));
            MxLog.debug("--->> mGroup.getMainClassId()" + group.getMainClassId());
            HashMap<String, String> extMap = new HashMap<>(5);
            extMap.put("isLiving", isLiving ? "1" : "0");
            extMap.put("isRecording", isRecording ? "1" : "0");
            extMap.put("recordStyle", recordStoreLoc);
            extMap.put("bussinessID", businessId);
            extMap.put("courseID", courseId);
            extMap.put("conferenceID", conferenceId);
            extMap.put("coverInfoJson", coverInfoJson);
            extMap.put("recordScreen", recordScreen);

            MHCore.getInstance().getPushService().sendMessageToMembers(IMHPushService.P2PMessage.MX_BOX_NOTIFY_MAINCLASS_LIVE_And_RECORD_And_RECORDSTYLE, recivedList, extMap);

            // First run after 5 s, then every 2 s. Each tick posts to the main thread before it
            // reads any view state.
            pollTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    ThreadUtil.postMain(new Runnable() {
                        @Override
                        public void run() {
                            if (combineMode) {
                                return;
                            }

                            if (noAutoRefresh) {
                                return;
                            }

                            // The snapshot is updated before the hook runs, so each change fires
                            // onParticipantsChanged once.
                            if (!ObjectUtil.isEqual(savedParticipants, mainFragment.getDisplayedParticipants()) ||
                                    !ObjectUtil.isEqual(savedLayoutType, getLayoutType())) {

                                savedParticipants = mainFragment.getDisplayedParticipants();
                                savedLayoutType = getLayoutType();

                                onParticipantsChanged();
                            }
                        }
                    });
                }
            }, 5000L, 2000L);
        }
    }

    /**
     * 退出画面交换模式
     */
    protected void exitSwapMode() {
        // Acts only when swap mode is on: it deselects the swap view and drops pending swap picks.
        if (swapModeView.isSelected()) {
            WidgetUtil.showToast("已经退出画面交换模式");
            swapModeView.setSelected(false);
            swapInfos.clear();
        }
    }

    /**
     * 禁用成员焦点
     */
    protected void disableMemberFocus() {
        // Takes focus off every main-window view, in touch mode as well.
        for (MHMemberCommonView memberView : mainFragment.getMemberViews()) {
            if (memberView != null) {
                memberView.setFocusableInTouchMode(false);
                memberView.setFocusable(false);
            }
        }
    }

    /**
     * Combines leaving swap mode with removing focus from the member views.
     */
    protected Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            exitSwapMode();
            disableMemberFocus();
        }
    };

    void restoreSavedLayout() {
        // The role layout is cleared before returning, so it stays cleared even when the
        // conference has ended.
        roleLayout = null;
        this.layoutType = savedLayoutType;

        // 会议已结束时不恢复
        if (conference == null || conference.isEnded()) {
            return;
        }

        // 先按保存的顺序放入仍存在的成员，再追加其余成员
        ArrayList<IMHParticipant> restoredParticipants = new ArrayList<>();
        // First pass: saved order, matched by user id without regard to case. Retrieved
        // participants with an empty user id are skipped here.
        for (IMHParticipant savedParticipant : savedParticipants) {
            for (IMHParticipant retrievedParticipant : directorParticipants) {
                if (!StringUtil.isEmpty(retrievedParticipant.getUserId())) {
                    if (!savedParticipant.getUserId().equalsIgnoreCase(retrievedParticipant.getUserId())) {
                        continue;
                    }
                    restoredParticipants.add(retrievedParticipant);
                }
            }
        }

        // Second pass: retrieved participants missing from the saved list (by equals) are appended
        // in their current order.
        for (IMHParticipant retrievedParticipant : directorParticipants) {
            if (!savedParticipants.contains(retrievedParticipant)) {
                restoredParticipants.add(retrievedParticipant);
            }
        }

        conferenceInfoModel.setParticipantList(restoredParticipants);
        // Switches the fragment to the saved layout type with the rebuilt order.
        mainFragment.switchLayout(savedLayoutType, true);
    }

    /**
     * 图像交换
     *
     * @param sourceContent : 位于预览区域或者副屏
     * @param targetContent : 位于预览区域或者副屏
     */
    protected void swapMemberViews(@NonNull SwapMemberViewInfo sourceContent, @NonNull SwapMemberViewInfo targetContent) {
        // If either participant is speaking in the info model, both are located by position in
        // directorParticipants; otherwise the views' own indices are used.
        boolean aIsUserSet = sourceContent.isParticipantInModel(conferenceInfoModel);
        boolean bIsUserSet = aIsUserSet || targetContent.isParticipantInModel(conferenceInfoModel);
        if (aIsUserSet || bIsUserSet) {
            //其中有一个在会议信息模型中时,按导播成员列表中的顺序去交换.
            swapDirectorPositions(directorParticipants.indexOf(sourceContent.getParticipant()),
                    directorParticipants.indexOf(targetContent.getParticipant()));
        } else {
            swapDirectorPositions(sourceContent.getIndex(), targetContent.getIndex());
        }
    }

    protected void swapDirectorPositions(int whichA, int whichB) {
        userSet = true;

        // Out-of-range indices, such as -1 from indexOf, are logged and ignored. userSet has
        // already been set by then.
        if (whichA < 0 || whichB < 0 || whichA >= directorParticipants.size() || whichB >= directorParticipants.size()) {
            MxLog.error("error index:", whichA, whichB, directorParticipants.size());
            return;
        }
        Collections.swap(directorParticipants, whichA, whichB);
        conferenceInfoModel.setParticipantList(directorParticipants);
        mainFragment.switchLayout(getLayoutType(), true);
    }

    /**
     * Pairs a view's position with its member view; the participant is read live from the view.
     */
    public static class SwapMemberViewInfo {
        private int index;
        private IMHMemberView memberView;

        public SwapMemberViewInfo(int index, IMHMemberView memberView) {
            this.index = index;
            this.memberView = memberView;
        }

        public int getIndex() {
            return index;
        }

        public IMHParticipant getParticipant() {
            if (memberView != null) {
                return memberView.getParticipant();
            }
            return null;
        }

        /**
         * A null model counts as not speaking.
         */
        boolean isParticipantInModel(IMHConferenceInfoModel model) {
            if (model == null) return false;
            return model.isParticipantSpeaking(getParticipant());
        }
    }

    /**
     * True pauses both the polling timer's change check and the first live-state push.
     * resetLayoutState clears it.
     */
    private boolean noAutoRefresh = false; // 是否暂停自动刷新

    private boolean chairmanEnded = false;

    void layoutSingleParticipant(IMHParticipant participant, boolean noRefresh) {
        // The argument is inverted: passing false pauses auto refresh.
        noAutoRefresh = !noRefresh;
        switchToLayoutRole(new ConfLayoutWithRole.LayoutSomeone(participant));
    }

    void layoutParticipantsPip2(List<IMHParticipant> list, boolean noRefresh) {
        noAutoRefresh = !noRefresh;
        switchToLayoutRole(new ConfLayoutWithRole.LayoutByType(IMHConference.LayoutType.PIP_2, list));
    }

    void layoutDefaultRole(boolean noRefresh) {
        noAutoRefresh = !noRefresh;
        switchToLayoutRole(ConfLayoutWithRole.lecturerLayout);
    }

    /**
     * Shows the given participants in TILE_1; both menu actions use it with a single participant.
     */
    protected void layoutTileParticipants(final List<IMHParticipant> list) {
        switchToLayoutRole(new ConfLayoutWithRole.LayoutByType(IMHConference.LayoutType.TILE_1, list));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceMainModel.MessageEventLoadStream event) {
        // These load-stream types do not trigger a refresh; every other type does.
        if (event.getType() == MHConferenceMainModel.LoadStreamType.ALL_CONTROL
                || event.getType() == MHConferenceMainModel.LoadStreamType.EDU_APPLY_CANCEL
                || event.getType() == MHConferenceMainModel.LoadStreamType.EDU_APPLY) {
            return;
        }
        scheduleRefresh();
    }

    protected void scheduleRefresh() {
        MxLog.debug("");
        // Refreshes are posted 50 ms later on the main thread, so callers on any thread can
        // request one.
        ThreadUtil.postDelayed(50L, Types.ThreadMode.MAIN_THREAD, refreshTask);
    }

    private Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            if (previewProgressLayout != null) {
                previewProgressLayout.setVisibility(View.GONE);
            }
        }
    };
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            reloadFirstPage();
        }
    };

    /**
     * Re-queries from index 0 and resets paging to page 0. The window count plus the four bench
     * slots sets the size: a 2-window layout queries 0 to 6.
     */
    private void reloadFirstPage() {
        MxLog.info(scenario, roleLayout, layoutType);

        final IMHConference.LayoutType layoutType = getLayoutType();

        int passedSize = layoutType.getWinCount();

        // 主屏画面数加上备选区的数量
        int endIndex = passedSize;
        endIndex += benchMemberViews.length;
        int startIndex = 0;
        pageIndex = 0;
        final IMHConferenceService service = MHCore.getInstance().getConferenceService();
        // Unlike bench paging, this query excludes no one.
        service.queryParticipants(conference, startIndex, endIndex, null, null, null, false, new MHOperationCallback<IMHConferenceService.QueryParticipantsResult, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable IMHConferenceService.QueryParticipantsResult result) {
                if (result == null) {
                    onFailure(-3, null);
                    return;
                }

                if (layoutType != getLayoutType()) {
                    // 顶层layout发生切换时，丢弃此次回调
                    return;
                }

                // Auto-split only when the user has not set a layout and the fragment reports that
                // its layout has not changed.
                boolean autoSplit = false;
                if (userSet) {
                    autoSplit = false;
                } else {
                    autoSplit = !mainFragment.isLayoutChanged();
                }
                updateDirectorParticipants(result.participants, autoSplit);
            }

            @Override
            public void onFailure(int errorcode, @Nullable Types.Ignored extra) {
                MxLog.error(errorcode);
            }
        });
    }

    void onBeforeLayoutHook() {
    }

    protected void onLiveStateChanged() {
    }

    protected void onRecordStateChanged() {
    }

    public abstract MHConferenceModel getMHCommonConferenceModel(String conferenceId);

    protected abstract RestoreConfCommonUtil createRestoreUtil();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceCommonMainFragment.MessageEventLoadStreamedEnd event) {
        if (event == null) return;
        updateArrowVisibility();

        setupMemberClickListeners();
        if (pendingParticipant != null) {
            showSearchMemberBg(pendingParticipant);
            pendingParticipant = null;
        }
    }

    private void updateArrowVisibility() {
        leftArrowIv.setVisibility(isFirstPage() ? View.GONE : View.VISIBLE);
        rightArrowIv.setVisibility(isLastPage() ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds the final order of directorParticipants. It starts from the query result, picks the
     * main-window members according to the active mode, moves them to the front, and on page 0
     * gives priority members their places. The order is then written to the info model and the
     * fragment is switched without a refresh.
     */
    private void updateDirectorParticipants(List<IMHParticipant> urgentList, boolean isAudioActivated) {

        // Copy of the model's current speaker list, used to keep stable main-window members.
        LinkedList<IMHParticipant> displayedParticipants = Lists.newLinkedList(conferenceInfoModel.getSpeakerList());
        MxLog.debug(this, "---20200714  preMembers size:", displayedParticipants.size(), displayedParticipants);
        directorParticipants.clear();
        directorParticipants.addAll(urgentList);

        IMHConference.LayoutType layoutType = getLayoutType();
        int passedSize = layoutType.getWinCount();

        List<IMHParticipant> fixedParticipants;
        //保留当前主屏仍在列表中的成员,不足时再补齐
        if (isAudioActivated) {
            // Keeps the first passedSize current speakers that are still in the new list, then
            // fills gaps in list order. Example: 4 windows, speakers A,B,C,D, and a new list
            // without C gives A,B,D plus the first new member.
            fixedParticipants = CollectionUtil.safeSubList(displayedParticipants, 0, passedSize, true);
            MxLog.debug(" directorParticipants ", fixedParticipants);

            Iterator<IMHParticipant> iterator = fixedParticipants.iterator();
            while (iterator.hasNext()) {
                IMHParticipant participant = iterator.next();
                if (!directorParticipants.contains(participant)) {
                    MxLog.debug("  remove directorParticipant ", participant);
                    iterator.remove();
                }
            }

            for (IMHParticipant participant : directorParticipants) {
                if (!fixedParticipants.contains(participant) && fixedParticipants.size() < passedSize) {
                    MxLog.debug("add directorParticipants ", fixedParticipants);
                    fixedParticipants.add(participant);
                }
            }
            MxLog.debug("---20200714 directorParticipants ", fixedParticipants);
        } else if (isScenarioActive()) {
            assert this.scenario != null;
            // An active scenario filters the list.
            fixedParticipants = this.scenario.filterParticipants(directorParticipants);
        } else if (isRoleLayoutActive()) {
            assert this.roleLayout != null;
            // A role layout picks from the list by its own rule.
            fixedParticipants = this.roleLayout.selectParticipants(conference, directorParticipants);
        } else if (isGuideUserSet()) {
            // The guide rule picks from all conference participants, not from the queried list.
            fixedParticipants = ConfLayoutWithRole.GUIDE.selectParticipants(conference, new ArrayList<IMHParticipant>(conference.getParticipants()));

        } else {
            Assert.assertTrue(isNormalLayout());
            // Plain layout: the first passedSize entries, in query order.
            fixedParticipants = CollectionUtil.safeSubList(directorParticipants, 0, passedSize, true);
        }
        // The chosen main-window members move to the front, and everyone else keeps their relative
        // order.
        directorParticipants.removeAll(fixedParticipants);
        directorParticipants.addAll(0, fixedParticipants);

        // 保留优先显示成员在前
        if (pageIndex == 0 && conferenceInfoModel.getParticipantIds().length > 0) {
            // Manual layout change: in-conference priority members come first, then the rest of
            // the query result.
            if (priorityRefreshPending) {
                MxLog.debug("存在优先显示成员并且刷新由用户手动切换功能区布局引发...");
                directorParticipants.clear();
                ArrayList<IMHParticipant> selected = new ArrayList<>(conferenceInfoModel.getInConfList());
                directorParticipants.addAll(selected);
                urgentList.removeAll(selected);
                directorParticipants.addAll(urgentList);
            } else if (priorityDoubleClicked) {
                MxLog.debug("存在优先显示成员并且用户双击某个成员...");
                ArrayList<IMHParticipant> backup = new ArrayList<>(directorParticipants);
                directorParticipants.clear();
                List<IMHParticipant> participantLinkedList = roleLayout == null ? fixedParticipants : roleLayout.selectParticipants(conference, backup);
                directorParticipants.addAll(participantLinkedList);
                ArrayList<IMHParticipant> selected = new ArrayList<>(conferenceInfoModel.getInConfList());
                selected.removeAll(participantLinkedList);
                directorParticipants.addAll(selected);
                backup.removeAll(directorParticipants);
                directorParticipants.addAll(backup);
            } else {
                MxLog.debug("存在优先显示成员并且用户是左右翻页预览区的动作...");
                // Paging: the main-window members stay, followed by the priority members not
                // already shown.
                List<IMHParticipant> remains = CollectionUtil.safeSubList(directorParticipants, passedSize, directorParticipants.size(), true);
                List<IMHParticipant> participantList = getSelectedBenchParticipants();
                directorParticipants.clear();
                directorParticipants.addAll(fixedParticipants);
                ArrayList<IMHParticipant> selected = new ArrayList<>(conferenceInfoModel.getInConfList());
                selected.removeAll(participantList);
                directorParticipants.addAll(selected);
                // The rest of the list is appended only when fewer than 4 priority members remain
                // to place.
                if (selected.size() < 4) {
                    remains.removeAll(selected);
                    directorParticipants.addAll(remains);
                }
            }
        }
        // Both static flags are cleared after every call, whichever branch ran.
        priorityDoubleClicked = false;
        priorityRefreshPending = false;

        // The first guide refresh applies the GUIDE layout through switchLayoutType instead of the
        // computed order.
        if (firstInConf) {
            ConfLayoutWithRole layout = ConfLayoutWithRole.GUIDE;
            List<IMHParticipant> participants = layout.selectParticipants(conference, new ArrayList<IMHParticipant>(conference.getParticipants()));
            //会议信息模型记录会议中被选中的人
            conferenceInfoModel.setParticipantList(participants);
            switchLayoutType(layout.getLayoutType(), false);
            firstInConf = false;
        } else {
            conferenceInfoModel.setParticipantList(directorParticipants);
            mainFragment.switchLayoutNoRefresh(layoutType, true, false);
        }

        // The layout hook runs 1 s later on the main thread.
        ThreadUtil.postMainDelayed(1000L, new Runnable() {
            @Override
            public void run() {
                onLayoutRefreshed();
            }
        });

        // Starts the state push and polling timer once, unless auto refresh is paused.
        if (!noAutoRefresh) { // 未暂停自动刷新时开启状态推送
            startLiveStatePush();
        }
    }

    /**
     * 获取当前已选中的前置参会者
     */
    @NonNull
    List<IMHParticipant> getSelectedBenchParticipants() {
        // Shown (or bench) participants whose contact id is in the priority ids, kept in display
        // order.
        List<IMHParticipant> participants = new ArrayList<>();
        List<IMHParticipant> availableParticipants = combineMode ? benchParticipants : mainFragment.getDisplayedParticipants();
        for (IMHParticipant participant : availableParticipants) {
            for (long contactId : conferenceInfoModel.getParticipantIds()) {
                if (participant != null && contactId == participant.getContactId()) {
                    participants.add(participant);
                    break;
                }
            }
        }
        return participants;
    }

    /*******************************二维码生成相关*******************************/
    protected void generateQrCodeAndShow(final String url, final ImageView ivQrCoder) {
        // A null or empty URL does nothing.
        if (TextUtils.isEmpty(url) || url.length() == 0) return;
        // The file work and QR generation run off the main thread. The bitmap is posted back to
        // the main thread.
        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {
                // The old image is deleted first, so the existence check below sees only the new
                // file.
                FileUtil.deleteFile(new File(liveQrCodePath));
                if (QRCodeUtil.createQRImage(url.trim(), DensityUtil.dp2px(200), DensityUtil.dp2px(200), liveQrCodePath) && FileUtil.isFileExists(liveQrCodePath)) {
                    ImageLoader.getInstance().loadImage(ImageDownloader.Scheme.FILE.wrap(liveQrCodePath), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            ThreadUtil.postMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (ivQrCoder != null) {
                                        ivQrCoder.setImageBitmap(loadedImage);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    WidgetUtil.showToast("生成二维码失败");
                }
            }
        });

    }

    /**
     * 为移动端动态生成群会议入会二维码：先业务端生成二维码内容，然后生成二维码
     */
    protected void loadShareQrCode(final ImageView ivQrCoder) {
        // Builds the request for a mobile join link for this group, then a QR image for the
        // returned short id.
        JsonObject paramObj = new JsonObject();
        paramObj.addProperty("plat", "mobile");
        paramObj.addProperty("type", "join");
        paramObj.addProperty("id", group.getId());
        paramObj.addProperty("shareid", group.getShareId());

        // Requests a link valid for 7 days.
        MHCore.getInstance().getBossService().generateDimension(paramObj, 7, "day", new MHOperationCallback<String, Types.Ignored>() {
            @Override
            public void onSuccess(String shortUrl) {
                String content = Constants.serverUrl + "?id=" + shortUrl;
                MxLog.debug("content: " + content);
                createGroupIdQrCode(content, groupQrCodePath, ivQrCoder);
            }

            @Override
            public void onFailure(int errorcode, Types.Ignored extra) {
                MxLog.debug("requestQRCodeInfo fail: " + errorcode);
                // The fallback content is the bare server URL. createGroupIdQrCode treats that
                // value as a failure and shows the error toast.
                String content = Constants.serverUrl;
                createGroupIdQrCode(content, groupQrCodePath, ivQrCoder);
            }

        });
    }

    private void createGroupIdQrCode(final String content, final String path, final ImageView qrCodeIv) {

        ThreadUtil.postNewThread("createGroupIdQRCode", new Runnable() {
            @Override
            public void run() {
                boolean bSuc = false;
                if (content.trim().length() > 0) {
                    FileUtil.deleteFile(new File(path));
                    bSuc = QRCodeUtil.createQRImage(content.trim(),
                            DensityUtil.dp2px(200), DensityUtil.dp2px(200), path);
                }

                // The image is shown only when generation succeeded, the content is not the bare
                // server URL, and the file exists. Everything else shows the failure toast.
                if (bSuc && !content.equals(Constants.serverUrl) && FileUtil.isFileExists(path)) {
                    ImageLoader.getInstance().loadImage(ImageDownloader.Scheme.FILE.wrap(path), new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            ThreadUtil.postMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (qrCodeIv != null) {
                                        qrCodeIv.setImageBitmap(loadedImage);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                } else {
                    WidgetUtil.showToast(StringResourceUtil.getInstance().getGroupString(R.string.mx_group_make_qrcode_fail, group));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHMemberCommonView.DoubleClickEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHMemberCommonView.SingleClickEvent event) {
    }

    protected long getModelId() {
        if (conferenceModel == null) {
            // Returns -3 when no model exists.
            return -3;
        }
        return conferenceModel.getCurrentUid();
    }

    /**
     * 设置主界面fragment的网络异常状态
     */
    private void setMainFragmentState(boolean enable) {
        // true shows the fragment's network alarm and false hides it.
        if (mainFragment != null) {
            mainFragment.setAlarmVisible(enable);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceCommonMainFragment.RecordState event) {
        if (event == null) return;
        int state = event.state;
        // Every case calls onRecordStateChanged. Codes -1 to -7 stop recording with their own
        // toast. -8 shows the storage dialog and leaves the flags unchanged. 0 and 1 also update
        // the live state. 9 sets only the UI recording flag, and 10 clears both recording flags
        // silently.
        switch (state) {
            case -8:
                showLocalStorageErrorDialog();
                onRecordStateChanged();
                break;
            case -7:
                WidgetUtil.showToast("录制已经停止，您的外接存储器可能异常，无法读取");
                isRecording = false;
                recording = false;
                onRecordStateChanged();
                break;
            case -6:
                WidgetUtil.showToast("录制已经停止，录制文件写入nfs存储异常，请重试");
                isRecording = false;
                recording = false;
                onRecordStateChanged();
                break;
            case -5:
                WidgetUtil.showToast("录制已经停止，请检查nfs存储配置是否正常");
                isRecording = false;
                recording = false;
                onRecordStateChanged();
                break;
            case -4:
                WidgetUtil.showToast("录制已经停止，U盘被拔出");
                isRecording = false;
                recording = false;
                onRecordStateChanged();
                break;
            case -3:
                WidgetUtil.showToast("录制已经停止，录制文件写入失败");
                isRecording = false;
                recording = false;
                onRecordStateChanged();
                break;
            case -2:
                WidgetUtil.showToast("录制已经停止，存储空间不足");
                isRecording = false;
                recording = false;
                onRecordStateChanged();
                break;
            case -1:
                WidgetUtil.showToast("录制已经停止，请先插入u盘");
                isRecording = false;
                recording = false;
                onRecordStateChanged();
                break;
            case 0:
                WidgetUtil.showToast("停止直播");
                isLiving = false;
                living = false;
                onLiveStateChanged();
                onRecordStateChanged();
                break;
            case 1:
                WidgetUtil.showToast("开启直播");
                isLiving = true;
                living = true;
                onLiveStateChanged();
                onRecordStateChanged();
                break;
            case 9:
                recording = true;
                onRecordStateChanged();
                break;
            case 10:
                isRecording = false;
                recording = false;
                onRecordStateChanged();
                break;
            default:
                onRecordStateChanged();
                break;
        }
    }

    private void showLocalStorageErrorDialog() {
        // Single-button notice; the dialog only dismisses itself.
        DialogUtil.showMxSingleButtonDialog(this, "注意", "本地存储异常，录像自动切换至内置存储，请及时排查故障", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Re-activates the fragment layout, resumes auto refresh and clears the conference's
     * user-changed-layout flag.
     */
    protected void resetLayoutState() {
        mainFragment.setLayoutActive(true);
        noAutoRefresh = false;
        conference.setUserChangeLayout(false);
    }

    /**
     * DIRECTOR_AREA_SPEAK is never chosen from the speak style; it only hides the mute item in the
     * member menu.
     */
    public enum SpeakMode {
        DIRECTOR_AREA_SPEAK,
        CONTROL_SPEAK,
        FREE_SPEAK
    }

    /******************************************************************/
    @Override
    public boolean isShowingConfControls() {
        return false;
    }

    public boolean isShowingConfMoreControls() {
        return false;
    }

    protected abstract ConferenceCommonMainFragment createMainFragment();


    private BroadcastReceiver networkReceiver = new NetworkBroadcastReceiver();

    private class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the status from the application, not from the broadcast. 0 clears the alarm
            // and any dialog. 1 and 3 show LAN and server faults. 2 shows a WAN fault only when
            // neither mobile data nor Wi-Fi is usable. Any other value clears the alarm but leaves
            // a dialog open.
            int networkState = PhoneCallApplication.getInstance().getNetStatus();
            switch (networkState) {
                case 0:
                    setMainFragmentState(false);
                    dismissNetworkDialog();
                    break;
                case 1:
                    showNetworkFault(NetworkStatusDialog.NetworkFaultReason.Lan_Error);
                    setMainFragmentState(true);
                    break;
                case 2:
                    //首先判断移动网络和wifi情况，分别做出处理
                    boolean isUseGprs = MHAppRuntimeInfo.isUsingGprs();
                    boolean wifiAvailable = MHAppRuntimeInfo.isWifiAvailable();
                    if (!isUseGprs && !wifiAvailable) {
                        //未使用流量且wifi不可用,提示外网异常
                        showNetworkFault(NetworkStatusDialog.NetworkFaultReason.Wan_Error);
                        setMainFragmentState(true);
                    } else {
                        //不显示弹框提示,但是需要关闭旋转菊花
                        setMainFragmentState(false);
                        dismissNetworkDialog();
                    }
                    break;
                case 3:
                    showNetworkFault(NetworkStatusDialog.NetworkFaultReason.Server_Error);
                    setMainFragmentState(true);
                    break;
                default:
                    setMainFragmentState(false);
                    break;
            }
        }
    }

    private void showNetworkFault(@Nullable final NetworkStatusDialog.NetworkFaultReason newReason) {

        // Posted to the main thread so it can be called from the receiver or any thread.
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                //判断新旧错误
                NetworkStatusDialog.NetworkFaultReason originalNetworkError = null;
                if (networkDialog != null) {
                    originalNetworkError = networkDialog.getFaultReason();
                }
                MxLog.info("reasonis =" + newReason + " old reasonis=" + originalNetworkError);
                // The dialog is replaced only when the reason changes. A null reason only
                // dismisses the current dialog.
                if (newReason != originalNetworkError) {
                    //清除旧提示
                    dismissNetworkDialog();
                    if (newReason != null) {
                        //存在新提示
                        NetworkStatusDialog networkStatusDialog = new NetworkStatusDialog.Builder(LayoutDirectorBaseActivity.this).setFaultReason(newReason).create();
                        networkStatusDialog.show();
                        networkDialog = networkStatusDialog;
                        MxLog.info("network fault,the error is " + networkDialog.getFaultReason());
                    }
                }

            }
        });


    }

    private void dismissNetworkDialog() {
        // Nulled after dismissing, so the next fault always counts as new.
        if (networkDialog != null) {
            networkDialog.dismiss();
            networkDialog = null;
        }
    }

}
