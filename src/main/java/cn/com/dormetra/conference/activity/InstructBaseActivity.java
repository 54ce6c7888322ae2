/*
 * Runs a recording-host conference screen that shows key participants in a one-, two- or
 * three-tile big-screen layout and either rotates through five director items on a timer (auto
 * mode) or waits for taps (manual mode). onCreate finds the views, registers listeners and event
 * buses, then reads intent extras and schedules a participant load 500 ms later. Each load or tap
 * reorders the shared participants list, binds streams to the visible fragment's member views and
 * recomputes the screen layout. The first layout computed starts the rotation, notifies the main
 * classroom member, and starts a timer that re-sends the layout every 3 s and the state every
 * third tick. Record and live toggles flip local flags, redraw their buttons and send a control
 * message. Conference end, disconnect or a confirmed back key finishes the activity, and onDestroy
 * exits the conference and releases the model.
 */
package cn.com.dormetra.conference.activity;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.base.ModuleBaseActivity;
import cn.com.dormetra.conference.fragment.ConferenceCommonMainFragment;
import cn.com.dormetra.conference.layout.ConferenceInstructLayout1;
import cn.com.dormetra.conference.layout.ConferenceInstructLayout2;
import cn.com.dormetra.conference.layout.ConferenceInstructLayout3;
import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceMainModel;
import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.model.MHConferenceModelFactory;
import cn.com.dormetra.model.MHStreamPptOrNot;
import cn.com.dormetra.msg.DeviceDiscoveryMessages;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.widget.confMemberView.IMHMemberView;
import cn.com.dormetra.widget.confMemberView.box.MHMemberView;

import com.google.gson.JsonObject;
import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHMyself;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.conf.RequestGetMyInfo;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.EnumMapUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MHUIResourcePreference;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;

/**
 * 支持智能导播的视频会议--录播主机专用界面
 */
public abstract class InstructBaseActivity extends ModuleBaseActivity {
    
    /**
     * 布局fragment的类型
     */
    enum LargeLayoutType {
        LARGE_TILE_1(1),   //一个大块
        LARGE_TILE_2(2),   //两个大块
        LARGE_TILE_3(3);   //三个大块
        /**
         * Each constant registers its integer with EnumMapUtil under itself; the enum keeps no
         * field of its own for the number.
         */
        LargeLayoutType(int v){
            EnumMapUtil.put(this, v);
        }
    }
    
    /**
     * 导播类型
     */
    enum InstructType{
        /**
         * In AUTO_INSTRUCT, instructRunnable is kept posted on the progress handler so items
         * rotate on their own. Switching to MANUALLY_INSTRUCT removes it, so only taps change the
         * big screen.
         */
        AUTO_INSTRUCT,      //自动导播
        MANUALLY_INSTRUCT   //手动导播
    }

    /**
     * 根据会议id获取会议模块
     */
    public abstract MHConferenceModel getMHConferenceModel(String confId);
    /** 导播轮询默认时间间隔 **/
    private static final Long DEFAULT_INSTRUCT_INTERVAL_MS = 20000L;
    /**会议模块**/
    private @Nullable MHConferenceModel conferenceModel;
    /**会议数据模块**/
    private @Nullable IMHConferenceInfoModel conferenceInfoModel;
    /**会议主模块**/
    private @Nullable MHConferenceMainModel conferenceMainModel;
    /**会议实体类**/
    private @Nullable
    IMHConference conference;
    /**组实体类**/
    private MHIGroup group;
    /**从上级接收到的会议id信息**/
    private String conferenceId;
    /**业务id**/
    private String businessId;
    /**课程id**/
    private String courseId;
    /**是否正在录制**/
    private boolean recording;
    /**是否正在直播**/
    private boolean living;
    /** 封面信息json */
    private String coverInfoJson;
    /**当前大屏布局类型**/
    private LargeLayoutType layoutType;
    /**一个大屏fragment**/
    private ConferenceInstructLayout1 instructLayout1;
    /**两个大屏fragment**/
    private ConferenceInstructLayout2 instructLayout2;

    /**三个大屏fragment**/
    private ConferenceInstructLayout3 instructLayout3;
    
    /**
     * 成员view1
     */
     MHMemberView memberView1;
    /**
     * 成员view2
     */
     MHMemberView memberView2;
    /**
     * 成员view3
     */
     MHMemberView memberView3;

     /**
      * Name labels under the three member tiles; bindMemberViews fills them in the same index
      * order as the tiles' tags.
      */
     TextView memberName1;
     TextView memberName2;
     TextView memberName3;
    
     // 切换成两屏
     RelativeLayout switchTwoScreenLayout;
     //切换成三屏
     LinearLayout switchThreeScreenLayout;
     //自动导播
     LinearLayout autoInstructLayout;
     ImageView autoInstructIcon;
     TextView autoInstructIntervalText;
     TextView autoInstructText;
    //自动导播设置
     LinearLayout autoInstructSwitchLayout;
     ImageView autoInstructSwitchIcon;
     //手动导播
     LinearLayout manuallyInstructLayout;
     ImageView manuallyInstructIcon;
     TextView manuallyInstructText;
    // 开始录制
     LinearLayout startRecordLayout;
     ImageView startRecordIcon;
     TextView startRecordText;
    // 开始直播
     LinearLayout startLiveLayout;
     ImageView startLiveIcon;
     TextView startLiveText;
     /**
      * Used by isValidUserId on member-view tags. The placeholder tag that bindMemberViews sets
      * for a null participant, and the text "null" that String.valueOf gives for a missing tag,
      * both fail it, so those tiles are skipped or refused before Long.parseLong is called.
      */
     Pattern numericPattern = Pattern.compile("[0-9]*"); //纯数字识别正则
    /**
     * Replaced in initData by the "recordStoreLoc" extra, then sent to the main classroom as
     * "recordStyle" in both the first notice and every state push.
     */
    private String recordStoreLocation = "LIVE";       //录播存储类型

    /**
     * Set only by the conference-end event for this conference; onDestroy reads it to choose the
     * exit reason.
     */
    private boolean conferenceEnded;    //会议已被结束
    
    /**
     * -1 means that no single member is focused. The two- and three-screen switches reset it to
     * -1. pushStateToServer compares it with the main class id to report "isMainClassBigScreen".
     */
    private long focusedUserId = -1;    //大屏上用户id，默认为-1
    private InstructType instructType = InstructType.AUTO_INSTRUCT;      //默认为自动导播
    /**
     * initData fills it in a fixed order: member views 1–3, then the two-screen switch, then the
     * three-screen switch. Positions 0–4 are the same numbers that the click handler passes to
     * selectTile.
     */
    private List<View> instructViews = new ArrayList<>();
    /**
     * Holds the item chosen last. scheduleNextInstruct adds one before using it, so after
     * selectTile(2) the next automatic item is index 3, the two-screen switch.
     */
    private int instructIndex = 0;                                      //当前轮询的导播项
    /**
     * Cycles through 20000, 40000 and 60000 ms through the interval button, and returns to the
     * default when auto mode is chosen again.
     */
    private Long instructIntervalMs = DEFAULT_INSTRUCT_INTERVAL_MS;     //导播轮询间隔
    /**
     * Reset to 0 whenever an item is actually clicked. When it reaches the number of items (5),
     * skipInstruct waits a full interval instead of trying again at once.
     */
    private int instructSkipCount = 0;                                  //连续跳过的导播项数

    @Override
    public int getResID() {
        // Layout inflated by the base activity; every findViewById below looks up ids in it.
        return R.layout.activity_instruct;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order is required. initViews must find the views before bindListeners attaches
        // listeners to them, and initData both redraws the record buttons and adds the views to
        // instructViews.
        super.onCreate(savedInstanceState);

        initViews();

        bindListeners();

        initData();
    }
    
    private void initViews() {
        // Fragments are added hidden before any view lookup; onResume later shows the one for the
        // current layout type.
        setupFragments();

        memberView1 =  findViewById(R.id.confMemberView1);
        memberView2 =  findViewById(R.id.confMemberView2);
        memberView3 =  findViewById(R.id.confMemberView3);

        memberName1 =  findViewById(R.id.confMemberName1);
        memberName2 =  findViewById(R.id.confMemberName2);
        memberName3 =  findViewById(R.id.confMemberName3);

        switchTwoScreenLayout =  findViewById(R.id.switch_for_two_secreen);
        switchThreeScreenLayout =  findViewById(R.id.switch_for_three_secreen);

        autoInstructLayout =  findViewById(R.id.auto_instruct_layout);
        autoInstructIcon =  findViewById(R.id.auto_instruct_iv);
        autoInstructIntervalText =  findViewById(R.id.auto_instruct_interval_tv);
        autoInstructText =  findViewById(R.id.auto_instruct_tv);

        autoInstructSwitchLayout =  findViewById(R.id.auto_instruct_switch_layout);
        autoInstructSwitchIcon =  findViewById(R.id.auto_instruct_switch_icon_iv);

        manuallyInstructLayout =  findViewById(R.id.manually_instruct_layout);
        manuallyInstructIcon =  findViewById(R.id.manually_instruct_iv);
        manuallyInstructText =  findViewById(R.id.manually_instruct_tv);

        startRecordLayout =  findViewById(R.id.start_record_layout);
        startRecordIcon =  findViewById(R.id.start_record_iv);
        startRecordText =  findViewById(R.id.start_record_tv);

        startLiveLayout =  findViewById(R.id.start_live_layout);
        startLiveIcon =  findViewById(R.id.start_live_iv);
        startLiveText =  findViewById(R.id.start_live_tv);
        // Draws the default state, auto mode with the 20-second label, before any click can change
        // it.
        updateInstructUi();
    }
    
    private void bindListeners() {
        // Both buses deliver the @Subscribe handlers below on the main thread. onDestroy
        // unregisters this activity from both.
        EventBus.getDefault().register(this);
        LinphoneManager.getEventBus().register(this);
        
        memberView1.setOnClickListener(clickListener);
        memberView2.setOnClickListener(clickListener);
        memberView3.setOnClickListener(clickListener);

        switchTwoScreenLayout.setOnClickListener(clickListener);
        switchThreeScreenLayout.setOnClickListener(clickListener);

        autoInstructLayout.setOnClickListener(clickListener);
        autoInstructSwitchLayout.setOnClickListener(clickListener);

        manuallyInstructLayout.setOnClickListener(clickListener);
        
        startRecordLayout.setOnClickListener(clickListener);
        
        startLiveLayout.setOnClickListener(clickListener);

        // Sets both record and live buttons enabled 10 seconds after creation, whatever state they
        // had before.
        ThreadUtil.postMainDelayed(10_000, new Runnable() {
            @Override
            public void run() {
                startRecordLayout.setEnabled(true);
                startLiveLayout.setEnabled(true);
            }
        });
    }
    
    
    /**
     * 给views添加对应的点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Every branch keeps the same order: change focus or layout, restart the rotation
            // countdown through selectTile with the item's index, then push state to the main
            // classroom.
            switch (v.getId()) {
                case R.id.confMemberView1:
                    // The tag must be numeric, or Long.parseLong below would throw. A placeholder
                    // tag for a participant without video ends the handler with a toast.
                    if (!isValidUserId(String.valueOf(memberView1.getTag()))) {
                        WidgetUtil.showToast("该用户id异常");
                        return;
                    }
                    
                    long preFocusedUserId = Long.parseLong(String.valueOf(memberView1.getTag()));
                    // In one-screen mode the current list is reordered in place, and only when a
                    // different member is tapped. Tapping the member who is already focused does
                    // nothing, so the countdown is not restarted.
                    if (layoutType == LargeLayoutType.LARGE_TILE_1) {
                        if (getFocusedUserId() != preFocusedUserId) {
                            setFocusedUserId(preFocusedUserId);
                            applyParticipantsToViews(true);
                            selectTile(0);
                            pushStateToServer();
                        }
                    } else {
                        // From a multi-tile layout, the focus is set before changeLayout so the
                        // reload it triggers can move this user to the front. For example, tapping
                        // tile 2 in three-screen mode gives selectTile(1), focus on that tag's id,
                        // fragment 1 shown and participants reloaded.
                        selectTile(0);
                        setFocusedUserId(preFocusedUserId);
                        changeLayout(LargeLayoutType.LARGE_TILE_1);
                        pushStateToServer();
                    }
                    break;
                case R.id.confMemberView2:
                    if (!isValidUserId(String.valueOf(memberView2.getTag()))) {
                        WidgetUtil.showToast("该用户id异常");
                        return;
                    }
                    preFocusedUserId = Long.parseLong(String.valueOf(memberView2.getTag()));
                    if (layoutType == LargeLayoutType.LARGE_TILE_1) {
                        if (getFocusedUserId() != preFocusedUserId) {
                            setFocusedUserId(preFocusedUserId);
                            applyParticipantsToViews(true);
                            selectTile(1);
                            pushStateToServer();
                        }
                    }else {
                        selectTile(1);
                        setFocusedUserId(preFocusedUserId);
                        changeLayout(LargeLayoutType.LARGE_TILE_1);
                        pushStateToServer();
                    }
                    break;
                case R.id.confMemberView3:
                    if (!isValidUserId(String.valueOf(memberView3.getTag()))) {
                        WidgetUtil.showToast("该用户id异常");
                        return;
                    }
                    preFocusedUserId = Long.parseLong(String.valueOf(memberView3.getTag()));
                    if (layoutType == LargeLayoutType.LARGE_TILE_1) {
                        if (getFocusedUserId() != preFocusedUserId) {
                            setFocusedUserId(preFocusedUserId);
                            applyParticipantsToViews(true);
                            selectTile(2);
                            pushStateToServer();
                        }
                    } else {
                        selectTile(2);
                        setFocusedUserId(preFocusedUserId);
                        changeLayout(LargeLayoutType.LARGE_TILE_1);
                        pushStateToServer();
                    }
                    break;
                case R.id.switch_for_two_secreen:
                    // Clearing the focus makes the next state push report that the main class is
                    // not the single big screen.
                    setFocusedUserId(-1);
                    if (layoutType == LargeLayoutType.LARGE_TILE_2) {
                        // Tapping the two-screen switch again while already in two-screen mode
                        // moves the last participant to the front. For example, [A,B,C] becomes
                        // [C,A,B], so repeated taps cycle who appears.
                        applyParticipantsToViews(true);
                        selectTile(3);
                        pushStateToServer();
                    } else {
                        selectTile(3);
                        changeLayout(LargeLayoutType.LARGE_TILE_2);
                        pushStateToServer();
                    }
                    break;
                case R.id.switch_for_three_secreen:
                    setFocusedUserId(-1);
                    if (layoutType == LargeLayoutType.LARGE_TILE_3) {
                        // Same rotation as the two-screen case, but the layout sends the first
                        // three participants instead of two.
                        applyParticipantsToViews(true);
                        selectTile(4);
                        pushStateToServer();
                    } else {
                        selectTile(4);
                        changeLayout(LargeLayoutType.LARGE_TILE_3);
                        pushStateToServer();
                    }
                    break;
                case R.id.auto_instruct_layout:
                    // Entering auto mode always resets the interval to the default and restarts
                    // the countdown from now.
                    if (instructType != InstructType.AUTO_INSTRUCT) {
                        instructType = InstructType.AUTO_INSTRUCT;
                        instructIntervalMs = DEFAULT_INSTRUCT_INTERVAL_MS;
                        getProgressHandler().removeCallbacks(instructRunnable);
                        getProgressHandler().postDelayed(instructRunnable, instructIntervalMs);
                        updateInstructUi();
                        pushStateToServer();
                        WidgetUtil.showToast("已经切换成自动导播");
                    }else {
                        WidgetUtil.showToast("当前已经是自动导播状态");
                    }
                    break;
                case R.id.auto_instruct_switch_layout:
                    // Intervals can only be changed in auto mode; in manual mode there is no
                    // runnable whose timing could change.
                    if (instructType != InstructType.AUTO_INSTRUCT) {
                        WidgetUtil.showToast("只有在自动导播状态下，才能设置自动导播时间间隔");
                        return;
                    }
                    // Steps through 20 s → 40 s → 60 s → 20 s. At exactly 60000 the check fails
                    // and the interval wraps back to 20000. The change restarts the countdown but
                    // is not pushed to the main classroom.
                    if (instructIntervalMs < 60_000) {
                        instructIntervalMs += 20_000;
                    } else {
                        instructIntervalMs = 20_000L;
                    }
                    getProgressHandler().removeCallbacks(instructRunnable);
                    getProgressHandler().postDelayed(instructRunnable,instructIntervalMs);
                    updateInstructUi();
                    break;
                case R.id.manually_instruct_layout:
                    // Removing the runnable is what stops automatic rotation. Taps still call
                    // selectTile, which in manual mode only records the index.
                    if (instructType != InstructType.MANUALLY_INSTRUCT) {
                        instructType = InstructType.MANUALLY_INSTRUCT;
                        getProgressHandler().removeCallbacks(instructRunnable);
                        updateInstructUi();
                        pushStateToServer();
                        WidgetUtil.showToast("已经切换成手动导播");
                    }else {
                        WidgetUtil.showToast("当前已经是手动导播状态");
                    }
                    break;

                case R.id.start_record_layout:
                    // The button stays disabled for 3 s, so rapid taps cannot send a burst of
                    // toggle messages.
                    startRecordLayout.setEnabled(false);
                    ThreadUtil.postMainDelayed(3_000, new Runnable() {
                        @Override
                        public void run() {
                            startRecordLayout.setEnabled(true);
                        }
                    });
                    // The flag flips locally before any reply. A later RecordState error event
                    // sets it back to false.
                    if (recording) {
                        recording = false;
                    } else {
                        recording = true;
                    }
                    updateRecordLiveUi();
                    // The control type tells the receiver which of the two flags this message
                    // reports as changed.
                    reportControlState("recordControl");
                    break;
                case R.id.start_live_layout:
                    // Same 3-second lockout and local toggle as recording, reported as
                    // "livingControl".
                    startLiveLayout.setEnabled(false);
                    ThreadUtil.postMainDelayed(3_000, new Runnable() {
                        @Override
                        public void run() {
                            startLiveLayout.setEnabled(true);
                        }
                    });
                    if (living) {
                        living = false;
                    } else {
                        living = true;
                    }
                    updateRecordLiveUi();
                    reportControlState("livingControl");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 监听到web端直播指令后，执行直播操作
     */
    private MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONFERENCE_LIVE_STATE_WEB web) {
            // A web request to go live is ignored when already live. Otherwise the live button is
            // clicked, so the toggle, the lockout and the control message all follow the same path
            // as a manual tap.
            if (living) {
                WidgetUtil.showToast("web下发直播指令，当前已经直播");
                return;
            }
            if (startLiveLayout != null) {
                startLiveLayout.callOnClick();
                WidgetUtil.showToast("web下发直播指令");
            }
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONFERENCE_DISCONNECTED disconnect) {

            // The toast is chosen in order: a media-timeout hang-up first, then the
            // NORMAL_CLEARING cause, then an ended conference. Any other disconnect closes the
            // screen without a toast.
            MxLog.info(conference.isStarted());
            MxLog.info("会议被挂断----");
            IMHMyself myself = conference.getMyself();
            MHISession session = conference.getSession();
            // Without the local member or session, nothing is shown and the activity is not
            // finished here.
            if (myself == null || session == null) {
                return;
            }

            final String cause = myself.getCause();
            // This check runs before cause is read. getCause() may return null, so cause is
            // compared in a null-safe way.
            if ("媒体超时".equals(conference.getHangupInfo())) {
                MxLog.info("检测到媒体超时");
                WidgetUtil.showToast("网络异常，已退出" + StringResourceUtil.getInstance().getGroupString(R.string.mx_meeting_name, group));
            } else if ("NORMAL_CLEARING".equals(cause)) {
                WidgetUtil.showToast("您已退出" + StringResourceUtil.getInstance().getGroupString(R.string.mx_meeting_name, group));
            } else if (conference.isEnded()) {
                WidgetUtil.showToast(StringResourceUtil.getInstance().getGroupString(R.string.mx_meeting_name, group) + "已结束");
            }

            // finish is called only once, even if the end-of-conference event already started
            // finishing.
            if (!isFinishing()) {
                InstructBaseActivity.this.finish();
            }
        }

    };

     private Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted by scheduleRefresh 500 ms after each request, on the main thread.
            loadParticipants();
        }
     };

    /**
     * -1 until requestMySelfInfoWithRetry reads "mid". The HDMI handler fetches it first while it
     * is still -1.
     */
    private int myMemberId = -1;

    /**
     * The order of this list decides which member view shows which participant and which ones go
     * to the big screen. A refresh replaces it with a fresh copy of the speaker list, and a tap
     * reorders it in place.
     */
    private CopyOnWriteArrayList<IMHParticipant> participants = new CopyOnWriteArrayList<>();   //会议成员
     /**
      * Null until updateScreenLayout runs for a known layoutType; syncScreenLayout does nothing
      * while it is null.
      */
     private IMHConference.LayoutType screenLayoutType = null;
     /**
      * A leading slice of participants sized to the layout: 1, 2 or 3 entries, or the whole list
      * when it is shorter.
      */
     private List<IMHParticipant> screenParticipants = null;
     /**
      * The main classroom's participant, found by group id in updateScreenLayout. Its contact id
      * is the target of every layout sync.
      */
     private IMHParticipant mainClassParticipant = null;

     /**
      * Counts timer ticks. Every third tick, about every 9 s at the 3-second period, also pushes
      * state.
      */
     private int syncTickCount = 0;
     /**
      * Guards the one-time work in updateScreenLayout: the first rotation post, the initial notice
      * and the timer start.
      */
     private boolean layoutSynced = false;
    // 例行更新状态的任务
     private Timer timer = new Timer();

    /**
     * Set to false or true by HDMI state 0 or 1 in updateHdmiMemberType.
     */
    private boolean hdmiConnected = true;

    /**
     * 设置轮询的索引
     * @param index 轮询索引
     */
    private void setInstructIndex(int index){
        instructIndex = index;
    }

    /**
     * 设置自动导播选中的bigScreen.Id
     * @param focusedId 自动导播选中的bigScreen.Id
     */
    private void setFocusedUserId(long focusedId){
        focusedUserId = focusedId;
    }

    /**
     * 获取自动导播选中的bigScreen.Id
     * @return 自动导播选中的bigScreen.Id
     */
    private long getFocusedUserId(){
        return focusedUserId;
    }

    /**
     * 执行下一个导播轮询项
     */
    public void scheduleNextInstruct() {
        // Any queued run is dropped first. The index then advances and wraps past the end, for
        // example from 4 to 5 to 0. A member item is skipped when its tag is not numeric or when
        // the matching participant is not in the conference; a tag with no matching participant is
        // still clicked.
        getProgressHandler().removeCallbacks(instructRunnable);
        setInstructIndex(instructIndex + 1);
        // This also protects against an index set outside 0–4, since selectTile stores whatever it
        // is given.
        if (instructIndex < 0 || instructIndex >= instructViews.size()) {
            setInstructIndex(0);
        }
        final View instructView = instructViews.get(instructIndex);
        //点击在线用户，需要判断该在线用户是否在线，不在线则直接跳过，进行下一个轮询
        if (instructView instanceof MHMemberView) {
            MHMemberView memberView = (MHMemberView) instructView;
            // A tag is treated as a user id only after the numeric check; placeholder tags send
            // the item straight to skipInstruct.
            if (isValidUserId(String.valueOf(memberView.getTag()))){
                long userId = Long.parseLong(String.valueOf(memberView.getTag()));
                if (participants != null) {
                    for (int i = 0; i < participants.size(); i++) {
                        IMHParticipant participant = participants.get(i);
                        if (participant != null && Long.parseLong(participant.getUserId()) == userId) {
                            MxLog.info("participant.getUserId()--------" + participant.getUserId() + " participant.isInConf()="+participant.isInConf());
                            // The member is skipped when the matching participant is listed but
                            // isInConf is false; skipInstruct then moves the rotation on.
                            if (!participant.isInConf()) {
                                skipInstruct();
                                return;
                            }

                        }
                    }
                }
            }else {
                skipInstruct();
                return;
            }
        } else {
            //轮询的切换布局项，则判断布局，不满足则跳过下一个轮询
            if (instructView.getId() == R.id.switch_for_two_secreen) {
                MxLog.info("auto----switch_for_two_secreen--onclick");
                // Two-screen mode is skipped unless at least two non-null participants exist, and
                // three-screen mode needs three. If every item in a full pass is skipped, the next
                // pass waits one interval.
                if(countValidParticipants() < 2) {
                    skipInstruct();
                    return;
                }
            } else if (instructView.getId() == R.id.switch_for_three_secreen) {
                MxLog.info("auto----switch_for_three_secreen--onclick");
                if(countValidParticipants() < 3) {
                    skipInstruct();
                    return;
                }
            }
        }

        if (instructView != null) {
            // An accepted item ends any run of skips; the click then takes the same path as a user
            // tap, including selectTile and the state push.
            instructSkipCount = 0;
            instructView.callOnClick();
        }
        // The next item is posted after the current interval, counted from this run.
        getProgressHandler().postDelayed(instructRunnable,instructIntervalMs);

    }

    /**
     * 与会方有效数量
     */
    private int countValidParticipants() {
        // Counts only the non-null entries, because the list copied from the speaker list can hold
        // nulls. An empty list counts 0, so both layout items are skipped.
        int count = 0;
        if (participants != null) {
            for (int i = 0; i < participants.size(); i++) {
                if (participants.get(i) != null) {
                    count++;
                }
            }
        }
        return count;
    }


    private void skipInstruct() {
        // With 5 items, up to four skips in a row try the next item at once. The fifth skip resets
        // the count and waits a full interval, so a pass where nothing qualifies does not loop on
        // the main thread.
        instructSkipCount++;
        if (instructSkipCount >= instructViews.size()) {
            instructSkipCount = 0;
            getProgressHandler().postDelayed(instructRunnable, instructIntervalMs);
        } else {
            getProgressHandler().post(instructRunnable);
        }
    }

    private Runnable instructRunnable = new Runnable() {
        @Override
        public void run() {
            // One shared instance, so that removeCallbacks in the click paths, selectTile and
            // onDestroy can find and cancel it.
            scheduleNextInstruct();
        }
    };


    /**
     * 设置当前轮询项，自动导播时重新计时
     */
    private void selectTile(int index) {
        // Recording the chosen index makes the rotation continue from the item after the one
        // tapped. In auto mode the countdown restarts, so a manual choice stays for a full
        // interval.
        setInstructIndex(index);
        if (instructType == InstructType.AUTO_INSTRUCT){
            getProgressHandler().removeCallbacks(instructRunnable);
            getProgressHandler().postDelayed(instructRunnable, instructIntervalMs);
        }
    }

    /**
     * 判断userId是否为纯数字
     * @param userId userId
     * @return boolean
     */
    private boolean isValidUserId(String userId){
        // Matches digits only. The placeholder text and "null" are rejected, so callers may then
        // call Long.parseLong.
        return numericPattern.matcher(userId).matches();
    }

    private void initData() {
        // Without an intent there are no extras to read, so the screen closes at once.
        if (getIntent() == null) {
            finish();
            return;
        }

        conferenceId = getIntent().getStringExtra("conferenceId");
        businessId = getIntent().getStringExtra("bussinessID");
        courseId = getIntent().getStringExtra("courseID");

        // An empty conference id returns without finishing, so no model, watcher, group or
        // rotation is set up, and later handlers rely on their own null checks.
        if (TextUtils.isEmpty(conferenceId)) {
            return;
        }

        // The subclass must return a non-null model for this id, because getConference is called
        // on it right away.
        conferenceModel = getMHConferenceModel(conferenceId);
        conferenceInfoModel = MHConferenceModelFactory.getInstance().getInfoModel(conferenceId);
        conferenceMainModel = new MHConferenceMainModel(conferenceInfoModel);
        conference = conferenceModel.getConference();

        if (conference == null) {
            //会议是空
            finish();
            return;
        }
        // The watcher is attached before the validity check, so web-live and disconnect events are
        // handled from this point on.
        conference.addConfWatcher(confWatcher);

        if (!conferenceModel.isConfValid()) {
            //会议检查不通过则finish
            finish();
            return;
        }

        // The extra keys must match the sender's spelling, including "isRrecording" and
        // "bussinessID". A missing boolean extra defaults to false.
        recording = getIntent().getBooleanExtra("isRrecording", false);
        living = getIntent().getBooleanExtra("isLiving", false);
        recordStoreLocation = getIntent().getStringExtra("recordStoreLoc");
        coverInfoJson = getIntent().getStringExtra("coverInfoJson");
        updateRecordLiveUi();

        String groupId = getIntent().getStringExtra("groupID");
        MxLog.info("groupid----"+groupId);
        // The group supplies the lecturer and main class ids used for reordering, syncing and
        // every push, so a missing group closes the screen.
        group = GroupUtil.getGroupWithTimeout(groupId, 0);
        if (group == null){
            WidgetUtil.showToast("根据groupid获取会议信息失败");
            finish();
            return;
        }


        
        // Added only after the group check passes; their positions here define the indices 0–4
        // used by selectTile and by the rotation.
        instructViews.add(memberView1);
        instructViews.add(memberView2);
        instructViews.add(memberView3);
        instructViews.add(switchTwoScreenLayout);
        instructViews.add(switchThreeScreenLayout);


        //获取会议成员
        scheduleRefresh();
    }
    

    private void setupFragments() {
        // All three fragments go into the same container, and onResume and changeLayout show at
        // most one of them.
        instructLayout1 = ConferenceInstructLayout1.getNestedFragmentManager();
        instructLayout2 = ConferenceInstructLayout2.getNestedFragmentManager();
        instructLayout3 = ConferenceInstructLayout3.getNestedFragmentManager();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container_layout, instructLayout1);
        transaction.add(R.id.fragment_container_layout, instructLayout2);
        transaction.add(R.id.fragment_container_layout, instructLayout3);
        transaction.hide(instructLayout1);
        transaction.hide(instructLayout2);
        transaction.hide(instructLayout3);
        // The transaction is committed without waiting, so the fragments are attached after this
        // returns.
        transaction.commit();
    }

    private void scheduleRefresh() {
        MxLog.debug();
        // Each event that calls this posts a load 500 ms later on the main thread, so a change in
        // membership or streams leads to a reload.
        ThreadUtil.postDelayed(500, Types.ThreadMode.MAIN_THREAD, initRunnable);
    }

    private void loadParticipants() {
        // Returns before initData has built the main model, and after onDestroy has cleared the
        // timer.
        if (conferenceMainModel == null || timer == null) {
            return;
        }
        //获取会议成员
        conferenceModel.queryMainParticipants(3, false, new MHOperationCallback<List<IMHParticipant>, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable List<IMHParticipant> imhParticipants) {
                // A reply that arrives after onDestroy, seen through the cleared timer, is
                // ignored.
                if (timer == null) {
                    return;
                }
                // An empty or missing speaker list is treated as fatal: a toast is shown and the
                // screen closes.
                if (conferenceInfoModel != null && conferenceInfoModel.getSpeakerList() != null && conferenceInfoModel.getSpeakerList().size() != 0) {
                    if (imhParticipants != null && imhParticipants.size() != 0) {
                        // Rearranging runs before the views are refreshed, and the tag and name
                        // binding is posted to the main thread after that.
                        arrangeKeyParticipants();
                        applyParticipantsToViews(false);
                        ThreadUtil.postMain(new Runnable() {
                            @Override
                            public void run() {
                                bindMemberViews();
                            }
                        });
                    }else {
                        MxLog.debug("未发生变化");
                    }
                }else {
                    WidgetUtil.showToast("会议成员异常，请稍后再试");
                    InstructBaseActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable Types.Ignored ignored) {

            }
        });

    }

    /**
     * 重新排列与会者：主讲老师、主课堂、自己依次排列
     */
    private void arrangeKeyParticipants() {
        if (conferenceInfoModel == null){
            return;
        }
        // Works on a copy of the speaker list. Each entry is matched by user id against the
        // lecturer id, then the main class id, then the device's own id, and the first match wins,
        // so one participant fills at most one role.
        List<IMHParticipant> rearrangedList = new ArrayList<>(conferenceInfoModel.getSpeakerList());

        IMHParticipant mainLecturer = null;
        IMHParticipant mainClassParticipant = null;
        IMHParticipant myParticipant = null;


        for (int i = 0; i < rearrangedList.size(); i++) {

            IMHParticipant participant = rearrangedList.get(i);
            if(participant == null){
                continue;
            }

            // The group ids are turned into strings because participant user ids are compared as
            // text.
            if(TextUtils.equals(participant.getUserId(), String.valueOf(group.getMainLecturerId()))) {
                mainLecturer = participant;
                continue;
            }

            if(TextUtils.equals(participant.getUserId(), String.valueOf(group.getMainClassId()))) {
                mainClassParticipant = participant;
                continue;
            }

            if(TextUtils.equals(participant.getUserId(), String.valueOf(ContactUtil.getMyId()))) {
                myParticipant = participant;
            }
        }

        MxLog.info("mainLecturerId----"+group.getMainLecturerId()+" mainClassId()---"+group.getMainClassId()+" myId()---"+ContactUtil.getMyId());

        // 主讲老师在线时才重新排列
        if (mainLecturer != null && mainLecturer.isInConf()) {
            // 主讲老师排在列表第一位
            List<IMHParticipant> mReArrangedList = new ArrayList<>();
            mReArrangedList.add(mainLecturer);
            mReArrangedList.add(mainClassParticipant);  //可能为null
            mReArrangedList.add(myParticipant);  //可能为null
            // Replaces the model's participant list with exactly three slots [lecturer, main class
            // or null, self or null]. For example, speakers [self, L, X] with L in the conference
            // and no main class give [L, null, self]. When the lecturer is absent or offline,
            // nothing changes.
            conferenceInfoModel.setParticipantList(mReArrangedList);
        }
    }

    /**
     * 应用会议成员到会议视图上去
     *
     * @param isManualSwitch 是否来自用户操作指令
     */
    private void applyParticipantsToViews(boolean isManualSwitch) {
        if (conferenceInfoModel == null) {
            return;
        }

        if (isManualSwitch) {
            // 此时表示是用户操作触发
            if ( layoutType == LargeLayoutType.LARGE_TILE_1) {
                moveFocusedToFront();
            }else {
                //将最后一个成员移到第一个位置
                if (participants.size() > 1) {
                    IMHParticipant removed = participants.remove(participants.size() - 1);
                    participants.add(0, removed);
                }
            }
        }else {
            // 此时表示是会议成员变更触发
            participants = new CopyOnWriteArrayList<>(conferenceInfoModel.getSpeakerList());
            //一大屏时，将大屏选中的用户移动至第一项
            if (layoutType == LargeLayoutType.LARGE_TILE_1) {
                // The focus set by the last tile tap is kept across refreshes, so a reload in
                // one-screen mode keeps that member in front.
                moveFocusedToFront();
            }else if (layoutType == LargeLayoutType.LARGE_TILE_2){
                //两大屏时，只保留非空的人员
                participants = copyValidParticipants(participants);
            }
        }

        MxLog.debug("isManualSwitch---" + isManualSwitch+"  mConfParticipants---", participants);

            // 当前时间戳
            long now = SystemClock.elapsedRealtime();

            // 与会者都会用到的流级别
            MHStreamDescription.LevelEnum confMemLevel = MHStreamDescription.LevelEnum.MEDIUM;

                // 新的大屏流集合
                Set<MHStreamDescription> newBoardStreams = new HashSet<>();

                // The views belong to whichever fragment matches layoutType, so the number of
                // streams bound here follows the visible layout.
                List<MHMemberView> confMemViews = new ArrayList<>(Arrays.asList(currentMemberViews()));
                setMemberLogTags(confMemViews);

                // 成员流与视图依次对应
                List<MHStreamPptOrNot> conferenceStreams = buildStreamList(participants);
                // View i is paired with participant i. With three views and two participants, the
                // third view is left as it was.
                for (int i = 0; i < confMemViews.size(); i++) {
                    MHMemberView memberView = confMemViews.get(i);
                    // 小屏流安排
                    if (i < conferenceStreams.size() && memberView != null) {

                        IMHParticipant p = conferenceStreams.get(i).getParticipant();

                        memberView.setLevel(confMemLevel);
                        // Each bound participant is refreshed in the info model with the same
                        // timestamp, taken once before the loop.
                        memberView.setConfMember(p, conference, IMHMemberView.RefreshMode.REFRESH_WHEN_STREAM_RUNNING);

                        // 更新与会者状态
                        conferenceInfoModel.updateParticipantState(p, now, false);

                        // 主席的流加入大屏流
                        MHStreamDescription description = new MHStreamDescription(p, confMemLevel, memberView.getDecoderView(), memberView.getPosition());
                        // Only chairman participants are put into the board stream set. The set
                        // then replaces the previous board layout, and an empty set is passed when
                        // no chairman is shown.
                        if (conferenceInfoModel.isChairmanParticipant(p)) {
                            newBoardStreams.add(description);
                        }

                    }
                }

                // 应用大屏流变更
                conferenceInfoModel.applyStreamLayout(newBoardStreams, null, null);

            // Runs on every refresh and every manual switch, so the server layout follows the new
            // participant order.
            updateScreenLayout();

    }

    /**
     * 复制列表中非空的成员
     * */
    private CopyOnWriteArrayList copyValidParticipants( CopyOnWriteArrayList<IMHParticipant> srcList){
        // Builds a new list and leaves the source unchanged. A null source gives an empty list,
        // and the order of non-null entries is kept.
        CopyOnWriteArrayList<IMHParticipant> da = new CopyOnWriteArrayList<>();
        if ( srcList != null){
            for (int i = 0; i < srcList.size(); i++) {
                if (srcList.get(i) !=null){
                    da.add(srcList.get(i));
                }
            }
        }
        return da;
    }

    private synchronized void updateScreenLayout() {
        // Picks the slice for the current layout. For example, three-screen mode with only two
        // participants sends both. A null layoutType leaves the previous type and slice in place.
        if ( layoutType == LargeLayoutType.LARGE_TILE_1) {
            screenLayoutType = IMHConference.LayoutType.TILE_1;
            screenParticipants = participants.size() > 0 ? participants.subList(0, 1) : participants;
        } else if ( layoutType == LargeLayoutType.LARGE_TILE_2) {
            screenLayoutType = IMHConference.LayoutType.TILE_2;
            screenParticipants = participants.size() > 1 ? participants.subList(0, 2) : participants;
        } else if ( layoutType == LargeLayoutType.LARGE_TILE_3) {
            screenLayoutType = IMHConference.LayoutType.TILE_3;
            screenParticipants = participants.size() > 2 ? participants.subList(0, 3) : participants;
        }



        // 寻找mainClassParticipant
        List<IMHParticipant> IMHParticipants = new ArrayList<>(conferenceInfoModel.getSpeakerList());
        // The main class participant is looked up in the speaker list, not in the reordered list.
        // When no match is found, the previous value is kept.
        for (int i = 0; i < IMHParticipants.size(); i++) {
            IMHParticipant p = IMHParticipants.get(i);
            if (p != null && TextUtils.equals(p.getUserId(), String.valueOf(group.getMainClassId()))) {
                mainClassParticipant = p;
                break;
            }
        }

        syncScreenLayout();
        // Runs once, on the first layout computed: it starts the rotation countdown, sends the
        // initial live, record and cover state to the main classroom, and starts the sync timer.
        if (!layoutSynced) {
            // 首次同步布局时，启动导播轮询并通知主课堂
            layoutSynced = true;

            getProgressHandler().postDelayed(instructRunnable, instructIntervalMs);

            Set<String> destMembers = Collections.singleton(String.valueOf(group.getMainClassId()));
            HashMap<String, String> content = new HashMap<>(5);

            content.put("isLiving", living ? "1" : "0");
            content.put("isRecording", recording ? "1" : "0");
            content.put("recordStyle", recordStoreLocation);
            content.put("bussinessID", businessId);
            content.put("courseID", courseId);
            content.put("conferenceID", conferenceId);
            content.put("coverInfoJson", coverInfoJson);
            MHCore.getInstance().getPushService().sendMessageToMembers(IMHPushService.P2PMessage.MX_BOX_NOTIFY_MAINCLASS_LIVE_And_RECORD_And_RECORDSTYLE, destMembers, content);

            // The TimerTask runs on the timer's own thread and posts its work to the main thread.
            // It first fires after 2 s and then every 3 s until onDestroy cancels it.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    ThreadUtil.postMain(new Runnable() {
                        @Override
                        public void run() {
                            syncScreenLayout();
                            syncTickCount += 1;
                            if (syncTickCount % 3 == 0) {
                                pushStateToServer();
                            }
                        }
                    });
                }
            }, 2000, 3000);
        }
    }

    /**
     *  向服务器同步大屏布局
     */
    private synchronized void syncScreenLayout() {
        // Nothing is sent until both the layout type and the main class participant are known.
        if (screenLayoutType == null || mainClassParticipant == null) {
            return;
        }
        IMHConferenceService conferenceService = MHCore.getInstance().getConferenceService();
        if (conferenceService == null) {
            return;
        }

        // The layout is sent for the main class participant's contact, with the slice of
        // participants chosen in updateScreenLayout.
        conferenceService.syncScreenLayout(conference,
                mainClassParticipant.getContactId(),
                screenLayoutType,
                false,
                IMHConference.PollType.TYPE_NO,
                screenParticipants,
                null,
                null,
                false, true, false,
                false, false, null);
    }

    private synchronized void pushStateToServer() {
        // Called from taps, the rotation and every third timer tick; it needs the group for the
        // destination and the main class id.
        if (group == null) {
            return;
        }
        Set<String> destMembers = Collections.singleton(String.valueOf(group.getMainClassId()));
        HashMap<String, String> content = new HashMap<>(6);
        content.put("isLiving", living ? "1" : "0");
        content.put("confId", conferenceId);
        content.put("isRecording", recording ? "1" : "0");
        content.put("recordStyle", recordStoreLocation);
        content.put("bussinessID", businessId);
        content.put("courseID", courseId);
        content.put("isAutoInstruct", instructType == InstructType.AUTO_INSTRUCT ? "1" : "0");
        // "1" only when the single focused member is the main class. After a two- or three-screen
        // switch the focus is -1, so the value is "0".
        content.put("isMainClassBigScreen", focusedUserId == group.getMainClassId() ? "1" : "0");

        MHCore.getInstance().getPushService().sendMessageToMembers(IMHPushService.P2PMessage.MX_BOX_NOTIFY_MAINCLASS_STATE_SYNC, destMembers, content);
    }

    private void bindMemberViews() {
        if (conferenceInfoModel == null){
            return;
        }
        // Tags and names follow the speaker list order, for at most three entries. A null entry
        // gets a placeholder tag that fails isValidUserId. Views beyond a shorter list keep their
        // old tag and name.
        List<IMHParticipant> participants = new ArrayList<>(conferenceInfoModel.getSpeakerList());
        MHMemberView[] memberViews = new MHMemberView[]{memberView1, memberView2, memberView3};
        TextView[] textViews = new TextView[]{memberName1, memberName2, memberName3};
        for (int i = 0;i<participants.size();i++){
            if (memberViews.length > i){
                if (participants.get(i) != null) {
                    memberViews[i].setTag(participants.get(i).getUserId());
                    textViews[i].setText(participants.get(i).getName());
                } else {
                    memberViews[i].setTag("无效id");
                    textViews[i].setText("(该用户无视频信号输入)");
                }
            }
        }
    }

    private void updateRecordLiveUi() {
        // The selected state switches the icon and text styling, and the text names the action the
        // next tap performs, so "停止录制" shows while recording.
        if (recording) {
            startRecordIcon.setSelected(true);
            startRecordText.setText("停止录制");
            startRecordText.setSelected(true);
        } else {
            startRecordIcon.setSelected(false);
            startRecordText.setText("开始录制");
            startRecordText.setSelected(false);
        }
        if (living) {
            startLiveIcon.setSelected(true);
            startLiveText.setText("停止直播");
            startLiveText.setSelected(true);
        } else {
            startLiveIcon.setSelected(false);
            startLiveText.setText("开始直播");
            startLiveText.setSelected(false);
        }
    }

    private void updateInstructUi() {
        // Auto and manual controls are always shown as opposites, so exactly one mode looks
        // selected.
        if (instructType == InstructType.AUTO_INSTRUCT){
            //自动导播选中
            autoInstructIntervalText.setSelected(true);
            autoInstructText.setSelected(true);

            //手动导播未选中
            manuallyInstructIcon.setSelected(false);
            manuallyInstructText.setSelected(false);

            autoInstructIcon.setSelected(true);
            autoInstructSwitchIcon.setSelected(true);

        }else {
            //自动导播未选中
            autoInstructIntervalText.setSelected(false);
            autoInstructText.setSelected(false);

            //手动导播选中
            manuallyInstructIcon.setSelected(true);
            manuallyInstructText.setSelected(true);

            autoInstructIcon.setSelected(false);
            autoInstructSwitchIcon.setSelected(false);
        }
        // Shows the interval in whole seconds; for example 40000 ms is shown as "40秒".
        autoInstructIntervalText.setText(instructIntervalMs/1000 +"秒");

    }

    private void moveFocusedToFront() {
        // 将指定的user id移动到第一个
        IMHParticipant toFocus = null;
        // With no focus (-1) or no matching user, the list is unchanged. Otherwise the first match
        // moves to index 0; for example, focus on C turns [A,B,C] into [C,A,B].
        for (int i = 0; i < participants.size(); i++) {

            IMHParticipant p = participants.get(i);

            if (p != null && Long.parseLong(p.getUserId()) == getFocusedUserId()) {
                toFocus = p;
                break;
            }
        }

        if (toFocus != null) {
            participants.remove(toFocus);
            participants.add(0, toFocus);
        }
    }

    private List<MHStreamPptOrNot> buildStreamList(List<IMHParticipant> participants) {
        // One wrapper per entry, in the same order and including null entries, so indices still
        // match the member views.
        List<MHStreamPptOrNot> streams = new ArrayList<>();
        for (int i = 0; i < participants.size(); i++) {
            IMHParticipant p = participants.get(i);
            MHStreamPptOrNot stream = new MHStreamPptOrNot(p, false);
            streams.add(stream);
        }
        return streams;
    }

    private void setMemberLogTags(List<MHMemberView> memberViews) {
        if (memberViews == null) {
            return;
        }

        // The position set here is the same index that applyParticipantsToViews passes into each
        // stream description.
        for (int i = 0; i < memberViews.size(); i++) {
            if (memberViews.get(i) != null) {
                memberViews.get(i).setLogTag("Record_play" + i);
                memberViews.get(i).setPosition(i);
            }
        }

    }

    private MHMemberView[] currentMemberViews() {
        // A null or any other layoutType falls through to the three-screen fragment's views.
        if ( layoutType == LargeLayoutType.LARGE_TILE_1) {
            return instructLayout1.getMemberViews();
        } else if ( layoutType == LargeLayoutType.LARGE_TILE_2) {
            return instructLayout2.getMemberViews();
        } else {
            return instructLayout3.getMemberViews();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceMainModel.MessageEventLoadStream event){
        // Changes in stream loading and in the in-conference count both lead to a delayed reload
        // rather than an immediate one.
        scheduleRefresh();

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventMemberCountOfInConfChanged event){
        scheduleRefresh();
    }

    /**
     * 会议结束时关闭此页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventConferenceEnd event){
        MxLog.debug(event.getConferenceId());
        // Only the end of this conference counts. conferenceEnded makes onDestroy report the
        // chairman-removal reason instead of the screen-switch reason.
        if (conferenceModel == null){
            return;
        }
        IMHConference conference = conferenceModel.getConference();
        if (conference != null) {
            if (conference.getId().equals(event.getConferenceId())) {
                conferenceEnded = true;

                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceDiscoveryMessages.MatchedPcActivated e) {
        MxLog.info("MatchedPcActivated------------");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventModifyedChairControlState event) {
        if (event == null) {
            return;
        }

        MxLog.info("event.chairControl-----" + event.chairControl);

        // When the event reports chair control as on, local control mode is turned off on the
        // model.
        if (event.chairControl && conferenceModel != null) {
            conferenceModel.setControlMode(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.EventHdmiChange event) {
        if (event == null) {
            return;
        }
        MxLog.info("EventHdmiChange----------event.state=" + event.state + " mMyMemberID=" + myMemberId);

        // 尚未获取到自己的成员id时先请求
        if (myMemberId == -1) {
            requestMySelfInfoWithRetry(3, event);
        } else {
            updateHdmiMemberType(event);
        }
    }

    private void updateHdmiMemberType(MHConferenceModel.EventHdmiChange event) {

        IMHConferenceService conferenceService = MHCore.getInstance().getConferenceService();
        // State 0 sets the member type to "CONTROL" and state 1 to "NORMAL"; other states change
        // nothing. On success, participants are reloaded after 1.5 s, by way of scheduleRefresh's
        // own 500 ms delay.
        if (event.state == 0) {
            hdmiConnected = false;
            conferenceService.updateMbrType("" + conference.getId(), myMemberId, "CONTROL", new HttpJsonObjectCallback(true) {
                @Override
                protected void onSuccess(@Nullable JsonObject object) {
                    ThreadUtil.postMainDelayed(1_500, new Runnable() {
                        @Override
                        public void run() {
                            scheduleRefresh();
                        }
                    });

                }
            });
        } else if (event.state == 1) {
            hdmiConnected = true;
            if (conferenceService != null) {
                conferenceService.updateMbrType("" + conference.getId(), myMemberId, "NORMAL", new HttpJsonObjectCallback(true) {
                    @Override
                    protected void onSuccess(@Nullable JsonObject object) {
                        ThreadUtil.postMainDelayed(1_500, new Runnable() {
                            @Override
                            public void run() {
                                scheduleRefresh();
                            }
                        });

                    }
                });
            }
        }
    }

    private void requestMySelfInfoWithRetry(final int retry, final MHConferenceModel.EventHdmiChange event) {
        MHCore.getInstance().getConferenceService().requestMySelfInfo(conferenceId, 2, new HttpCallback1<RequestGetMyInfo.SuccessRsp>() {
            @Override
            protected void onSuccess(@Nullable RequestGetMyInfo.SuccessRsp tt) {
                if (tt != null) {
                    // The reply is turned into JSON so "mid" can be read with a default of -1. If
                    // it is still -1, the HDMI change is dropped and no retry follows.
                    JsonObject myInfoJsonObject = MHConstants.gson.toJsonTree(tt).getAsJsonObject();

                    myMemberId = GsonUtil.getInt(myInfoJsonObject, "mid", -1);

                    if (myMemberId != -1) {
                        updateHdmiMemberType(event);
                    }
                }
            }

            @Override
            protected void onFailure(int errorCode) {
                super.onFailure(errorCode);
                // The retry count goes down by one on each failure and stops only once it is below
                // zero. Starting from 3, the calls use 3, 2, 1, 0 and -1, so up to five requests
                // are made.
                if (retry < 0) {
                    return;
                }

                requestMySelfInfoWithRetry(retry -1, event);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceCommonMainFragment.RecordState event) {
        if (event == null)
            return;
        // 录制异常停止时提示并更新状态
        switch (event.state) {
            case -1:
                WidgetUtil.showToast("录制已经停止，请先插入u盘");
                recording = false;
                break;
            case -2:
                WidgetUtil.showToast("录制已经停止，存储空间不足");
                recording = false;
                break;
            case -3:
                WidgetUtil.showToast("录制已经停止，录制文件写入失败");
                recording = false;
                break;
            case -4:
                WidgetUtil.showToast("录制已经停止，U盘被拔出");
                recording = false;
                break;
            case -6:
                WidgetUtil.showToast("录制已经停止，录制文件写入nfs存储异常，请重试");
                recording = false;
                break;
            case -5:
                WidgetUtil.showToast("录制已经停止，请检查nfs存储配置是否正常");
                recording = false;
                break;
            case -7:
                WidgetUtil.showToast("录制已经停止，您的外接存储器可能异常，无法读取");
                recording = false;
                break;
            default:
                break;
        }

        updateRecordLiveUi();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        // On the first resume layoutType is null, so fragment 1 is shown without a reload; the
        // first load comes from the refresh scheduled in initData.
        super.onResume();
        // Every resume forces one-screen mode and shows that fragment. A different old layout is
        // hidden and the participants are reloaded.
        if (layoutType != null && layoutType != LargeLayoutType.LARGE_TILE_1) {
            changeLayout(LargeLayoutType.LARGE_TILE_1);
        } else {
            layoutType = LargeLayoutType.LARGE_TILE_1;
            showLayoutFragment(layoutType);
        }
        clearUiResourceCache();
    }

    /**
     * 清除UI资源缓存
     */
    private void clearUiResourceCache() {
        // Only in silent mode, and only when the stored member background is not blank after
        // trimming, is it cleared.
        if (MHAppRuntimeInfo.isSilent()) {
            MHUIResourcePreference uiResource = MHUIResourcePreference.getInstance();
            String confMemBg = uiResource.confMemberBackground.get().trim();
            if (!TextUtils.isEmpty(confMemBg)) {
                uiResource.confMemberBackground.clear();
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回、ESC、F1键时提示退出录播
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_F1) {

            DialogUtil.showMxDialogFocusPositive(this, null, "您想退出录播吗？", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (conferenceModel != null) {
                        conferenceModel.endConf(getProgressHandler(), null, "遥控器挂断");
                    }
                    finish();
                }});

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 页面销毁时退出会议并释放资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();


        // 延迟1.5秒后再移除会议监听
        ThreadUtil.postMainDelayed(1_500, new Runnable() {
            @Override
            public void run() {
                confWatcher.removeAll();
            }
        });

        if (timer != null) {
            // Cancelling and clearing the timer stops the periodic sync, and the null timer also
            // makes late participant replies and loads return early.
            timer.cancel();
            timer = null;
        }

        if (conferenceInfoModel != null) {
            // The exit reason names the chairman when the conference ended while this screen was
            // open and the chairman is known; otherwise a fixed text is used.
            if (conferenceEnded) {
                String reset = "被会议主席请离";
                if (conference != null && conference.getChairman() != null) {
                    reset = String.format("被主席请离会议(%s)", conference.getChairman().getName());
                }
                conferenceModel.exitConf(null, reset);
            }else {
                conferenceModel.exitConf(null, "由于界面切换而退出会议");
            }

            // The board streams are cleared before the model is released.
            conferenceInfoModel.applyStreamLayout(null,null,null);
            conferenceModel.release();
        }



        if (getProgressHandler() != null) {
            // Removing every callback also cancels a queued instructRunnable and any pending load.
            getProgressHandler().removeCallbacksAndMessages(null);
        }


        EventBus.getDefault().unregister(this);
        LinphoneManager.getEventBus().unregister(this);


    }
    
    
    private void changeLayout(LargeLayoutType type) {
        // The old fragment is hidden before the new one is shown, so only one layout is ever
        // visible.
        if (layoutType != null) {
            hideLayoutFragment(layoutType);
            IMHConferenceInfoModel conferenceInfoModel2 = conferenceInfoModel;
        }
        layoutType = type;
        showLayoutFragment(layoutType);

        // Reloads at once instead of through the 500 ms delay. The reload rebuilds participants
        // from the speaker list, then places the focused member first in one-screen mode or drops
        // null entries in two-screen mode.
        loadParticipants();
    }
    
    private void showLayoutFragment(LargeLayoutType layoutType) {
        // A null type matches no branch, so nothing is shown.
        if (layoutType == LargeLayoutType.LARGE_TILE_1) {
            showFragment(instructLayout1);
        } else if (layoutType == LargeLayoutType.LARGE_TILE_2){
            showFragment(instructLayout2);
        } else if (layoutType == LargeLayoutType.LARGE_TILE_3){
            showFragment(instructLayout3);
        }
        
    }
    
    private void hideLayoutFragment(LargeLayoutType layoutType) {
        // Hides only the fragment for the given type; the others are assumed to be hidden already.
        if (layoutType == LargeLayoutType.LARGE_TILE_1) {
            hideFragment(instructLayout1);
        } else if (layoutType == LargeLayoutType.LARGE_TILE_2){
            hideFragment(instructLayout2);
        } else if (layoutType == LargeLayoutType.LARGE_TILE_3){
            hideFragment(instructLayout3);
        }
    }

    private void reportControlState(String controlType) {
        if (group == null) {
            return;
        }
        HashMap<String, String> content = new HashMap<>(1);
        // Both flags are sent every time, whichever one changed, and the control type names the
        // one that changed.
        content.put("isRecording", recording ? "1":"0");
        content.put("isLiving", living ? "1":"0");
        content.put("controlType", controlType);
        Set<String> destMembers = Collections.singleton(String.valueOf(group.getMainClassId()));
        MHCore.getInstance().getPushService().sendMessageToMembers(IMHPushService.P2PMessage.MX_BOX_NOTIFY_MAINCLASS_LIVE_OR_RECORD_CONTROL, destMembers, content);
    }
}
