/*
 * Chat-session screen that resolves an MHISession from its launching intent, hosts the IM
 * fragment, and swaps a calling animation or a conference fragment into the conference container
 * as the session model's InConfStatus changes. refreshConfStatus is the hub: onResume, postHandle
 * codes and EventBus events all route through it to lay out NOT_IN_CONF, CONNECTING or IN_CONF.
 * setSession owns watcher registration and creates the SessionActivityModel, so most other methods
 * dereference sessionModel once a session is set. Rotation handling adjusts top insets, fullscreen
 * flags, IM fragment visibility and the Linphone device rotation together. Launch extras are
 * re-read on every resume, and the intent is then cleared so that one-shot start actions run once.
 * Package-private fields are read and written by AddRecordCallRunnable and RecordCallRunnable.
 */
package cn.com.dormetra.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.arch.lifecycle.Lifecycle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import cn.com.dormetra.MxNotification;
import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.conference.fragment.ConferenceCommonMainFragment;
import cn.com.dormetra.conference.fragment.ConferenceScreenFragment;
import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceMainModel;
import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.ConfCallingGifFragment;
import cn.com.dormetra.ui.fragment.SessionImFragment;
import cn.com.dormetra.ui.layout.MxConfFrameLayout;
import cn.com.dormetra.ui.layout.MxFitsSystemWindowsFrameLayout;
import cn.com.dormetra.ui.model.SessionActivityModel;
import cn.com.dormetra.ui.model.SessionActivtyModelFactory;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.CallUtil;
import cn.com.dormetra.util.CheckAudioPermission;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.PopMeetingTipDialogUtil;
import cn.com.dormetra.util.PopTimeoutDialogUtil;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.SystemInfo;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhapp.conference.controller.ConferenceNewFragment;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHMyself;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.group.RealnameGroupApplication;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.MHISessionFactory;
import com.telvilix.mhsdk.session.MHWatch4Session;
import com.telvilix.mhsdk.session.MHWatch4SessionFactory;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.Config;
import org.linphone.LinphoneManager;
import org.linphone.MHLinphonePreference;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * 会话界面：聊天、会议入口与会议界面的切换、横竖屏处理。
 * 其余逻辑在SessionActivityModel中
 */
public class SessionActivity extends BaseActivity
        implements ConferenceScreenFragment.IFragmentContainer,
        ConferenceScreenFragment.ISupportFilter,
        SessionImFragment.SessionImListener,
        ConferenceNewFragment.IConfConfigStatus,
        ConferenceNewFragment.OnClickLawAdvice {

    /**
     * Class-level watcher, registered once by the static initializer rather than per instance;
     * nothing in this class removes it. Once the class is loaded, missed incoming conferences
     * raise a message notification even when no SessionActivity is open.
     */
    private static IMHConferenceService.Watcher missedCallWatcher = new IMHConferenceService.SimpleWatcher() {
        @Override
        public void onMissedIncomingConference(IMHConference conference) {
            MHISession session = conference.getSession();
            MHIContact contact = ContactUtil.getContactById(conference.getInviterId());
            String messageToDisplay = "[视频呼叫]";
            MxNotification.showMessageNotification(session, contact, messageToDisplay, true, false, false);
        }
    };

    static {
        // Runs once per class load, so the watcher is registered a single time however many
        // activity instances are created.
        IMHConferenceService conferenceService = MHCore.getInstance().getConferenceService();
        conferenceService.registerWatcher(missedCallWatcher);
    }

    /**
     * Set from intent extras in readIntentExtras on each onResume that still has an intent. It is
     * read by createRecordThenCall and by the record runnables.
     */
    String officeUuid;
    private String orgDes;
    String dnUuid;
    private String locationDn;
    private String locationDes;
    private String callType;
    private String confTheme;
    private boolean startImmediately; // 是否立刻加入会议
    private String opNumber;
    private String businessType;
    /**
     * Conference returned by the latest record-then-call path. exitConference only uses it as a
     * gate, and the reservation-timeout handler reads its id.
     */
    IMHConference conference;
    private boolean isSchedule;
    private boolean isVideoConf;
    private long meetinglength;
    private String conferStyle;
    /**
     * elapsedRealtime of the last refreshInConfBar pass. Zero means never, which lets the first
     * call through the 2-second throttle.
     */
    private long lastRefreshTime;
    /**
     * Changed only through setSession, which moves the session and group watchers along with it.
     * It is null until a session resolves and again after onDestroy.
     */
    @Nullable
    MHISession currentSession;
    @Nullable
    @BindView(R.id.btn_hangup_conf)
    CheckBox btnHangupConf;
    @Nullable
    MxFitsSystemWindowsFrameLayout rootLayout;
    View shareIdView;
    View detailView;
    @Nullable
    @BindView(R.id.in_conf_bar)
    Button inConfBar;
    private View inviteAppBar;    // 群邀请条
    private PopupWindow popupMenu;// 右上角菜单
    @Nullable
    @BindView(R.id.layout_calling_text)
    RelativeLayout rlCallingText;
    private View menuView;
    private MxConfFrameLayout confContainer;
    private ConferenceNewFragment confFragment; // 置空时移除Fragment
    private ConfCallingGifFragment callingGifFragment;
    @Nullable
    private SessionImFragment imFragment;
    /**
     * Set true by startPufaConference. readIntentExtras ANDs its negation into startImmediately,
     * so a later resume carrying the same extra does not join again. It is reset only in onCreate.
     */
    private boolean pufaStarted = false;
    private Dialog timeoutDialog;
    /**
     * Created per session by the factory in setSession and released in onDestroy. While it is
     * null, refreshConfStatus finishes the activity.
     */
    SessionActivityModel sessionModel;
    private boolean showCallingText;
    private IMHConferenceService conferenceService = MHCore.getInstance().getConferenceService();
    private boolean lawAdviceEnabled = false;

    /**
     * Created in onCreate and enabled only through startOrientationListener. It turns itself off
     * after it detects one orientation change.
     */
    public OrientationEventListener orientationListener = null;
    /**
     * -1 before the first sensor reading. It then holds 0, 90, 180 or 270 until a change is
     * detected, when it is reset to ORIENTATION_UNKNOWN.
     */
    public int mCurrentOrientation = -1;


    /**
     * 开放麦克风
     */
    private boolean openMic = true;

    /**
     * 开放视频
     */
    private boolean openVideo = true;

    /**
     * 是否刚接通（接通不足3秒）
     */
    private boolean connectedRecently = true;


    /**
     * Starts as an empty Configuration, so its orientation is undefined and the first real
     * orientation in onConfigurationChanged always counts as a change.
     */
    Configuration lastConfiguration = new Configuration();
    /**
     * Tri-state: null until the first rotation is known. While null, handleRotation always applies
     * and handleRotationForDSJ does nothing.
     */
    Boolean landscape = null;

    /**
     * 会话工厂 监听
     */
    MHWatch4SessionFactory.SessionFactoryWatcher sessionFactoryWatcher = new MHWatch4SessionFactory.SimpleSessionFactoryWatcher() {
        @Override
        public void onSessionRemoved(MHISessionFactory sessionFactory, MHWatch4SessionFactory.CachedSessions.Removed event) {
            MHISession session = event.item;

            // Identity comparison, so only removal of the exact session object shown here closes
            // the screen.
            if (session == currentSession) {
                boolean toastDeleted = !MHAppRuntimeInfo.isDebugMode();
                MHIGroup session_group = session.getGroup();
                boolean group_dismissed = false;
                // The deleted toast is skipped in debug mode and for groups that allow joining.
                // The activity finishes either way.
                if (session_group != null && session_group.isAllowJoin()) {
                    group_dismissed = true;
                }
                if (toastDeleted && !group_dismissed) {
                    WidgetUtil.showToastRes(R.string.session_detail_toast_session_deleted);
                }
                SessionActivity.this.finish();
            }
        }
    };

    /**
     * 会话监听，如果更新的是当前的会话，更新标题
     */
    MHWatch4Session.SessionWatcher sessionWatcher = new MHWatch4Session.SimpleSessionWatcher() {
        @Override
        public boolean isFiltered(MHISession session, WatchEvent e) {
            if (session == currentSession) {
                updateActionBarTitle();
            }
            // Returns true for every session, including ones that are not on screen; only the
            // current one refreshes the title.
            return true;
        }
    };

    /**
     * 群变更监听
     */
    MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public boolean filterEvent(MHIGroup group, WatchEvent event) {
            // Only a dismissal event on a group that already reports dismissed closes the screen.
            // Every other event, such as a member count change, refreshes the title and the
            // options menu.
            if (event instanceof MHWatch4Group.FLAG_DISMISSED && (group.isDismissed())) {
                SessionActivity.this.finish();
            } else {
                updateActionBarTitle();
                invalidateOptionsMenu();
            }

            return true;
        }
    };


    /**
     * 群邀请申请条点击监听
     */
    View.OnClickListener inviteAppClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (currentSession == null) {
                return;
            }

            if (currentSession.isGroupSession()) {
                // Collects the ids of the group's realname applications, with the argument passed
                // as true, and hands them to GroupInviteApplicationActivity as an Integer list
                // extra.
                List<RealnameGroupApplication> applicationList = currentSession.getGroup().getApplications(true);
                ArrayList<Integer> int_list = new ArrayList<>();
                for (RealnameGroupApplication app : applicationList) {
                    int_list.add(app.getId());
                }
                Intent intent = new Intent(SessionActivity.this, GroupInviteApplicationActivity.class);
                intent.putExtra("groupid", currentSession.getGroupId());
                intent.putExtra("application_list", int_list);
                startActivity(intent);
            }

        }
    };


    /**
     * 呼叫/挂断按钮监听
     */
    CompoundButton.OnCheckedChangeListener hangupCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked starts a record-then-call to the session's contact using the intent's
            // callType. Unchecked swaps the background and exits the conference. Calls to
            // setChecked(false) from the failure callbacks and from finishConferenceUi also land
            // in the unchecked branch when the state changes.
            if (isChecked) { // 接通
                btnHangupConf.setBackgroundResource(R.drawable.session_advisorybutton_hang);
                if (currentSession != null && currentSession.getContact() != null) {
                    startCall(currentSession.getContact(), callType, progressHandler);
                }

            } else { // 挂断
                btnHangupConf.setBackgroundResource(R.drawable.session_advisory_button_recall);
                exitConference(conference);
            }

        }
    };

    // 通知栏的广播
    private BroadcastReceiver quitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Only the quit-open-group action finishes the screen. The receiver is registered in
            // initLayout and unregistered in onDestroy.
            String action = arg1.getAction();
            switch (action) {
                case "cn.com.dormetra.quitopengroup":
                    SessionActivity.this.finish();
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * 长按内容时的上下文菜单（复制）
     */
    private class OnContentCreateContextMenuListener implements View.OnCreateContextMenuListener {
        /**
         * The text travels in the menu item's intent, so onContextItemSelected can copy it when
         * item id 0 is chosen.
         */
        private String text;

        OnContentCreateContextMenuListener(String text) {
            this.text = text;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            MenuItem item = menu.add(0, 0, 0, "复制");
            Intent intent = new Intent();
            intent.putExtra("text", text);
            item.setIntent(intent);
        }
    }

    /**
     * Wraps onReceivedControlledLayout so it can be posted as a Runnable.
     */
    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            onReceivedControlledLayout();
        }
    };

    /**
     * Turns ProgressHandler messages into progress text; codes are compared as raw values. For the
     * two failure-style cases, a null payload falls back to a default message and the payload "UC"
     * is replaced by a no-permission message. The two start and join cases first call
     * refreshConfStatus, so the layout follows the new conference state before the text appears.
     * Codes that are not listed are ignored.
     */
    @Override
    public void postHandle(Message msg) {
        MxLog.verbose(msg.what);
        String prompt = null;
        switch (msg.what) {
            case 20190101:
                prompt = (String) msg.obj;
                if (prompt == null) {
                    prompt = "发起失败，请重试";
                } else if ("UC".equals(prompt)) {
                    prompt = "无权限发起呼叫";
                }
                progressHandler.clearProgressWithMessage(prompt);
                if (callingGifFragment != null) {
                    callingGifFragment.hideGifDelayed();
                }
                break;
            case 20190102:
                refreshConfStatus();
                // For a one-to-one session the group label is replaced by the literal conference
                // word, so the group-flavoured name only appears in group sessions.
                String groupName = StringResourceUtil.getInstance().getGroupString(com.telvilix.mhalarm.R.string.mx_group_name, currentSession != null ? currentSession.getGroup() : null);
                String conference = "会议";
                if (currentSession != null && currentSession.getContact() != null) {
                    groupName = conference;
                }
                progressHandler.clearProgressWithMessage(groupName + "即将开始...");
                break;

            case 20190104:
                refreshConfStatus();
                progressHandler.clearProgressWithMessage("正在加入...");
                break;

            case 20190105:
                prompt = (String) msg.obj;
                if (prompt == null) {
                    prompt = "加入失败";
                } else if ("UC".equals(prompt)) {
                    prompt = "无权限发起呼叫";
                }
                progressHandler.clearProgressWithMessage(prompt);
                break;

            case 20190107:
                groupName = StringResourceUtil.getInstance().getGroupString(com.telvilix.mhalarm.R.string.mx_group_name,
                        currentSession != null ? currentSession.getGroup() : null);
                progressHandler.clearProgressWithMessage(groupName + "已经结束");
                break;
        }
    }


    /**
     * Pushes the VAD/DTX preference into the Linphone core, but only if the core already exists;
     * otherwise nothing happens.
     */
    private void applyVadDtx() {
        LinphoneCore linphoneCore = LinphoneManager.getLc();
        if (linphoneCore != null) {
            Boolean enableVadDtx = MHSDKPreference.getInstance().enableVadDtx.get();
            linphoneCore.enableVaddtx(enableVadDtx);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This branch runs before super.onCreate, because requestWindowFeature has to come before
        // any content is set.
        if (MHAppRuntimeInfo.isDebugMode()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The saved bundle is not passed up. initLayout looks for savedId among the intent extras,
        // not in this bundle.
        super.onCreate(null);
        MxLog.info(getClass().getSimpleName(), "onCreate----");
        applyVadDtx();
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // On these devices the initial orientation is captured first, so that
        // handleRotationForDSJ, which returns early while landscape is null, can apply the camera
        // rotation.
        if (MHAppRuntimeInfo.isDsjDevice() || MHAppRuntimeInfo.isGm1910Device()) {
            landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            handleRotationForDSJ();
        }

        pufaStarted = false;
        createOrientationListener();

    }

    @Override
    protected void onStart() {
        super.onStart();
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // While the keyguard restricts input, the window may show over the lock screen, dismisses
        // the keyguard, and turns the screen on and keeps it on.
        if (km.inKeyguardRestrictedInputMode()) {
            MxLog.debug("inKeyguardRestrictedInputMode=true");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }

        //开启了系统设置的自动旋转，则横竖都行，否则竖屏
        if (SystemInfo.isScreenAutoRotate(this)) {
            MxLog.info("isScreenAutoRotate true");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            MxLog.info("isScreenAutoRotate false");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // -1 marks "no session", the same sentinel that initLayout and onNewIntent use for a
        // missing id.
        int session_id = currentSession == null ? -1 : currentSession.getId();
        outState.putInt("savedId", session_id);
    }

    /**
     * Besides choosing the layout, it switches to fullscreen when a landscape screen opens in a
     * conference with auto-fullscreen enabled. requestWindowFeature only succeeds if the base
     * class calls this before setting content.
     */
    @Override
    public int getResID() {
        //在会议中且横屏时全屏
        if (MHCore.getInstance().getConferenceService().isInConf() && AppPreference.getInstance().autoFullscreenOnJoin.get()) {
            boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (landscape) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        return R.layout.activity_session;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        MxLog.info("SessionActivity", "onNewIntent----");
        MxLog.verbose(intent, intent.getExtras());
        // A session is looked up by id only when the id differs from the current one. Otherwise
        // newSession stays null, and the conferenceId fallback can still switch the session.
        int intId = intent.getIntExtra("id", -1);
        MHISession newSession = null;
        if (currentSession == null || intId != currentSession.getId()) {
            newSession = SessionUtil.getSession(intId);
        }

        String conferenceId = intent.getStringExtra("conferenceId");
        if (newSession == null && !StringUtil.isEmpty(conferenceId)) {
            newSession = findSessionByConference(conferenceId);
        }

        // Nothing happens when no session resolves. setSession itself also returns immediately
        // when given the object already shown.
        if (newSession != null) {
            setSession(newSession);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (currentSession != null) {
            // Resets the current session each time the screen stops.
            currentSession.resetSession();
        }

    }

    @Override
    protected void initSystemBar() {
        // In debug mode neither translucency nor tintManager is set up. applyInsetPadding also
        // returns early in debug mode, so it never reads the missing tintManager.
        if (MHAppRuntimeInfo.isDebugMode()) {
            return;
        }
        // Translucent status bar
        getWindow().setBackgroundDrawableResource(R.color.statusbar_bg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // applyInsetPadding reads the status bar height from this manager's config.
        tintManager = new SystemBarTintManager(this);

    }

    //手机方向变化监听
    private void createOrientationListener() {
        orientationListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                MxLog.info("------>> orientation", orientation);
                // Angles 20–340 are bucketed only inside ±10° windows around 90, 180 and 270; any
                // other angle in that range leaves mCurrentOrientation unchanged. Angles below 20
                // or above 340 map to 0. For example, 85 gives 90, 120 keeps the previous value,
                // and 350 gives 0.
                if (orientation == ORIENTATION_UNKNOWN)
                    return;
                int lastorientation = mCurrentOrientation;
                if (orientation <= 340 && orientation >= 20) {
                    if (orientation > 80 && orientation < 100) {
                        mCurrentOrientation = 90;
                    } else if (orientation > 170 && orientation < 190) {
                        mCurrentOrientation = 180;
                    } else if (orientation > 260 && orientation < 280) {
                        mCurrentOrientation = 270;
                    }

                } else {
                    mCurrentOrientation = 0;
                }
                MxLog.info("------>> orientation ", mCurrentOrientation, lastorientation);
                // 方向改变后恢复跟随传感器，并停止监听
                if (lastorientation >= 0 && lastorientation != mCurrentOrientation) {
                    // Reached only when a previous bucket exists (lastorientation >= 0) and
                    // differs, so the first reading just records a value. For example, a reading
                    // of 0 followed by 90 resets the field, returns the activity to sensor
                    // rotation and switches the listener off.
                    mCurrentOrientation = ORIENTATION_UNKNOWN;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    orientationListener.disable();
                }
            }
        };
    }

    public void startOrientationListener() {
        // On devices without an orientation sensor the listener is disabled instead and only a log
        // line is written.
        if (orientationListener.canDetectOrientation()) {//能够检测手机方向才启动监听.
            orientationListener.enable();
        } else {
            orientationListener.disable();
            MxLog.info("当前设备不支持手机旋转！");
        }
    }


    /**
     * 立即拨打
     */
    private void startCall(final MHIContact contact, final String callType, final ProgressHandler handler) {
        // Guards in order: no other active call, not already in a conference (reported with the
        // group-or-conference label), a session present, and a non-empty callType. An empty
        // callType ends the method without any feedback.
        boolean callResult = CallUtil.checkNoActiveCall(SessionActivity.this, true, "");
        if (!callResult) {
            return;
        }
        InConfStatus inConfStatus = getInConfStatus();
        if (inConfStatus != InConfStatus.NOT_IN_CONF) {
            String groupName = StringResourceUtil.getInstance().getGroupString(
                    com.telvilix.mhalarm.R.string.mx_group_name, currentSession != null ? currentSession.getGroup() : null);
            progressHandler.sendObject(10004, "您已经在" + groupName + "中");
            return;
        }
        //session为空时，不允许点击
        if (currentSession == null) {
            return;
        }
        MxLog.info("callType", callType);
        if (!TextUtils.isEmpty(callType)) {
            createRecordThenCall(contact, callType, handler);
        }
    }

    /**
     * 创建一条咨询记录，再拨打
     */
    private void createRecordThenCall(final MHIContact contact, final String callType, final ProgressHandler handler) {
        // The record request runs on a new tagged background thread. Unlike the runnables,
        // addRecordDetailed also sends the organisation description, location dn and description,
        // and the callType. The success and failure handling matches AddRecordCallRunnable.
        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {
                sessionModel.addRecordDetailed(String.valueOf(contact.getId()),
                        officeUuid,
                        dnUuid,
                        orgDes,
                        locationDn,
                        locationDes,
                        callType,
                        new SessionActivityModel.AddRecordResult() {
                            @Override
                            public void onSuccess(final String companyName, final String prompt) {

                                ThreadUtil.postMain(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (rlCallingText != null) {
                                            rlCallingText.setVisibility(View.GONE);
                                        }
                                        // The returned conference is stored for exitConference and
                                        // for the reservation-timeout dialog.
                                        conference = CallUtil.callContactWithText(SessionActivity.this,
                                                contact, true, companyName, prompt, handler);
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                // Falls back to a null group when no session is set, so the
                                // message can still be built.
                                String groupName = StringResourceUtil.getInstance().getGroupString(
                                        com.telvilix.mhalarm.R.string.mx_group_name, currentSession != null ? currentSession.getGroup() : null);
                                WidgetUtil.showToast("创建咨询记录失败，无法发起" + groupName);
                                if (btnHangupConf != null) {
                                    btnHangupConf.setChecked(false);
                                }
                            }
                        });
            }
        });
    }

    private void refreshLayoutOnUi(final boolean hasStatusBar, final boolean hasActionBar) {
        // Lets threads other than the main thread request an inset refresh; the padding change
        // itself runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyInsetPaddingDefault(hasStatusBar, hasActionBar);
            }
        });
    }


    /**
     * Adds the status bar height and the measured action bar height, and applies the sum as the
     * root layout's top padding and inset. If the action bar has not been measured yet (height 0),
     * it retries every 100 ms while trialTimes > 0 and otherwise leaves the padding unchanged. For
     * example, trialTimes 3 allows four attempts over about 300 ms.
     */
    private void applyInsetPadding(final boolean hasStatusBar, final boolean hasActionBar, final int trialTimes) {
        if (MHAppRuntimeInfo.isDebugMode()) {
            return;
        }
        // Visibility is set first; only a bar that is meant to be visible is measured below.
        setActionBarVisible(hasActionBar);
        int inset = 0;
        if (hasStatusBar) {
            inset += tintManager.getConfig().getStatusBarHeight();
        }
        if (hasActionBar) {
            ActionBar actionbar = getActionBar();
            // With no action bar the method returns before touching the padding, even when a
            // status bar inset was computed.
            if (actionbar == null) {
                return;
            }
            int actionbarHeight = actionbar.getHeight();
            // 标题栏尚未布局完成时，延迟重试
            if (actionbarHeight == 0) {
                MxLog.debug("actionbar.height == 0");
                if (trialTimes > 0) {
                    ThreadUtil.postMainDelayed(100L, new Runnable() {
                        @Override
                        public void run() {
                            applyInsetPadding(hasStatusBar, true, trialTimes - 1);
                        }
                    });
                }
                return;
            }
            inset += actionbarHeight;
        }
        MxLog.verbose(hasStatusBar, hasActionBar, inset);
        if (rootLayout != null) {
            rootLayout.setPadding(0, inset, 0, 0);
            rootLayout.setTopInset(inset);
        }

    }

    void applyInsetPaddingDefault(boolean hasStatusBar, boolean hasActionBar) {
        // Three retries is the default budget for an unmeasured action bar.
        applyInsetPadding(hasStatusBar, hasActionBar, 3);
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // Binds the @BindView fields. The ones marked @Nullable stay null when the layout lacks
        // those views, which is why each use checks them.
        ButterKnife.bind(this);
        rootLayout = (MxFitsSystemWindowsFrameLayout) findViewById(R.id.rootLayout);
        inviteAppBar = findViewById(R.id.layout_group_invite_app_bar);
        confContainer = (MxConfFrameLayout) findViewById(R.id.conf_fragment_container);


        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.dormetra.quitopengroup");
        registerReceiver(quitReceiver, filter);


        if (inConfBar != null) {
            // The bar starts non-clickable; setInConfBarVisible keeps clickability matched to
            // visibility.
            inConfBar.setClickable(false);
        }
        Intent intent = getIntent();
        if (intent == null) {
            MxLog.info("intent == null");
            return;
        }
        // Lookup order: the id extra, then the savedId extra, then the conferenceId extra, then
        // the service's current conference. If all of them fail, setSession(null) changes nothing,
        // and refreshConfStatus later finishes the screen because sessionModel is still null.
        int id = intent.getIntExtra("id", -1);
        if (id == -1) {
            id = intent.getIntExtra("savedId", -1);
        }
        MxLog.verbose(id);
        MHISession newSession = null;
        if (id == -1) {
            String conferenceId = intent.getStringExtra("conferenceId");
            if (conferenceId == null) {
                IMHConference conference = conferenceService.getCurrentConference();
                if (conference != null) {
                    newSession = conference.getSession();
                }

            } else {
                newSession = findSessionByConference(conferenceId);

            }
        } else {
            newSession = SessionUtil.getSession(id);
        }
        setSession(newSession);

        // 初始化右上角菜单
        initPopupMenu();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 15 dp at density
     * 1.5 gives 22.5 + 0.5 = 23.
     */
    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 初始化右上角菜单
     */
    private void initPopupMenu() {
        menuView = getLayoutInflater().inflate(R.layout.popup_menu_group_manager, null);
        shareIdView = menuView.findViewById(R.id.ly_item_group_share_id_ll);
        detailView = menuView.findViewById(R.id.ly_item_group_detail_ll);
        // The share-id entry appears only for the group owner. This is evaluated once when the
        // menu is built, so it reflects the session as of initLayout.
        boolean shareIdVisible = currentSession != null && currentSession.getGroup() != null && currentSession.getGroup().isOwner();
        shareIdView.setVisibility(shareIdVisible ? View.VISIBLE : View.GONE);
        popupMenu = new PopupWindow(this);
        popupMenu.setWidth(dip2px(this, 100));
        popupMenu.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        BitmapDrawable bd = new BitmapDrawable();
        popupMenu.setBackgroundDrawable(bd);
        popupMenu.setFocusable(true);
        popupMenu.setTouchable(true);
        popupMenu.setOutsideTouchable(true);
        popupMenu.setContentView(menuView);
        shareIdView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentSession == null) {
                    return;
                }
                if (currentSession == null || currentSession.getGroup() == null) {
                    return;
                }

                String  shareId = currentSession.getGroup().getId();
                // The title passed along is the group's display name with its member count in
                // parentheses, matching the action bar format.
                String actionBarTitle = currentSession.getGroup().getDisplayName()+"("+currentSession.getGroup().getMemberCount()+")";
                if (shareId != null) {
                    popupMenu.dismiss();
                    Intent intent = new Intent(SessionActivity.this, GroupShareIdActivity.class);
                    intent.putExtra("groupid", shareId);
                    intent.putExtra("actionBarTitle", actionBarTitle);
                    startActivity(intent);
                }
            }
        });

        detailView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentSession == null) {
                    return;
                }
                if (currentSession == null || currentSession.getGroup() == null) {
                    return;
                }
                popupMenu.dismiss();
                Intent intent = new Intent(SessionActivity.this, GroupInfoActivity.class);
                intent.putExtra("group", currentSession.getGroup().getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Returns null when the service knows no conference with this id.
     */
    private MHISession findSessionByConference(@NonNull String conferenceId) {
        IMHConference conference = MHCore.getInstance().getConferenceService().getConference(conferenceId);
        if (conference != null) {
            return conference.getSession();
        }
        return null;
    }

    /**
     * 切换当前会话
     *
     * @param session
     */
    private void setSession(MHISession session) {
        // Before switching, it leaves the old session's attached group, asks the old model to show
        // the invite bar, and moves both watchers from the old session to the new one. A new model
        // is created for each non-null session before loadConferenceInfo and bindSession, which
        // both use it.
        MxLog.debug(session);
        if (currentSession == session) {
            // 只处理会话发生了变化。
            return;
        }
        clearAttachedGroup(currentSession);
        if (sessionModel != null) {
            sessionModel.showInviteBar();
        }
        unregisterSessionWatchers();
        currentSession = session;
        registerSessionWatchers();
        if (currentSession != null) {
            sessionModel = SessionActivtyModelFactory.create(currentSession, this);
            // 加载会议信息,然后绑定会话页面
            loadConferenceInfo(currentSession);
            bindSession();
        }

    }


    /**
     * session相关的watcher
     */
    private void registerSessionWatchers() {
        // The group watcher is attached only for group sessions. unregisterSessionWatchers mirrors
        // the same check, so add and remove stay paired for a given session.
        if (currentSession != null) {
            currentSession.addWatcher(sessionWatcher);
            if (currentSession.isGroupSession()) {
                currentSession.getGroup().addWatcher(groupWatcher);
            }
        }
    }

    /**
     * 取消注册监听
     */
    private void unregisterSessionWatchers() {
        if (currentSession != null) {
            currentSession.removeWatcher(sessionWatcher);
            if (currentSession.isGroupSession()) {
                currentSession.getGroup().removeWatcher(groupWatcher);
            }
        }
    }

    /**
     * 绑定会话，进行页面初始化
     */
    private void bindSession() {
        // setSession only calls this with a non-null session. This branch finishes the screen and,
        // outside debug mode, shows the deleted toast.
        if (currentSession == null) {
            MxLog.warn2("mSession == null");
            if (!MHAppRuntimeInfo.isDebugMode()) {
                WidgetUtil.showToastRes(R.string.session_detail_toast_session_deleted);
            }
            SessionActivity.this.finish();
            return;
        }

        updateActionBarTitle();
        invalidateOptionsMenu();
        updateInviteAppBar();
        // The IM fragment is rebuilt for every bound session, and the old one is removed first so
        // the container holds one fragment.
        if (findViewById(R.id.im_fragment_container) != null) {
            if (imFragment != null) {
                removeFragment(imFragment);
            }
            imFragment = new SessionImFragment(currentSession, this);
            addFragment(R.id.im_fragment_container, imFragment, false, null);
        }

        // For group sessions the model's endSession runs before registerEvents.
        if (currentSession.isGroupSession()) {
            sessionModel.endSession();
            sessionModel.registerEvents();
        }
        if (currentSession.isContactSession()) {
            // showCallingText comes from the intent. When the calling-text layout is shown, the IM
            // fragment receives isShowCallButton false.
            WidgetUtil.setVisibleOrGone(rlCallingText, showCallingText);
            if (imFragment != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowCallButton", !showCallingText);
                imFragment.setArguments(bundle);
            }
            // Only the values video_call and audio_call trigger clickToCall, with video true and
            // false respectively. clickToCall returns early unless the IM fragment already reports
            // isAdded.
            if (businessType != null && !businessType.equals("")) {
                if ("video_call".equals(businessType)) {
                    clickToCall(true);
                } else if ("audio_call".equals(businessType)) {
                    clickToCall(false);
                }
            }
        }
    }


    @Override
    public void setListener(Activity activity) {
        // Registers the session-factory watcher and the EventBus subscription, both of which
        // onDestroy removes. The toggle listener is attached here, so earlier setChecked calls
        // start no calls.
        MHCore.getInstance().getSessionService().addWatcher(sessionFactoryWatcher);
        if (inviteAppBar != null) {
            inviteAppBar.setOnClickListener(inviteAppClickListener);
        }
        if (btnHangupConf != null) {
            btnHangupConf.setOnCheckedChangeListener(hangupCheckedListener);
        }

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void readIntentExtras() {
        // Runs on every onResume. Because onResume clears the intent afterwards, a later resume
        // without a new intent returns here and keeps the values already read.
        Intent intent = getIntent();
        if (intent == null) {
            MxLog.info("(intent == null is not init Extra");
            return;
        }
        showCallingText = intent.getBooleanExtra("isShowCallingText", false);
        // Becomes true at most once per activity instance, because pufaStarted stays true after
        // the first join.
        startImmediately = !pufaStarted && intent.getBooleanExtra("startImmediately", false);
        businessType = intent.getStringExtra("businessType");
        officeUuid = intent.getStringExtra("officeUuid");
        orgDes = intent.getStringExtra("orgdes");
        dnUuid = intent.getStringExtra("dnUuid"); // location
        locationDn = intent.getStringExtra("locationdn"); // location
        locationDes = intent.getStringExtra("locationdes"); // location
        callType = intent.getStringExtra("callType");
        opNumber = intent.getStringExtra("opNumber"); //预约号码
        isSchedule = intent.getBooleanExtra("isSchedule", false); //是否预约会议
        // Defaults when extras are absent: video conference, microphone and video open, and
        // meetinglength -1.
        isVideoConf = intent.getBooleanExtra("isVideoConf", true); // 是否视频会议
        confTheme = intent.getStringExtra("confTheme"); // 会议主题
        meetinglength = intent.getLongExtra("meetinglength", -1L);
        conferStyle = intent.getStringExtra("conferStyle");
        openMic = intent.getBooleanExtra("isOpenMic", true);
        openVideo = intent.getBooleanExtra("isOpenVideo", true);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void applyTvRotation() {
        // TV rotation handling runs only when isDebugMode is true, the same condition as
        // onCreate's fullscreen branch.
        if (!MHAppRuntimeInfo.isDebugMode()) {
            return;
        }
        handleRotationForTv();
    }

    @Override
    protected void onResume() {
        // Extras must be read before refreshConfStatus, handleStartIntent and autoStartConference,
        // which all use them. The intent is cleared after handleStartIntent so those launch
        // actions are not repeated on the next resume.
        applyTvRotation();
        super.onResume();
        readIntentExtras();
        setInConfBarVisible(false);
        WidgetUtil.setVisibleOrGone(rlCallingText, showCallingText);
        if (currentSession != null && currentSession.isGroupSession()) {
            // Looks up a running conference id by the group id as a string. updateInConfBar hides
            // the bar when that id is empty.
            updateInConfBar(MHCore.getInstance().getConferenceService().getConfId(String.valueOf(currentSession.getGroup().getId())));
            if (currentSession.getGroup().isAdmin(ContactUtil.getMyContact())) {
                // For group admins, the model fetches session info on this Timer's thread 1.5 s
                // after resume. A failure is treated as an empty id. An empty id makes
                // checkConferenceStarted show "not started" and finish the screen for share-id
                // groups.
                Timer timer2 = new Timer("get conf info thread");
                timer2.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sessionModel.fetchSessionInfo(new MHOperationCallback.StringCallback() {
                            @Override
                            public void onSuccess(@Nullable String confID) {
                                super.onSuccess(confID);
                                checkConferenceStarted(confID);
                            }

                            @Override
                            public void onFailure(int errorCode, @Nullable String message) {
                                super.onFailure(errorCode, message);
                                checkConferenceStarted("");
                            }
                        });
                        // Cancelling after the single run lets the Timer's thread end.
                        timer2.cancel();

                    }
                }, 1500L);

            }
            // Conference groups skip this refresh; other groups and contact sessions (below) are
            // refreshed on every resume.
            if (!currentSession.getGroup().isConference()) {
                sessionModel.refresh();
            }
        }
        if (currentSession != null && currentSession.isContactSession()) {
            sessionModel.refresh();
        }
        if (currentSession != null) {
            MxNotification.cancelNotification(currentSession);
        }


        LinphoneCore linphoneCore = LinphoneManager.getLc2();
        MxLog.info(this.getClass().getSimpleName(), "LinphoneCore=" + linphoneCore);
        if (linphoneCore != null) {
            LinphoneCall linphoneCall = linphoneCore.getCurrentCall();
            MxLog.info(this.getClass().getSimpleName(), "currentLinphoneCall=" + linphoneCall);
            if (linphoneCall != null) {
                MxLog.info(this.getClass().getSimpleName(), "currentLinphoneCall.getConnectedTime()=" + linphoneCall.getConnectedTime());
                MxLog.info(this.getClass().getSimpleName(), "SystemClock.elapsedRealtime()=" + SystemClock.elapsedRealtime());
                //根据当前通话时间判断是否是刚通话,如果是3s内则认为是刚通话,否则反之.
                long intervalTime = SystemClock.elapsedRealtime() - linphoneCall.getConnectedTime();
                if (intervalTime >= 3000) {
                    connectedRecently = false;
                } else {
                    connectedRecently = true;
                }

                MxLog.info(this.getClass().getSimpleName(), "intervalTime=" + intervalTime);
            }

        }

        refreshConfStatus();
        handleStartIntent();
        // 读取后清除，避免重复处理
        setIntent(null);
        autoStartConference();
    }

    /**
     * 刷新会议入口条，2秒内不重复刷新
     */
    private void refreshInConfBar() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Throttled to one pass per 2000 ms of elapsedRealtime. For example, calls at 5000 and
        // 6500 run only the first, and a call at 7000 runs again. The timestamp updates even when
        // the session is not a group and nothing else happens.
        if (lastRefreshTime == 0 || elapsedRealtime - lastRefreshTime >= 2 * 1000) {
            MxLog.info("refreshInConfBar", elapsedRealtime - lastRefreshTime, lastRefreshTime);
            lastRefreshTime = elapsedRealtime;
            if (currentSession != null) {
                if (!currentSession.isGroupSession()||
                        currentSession.getGroup()==null) {
                    return;
                }
                updateInConfBar(MHCore.getInstance().getConferenceService().getConfId(String.valueOf(currentSession.getGroup().getId())));
                if (currentSession.getGroup().isAdmin(ContactUtil.getMyContact())) {
                    // A null callback means the fetched result is not acted on here.
                    sessionModel.fetchSessionInfo(null);
                }
            }
        }
    }


    /**
     * 预约会议时自动发起会议
     */
    private void autoStartConference() {

        // voiceType is true for any conferStyle other than "chair", including null. A conference
        // that starts gets the schedule number and meeting length. The flags are cleared even when
        // the session has no group, so a scheduled start is tried once per intent.
        if (isSchedule && currentSession != null) {
            MHIGroup group = currentSession.getGroup();
            if (group != null) {
                boolean voiceType = !StringUtil.isEqual(conferStyle, "chair");
                IMHConference conference = CallUtil.callGroup(this, group, isVideoConf, opNumber, "", voiceType, progressHandler, confTheme);
                if (conference != null) {
                    conference.setConferenceSchid(opNumber);
                    conference.setConferenceMeetinglength(meetinglength);
                }

            }

            // 拨号之后将variable置空，防止执行两次
            isSchedule = false;
            opNumber = "";
        }

    }


    /**
     * 检查获取的群组信息
     *
     * @param confID 会议ID
     */
    private void checkConferenceStarted(String confID) {
        if (currentSession == null) {
            return;
        }
        MHIGroup group = currentSession.getGroup();
        if (group == null || StringUtil.isEmpty(group.getShareId())) {
            return;
        }
        if (StringUtil.isEmpty(confID)) {
            String msg = group.isAllowJoin() ? "课堂" : "会议";
            WidgetUtil.showToast(msg + "未开启");
            finish();
            return;
        }
        IMHConference conference = MHCore.getInstance().getConferenceService().getConference(confID);
        if (conference != null && conference.getMyself() != null && conference.getMyself().isInConf()) {
            MxLog.info("myself is in conf");
            return;
        }
        CallUtil.checkAndCallGroup(this, group, false, true, progressHandler);
    }

    /**
     * 处理Intent STARTIMMEDIATELY参数
     */
    private void handleStartIntent() {
        // startImmediately wins. Otherwise only ContactDetailSelectedCallType values 273 and 274
        // start a contact call, and 274 passes true as the video flag, as clickToCall does. The
        // extras are overwritten with -1 or false and the intent is set again before calling, so
        // the request is not replayed.
        if (startImmediately) { // 此参数进来一次后就失效了
            MxLog.debug("start pufa.");
            startPufaConference();
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                long callType = intent.getLongExtra("ContactDetailSelectedCallType", -1L);
                MxLog.info("SessionActivity", "whetherStartConference-----callType=====" + callType);
                if (callType == 273L ||
                        callType == 274L) {
                    intent.getBooleanExtra("scaned_box", false);
                    long contactid = intent.getLongExtra("contact_id", -1L);
                    intent.putExtra("ContactDetailSelectedCallType", -1);
                    intent.putExtra("scaned_box", false);
                    intent.putExtra("contact_id", -1);
                    setIntent(intent);
                    MHIContact contact = ContactUtil.getContactById(contactid);
                    // An unknown contact id, including the -1 default, leaves the request
                    // unanswered.
                    if (contact != null) {
                        CallUtil.callContactChecked(this, contact, callType == 274L, progressHandler);
                    }
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // With auto-rotate off, the USER_PORTRAIT request is replaced by whichever of landscape or
        // portrait the configuration currently reports, which pins the current orientation.
        if (hasFocus) {
            if (MHCore.getInstance().getConferenceService().isInConf() &&
                    AppPreference.getInstance().autoFullscreenOnJoin.get()) {
                boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                handleRotation(landscape);
            }
            // 开启了系统设置的自动旋转，则横竖都行，否则保持当前方向
            if (SystemInfo.isScreenAutoRotate(this)) {
                MxLog.info("isScreenAutoRotate true");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                MxLog.info("isScreenAutoRotate false");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);

                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MxLog.info(lastConfiguration, newConfig);
        MxLog.info("newConfig.orientation :", newConfig.orientation);
        // 仅响应方向的变化
        if (newConfig.orientation != lastConfiguration.orientation) {
            // isLandscapeScreen decides the new value. Configuration changes that do not change
            // the orientation are ignored, and the stored copy is always updated.
            handleRotation(isLandscapeScreen());
        }
        lastConfiguration.setTo(newConfig);
    }

    @Override
    public void changeOrientation() {
        // The orientation is read before super.changeOrientation, and handleRotation receives the
        // opposite value. For example, portrait now leads to handleRotation(true).
        boolean onTop = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.changeOrientation();
        handleRotation(!onTop);
    }

    public void handleRotation(boolean landscape) {
        // Repeated calls with the same value return at once. Landscape drops the status-bar inset,
        // sets FLAG_FULLSCREEN, hides the IM fragment, turns translucent status off and puts the
        // conference container in fullscreen. The action-bar inset is kept only when not in a
        // conference.
        if (this.landscape != null && this.landscape == landscape) {
            return;
        }
        this.landscape = landscape;
        applyInsetPaddingDefault(!landscape, getInConfStatus() == InConfStatus.NOT_IN_CONF);

        // 开启全屏
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        int oldFlags = attr.flags;
        if (landscape) {
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attr.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Window attributes are written back only when the fullscreen bit actually changed.
        if (oldFlags != attr.flags) {
            getWindow().setAttributes(attr);
        }

        if (landscape) {
            hideFragment(imFragment);
        } else {
            showFragment(imFragment);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(!landscape);
        }

        // Special devices use handleRotationForDSJ. Elsewhere, outside debug mode, Linphone gets
        // 90 for landscape and 0 for portrait, and a running video call is updated with null
        // params.
        if (MHAppRuntimeInfo.isDsjDevice() || MHAppRuntimeInfo.isGm1910Device()) {
            handleRotationForDSJ();
        } else if (!MHAppRuntimeInfo.isDebugMode()) {
            LinphoneCore linphoneCore = LinphoneManager.getLc();
            if (linphoneCore != null) {
                linphoneCore.setDeviceRotation(landscape ? 90 : 0);
                LinphoneCall currentCall = linphoneCore.getCurrentCall();
                if (currentCall != null && currentCall.getCurrentParamsCopy().getVideoEnabled()) {
                    linphoneCore.updateCall(currentCall, null);
                }

            }
        }
        if (confContainer != null) {
            confContainer.setFullScreen(landscape);
        }
    }


    public void handleRotationForDSJ() {
        // Rotation table: Gm1910 uses 90 for landscape and 0 for portrait. Other devices use 0/90
        // with camera 1 and 180/90 with any other camera id. For example, a non-Gm1910 device with
        // camera 0 in portrait gets 90.
        if (landscape == null) {
            return;
        }
        LinphoneCore linphoneCore = LinphoneManager.getLc();
        if (linphoneCore != null) {
            int cameraID = linphoneCore.getVideoDevice();
            MxLog.info("cameraID---" + cameraID + "  isLanscape---" + landscape);
            if (cameraID == 1) {
                if (MHAppRuntimeInfo.isGm1910Device()) {
                    linphoneCore.setDeviceRotation(landscape ? 90 : 0);
                } else {
                    linphoneCore.setDeviceRotation(landscape ? 0 : 90);
                }
            } else {
                if (MHAppRuntimeInfo.isGm1910Device()) {
                    linphoneCore.setDeviceRotation(landscape ? 90 : 0);
                } else {
                    linphoneCore.setDeviceRotation(landscape ? 180 : 90);
                }
            }

            LinphoneCall currentCall = linphoneCore.getCurrentCall();
            if (currentCall != null && currentCall.getCurrentParamsCopy().getVideoEnabled()) {
                linphoneCore.updateCall(currentCall, null);
            }
        }
    }


    //TV终端旋转
    public void handleRotationForTv() {
        LinphoneCore linphoneCore = LinphoneManager.getLc();
        // Forces rotation 0, but only while a video call is running; otherwise nothing changes.
        if (linphoneCore != null) {
            LinphoneCall currentCall = linphoneCore.getCurrentCall();
            if (currentCall != null && currentCall.getCurrentParamsCopy().getVideoEnabled()) {
                linphoneCore.setDeviceRotation(0);
                linphoneCore.updateCall(currentCall, null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SessionActivityModel.MessageEventGroupConferenceStatus event) {
        // Drops events for other groups and for screens without a session.
        if (currentSession == null || !ObjectUtil.isEqual(currentSession.getGroupId(), event.groupId)) {
            return;
        }
        updateInConfBar(event.status);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SessionActivityModel.MessageEventRefreshSession event) {
        // Only events from this screen's own model are handled, so other model instances cannot
        // switch the session here.
        if (event.model != sessionModel) {
            return;
        }

        // Rebinds to the session of the conference's group; setSession does nothing if that is
        // already the current object.
        setSession(SessionUtil.getSession(event.conference.getGroup()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SessionActivityModel.MessageEventFinishActivity event) {
        String reason = event.getReason();
        // Without a reason the default activity is started; with one, the reason is shown through
        // the progress handler. The screen finishes in both cases.
        if (TextUtils.isEmpty(reason)) {
            startActivity(new Intent(this, Config.defaultActivityClass));
        } else {
            progressHandler.sendObject(10004, reason);
        }
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SessionActivityModel.MessageEventRefreshInviteAppBar event) {
        updateInviteAppBar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventConferenceEnd event) {
        // The "callee accepts only admin calls" toast appears only for a P2P conference belonging
        // to this session. finishConferenceUi runs regardless.
        if (confFragment != null && confFragment.getConferenceModel() != null) {

            IMHConference conference = confFragment.getConferenceModel().getConference();
            if (currentSession != null) {
                if (conference != null && conference.getReleaseCause() == IMHConference.ReleaseCause.CALLEE_UNDER_CONTROL) {
                    if (conference.isTypeP2p()
                            && conference.getSession().getId()
                            == currentSession.getId()) {
                        Toast.makeText(SessionActivity.this,
                                "对方仅接受管理员呼叫", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        finishConferenceUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SessionActivityModel.MessageEventMySelfInConfChanged event) {
        refreshConfStatus();
    }

    /**
     * 我是否在会议中
     */
    public boolean isMyselfInConf() {
        IMHConference conference = conferenceService.getCurrentConference();
        if (conference == null) {
            return false;
        }
        IMHMyself myself = conference.getMyself();
        if (myself == null) {
            return false;
        }
        return myself.isInConf();
    }

    /**
     * 会议状态改变时更新inConfBar
     */
    private void updateInConfBar(String event) {
        // Decision order: the feature flag, the views being present, the group type (only
        // conference and chat groups keep the bar), the conference page being hidden, and a
        // non-empty conference id. A session without a group passes the group-type check.
        if (!MHAppPreference.getInstance().allowSessionCreateConf.get()) { // 隐藏会议入口
            MxLog.info("is not allow show seesion conf");
            return;
        }
        if (currentSession == null || inConfBar == null) {
            return;
        }
        if ((currentSession.getGroup() != null) && !currentSession.getGroup().isConference() && !currentSession.getGroup().isChatGroup()) {
            setInConfBarVisible(false);
            return;
        }

        // 会议页显示时不显示入口条
        if (confContainer.getVisibility() == View.VISIBLE) {
            setInConfBarVisible(false);
            return;
        }

        if (StringUtil.isEmpty(event)) {
            setInConfBarVisible(false);
            return;
        }
        boolean inConf = isMyselfInConf();
        setInConfBarVisible(true);
        IMHConference conference = sessionModel.getConference();
        String msg;
        // The "you are in it" text needs my current status plus a model conference whose group id
        // equals this session's; otherwise the bar invites the user to join.
        if (inConf && conference != null && ObjectUtil.isEqual(conference.getGroupId(), currentSession.getGroupId())) {
            msg = "您正在" + getResources().getString(R.string.conference_group) + "中";
        } else {
            msg = getResources().getString(R.string.conference_group) + "进行中，点击加入";
        }
        inConfBar.setText(msg);
    }

    @Override
    public void onDestroy() {

        // EventBus, the factory watcher and the orientation listener are switched off before the
        // model is released and setSession(null) detaches the session and group watchers.
        EventBus.getDefault().unregister(this);
        MHCore.getInstance().getSessionService().removeWatcher(sessionFactoryWatcher);
        orientationListener.disable();
        // Releases the conference's proximity wake lock and listener if the screen goes mid-call,
        // and lets go of the model, which holds this screen.
        if (sessionModel != null) {
            sessionModel.joinConference();
            SessionActivtyModelFactory.release(sessionModel);
        }

        // Leaves the attached group and unregisters the session and group watchers; with no
        // session set it does nothing.
        setSession(null); // 取消监听
        if (quitReceiver != null) {
            unregisterReceiver(quitReceiver);
        }
        super.onDestroy();
    }

    /**
     * 会议入口条点击
     *
     * @param v View
     */
    @OnClick(R.id.in_conf_bar)
    @Optional
    public void onClick(View v) {
        // Requires audio and then camera permission, opening the app settings page otherwise.
        if (currentSession == null) {
            return;
        }
        if (!CheckAudioPermission.hasAudioPermission(this)) {
            WidgetUtil.showToast("您需要打开录音权限才能进行会议");
            openAppSettings(SessionActivity.this);
            return;
        }
        if (!CheckAudioPermission.checkCameraPermission(this)) {
            WidgetUtil.showToast("您需要打开相机权限才能进行会议");
            openAppSettings(SessionActivity.this);
            return;
        }
        boolean inConf = isMyselfInConf();
        if (sessionModel.getConference() != null
                && inConf && sessionModel.isInConference()) {
            refreshConfStatusOnUi();

        } else {
            boolean callResult = CallUtil.checkNoActiveCall(this, true, "");
            if (!callResult) {
                return;
            }

            MHIGroup group = getSession().getGroup();
            if (group == null) {
                setInConfBarVisible(false);
                return;
            }
            if (group.isConference() || group.isChatGroup()) {
                CallUtil.inviteGroupMembers(this, group, true, progressHandler);
            }
        }
    }

    /**
     * 本地点击拨号
     *
     * @param isVideoConf 是否视频通话
     */
    @Override
    public void clickToCall(boolean isVideoConf) {// 传入true为视频通话，传入false为语音通话
        // Checks in order: no active call, not in a conference, IM fragment added, session
        // present, audio permission, then camera permission. Contact sessions call the contact
        // directly.
        MxLog.info(isVideoConf);
        boolean callResult = CallUtil.checkNoActiveCall(this, true, "");
        if (!callResult) {
            return;
        }
        InConfStatus inConfStatus = getInConfStatus();
        if (inConfStatus != InConfStatus.NOT_IN_CONF) {
            progressHandler.sendObject(10004, "您已经在会议中");
            return;
        }

        if (!isImFragmentReady()) {
            return;
        }
        if (currentSession == null) {
            return;
        }
        if (!CheckAudioPermission.hasAudioPermission(this)) {
            WidgetUtil.showToast("您需要打开录音权限才能进行会议");
            openAppSettings(SessionActivity.this);
            return;
        }
        if (!CheckAudioPermission.checkCameraPermission(this)) {
            WidgetUtil.showToast("您需要打开相机权限才能进行会议");
            openAppSettings(SessionActivity.this);
            return;
        }

        if (currentSession.isContactSession()) {
            CallUtil.callContactChecked(this, currentSession.getContact(), isVideoConf, progressHandler);
        } else if (currentSession.isGroupSession()) {
            MHIGroup group = currentSession.getGroup();
            // A non-formal member of a conference group (isClassroom) or a branch classroom
            // (isChairman) can only join a conference that is already running for the group; other
            // groups invite members. The refusal message depends on which of the two flags is set.
            boolean isClassroom = group.isConference() && !group.isFormalMember();
            boolean isChairman = group.isBranchClassroom();
            if (isClassroom || isChairman) {
                if (MHCore.getInstance().getConferenceService().isGroupInConf(String.valueOf(group.getId()))) {
                    progressHandler.showProgressMessage("正在加入" + getResources().getString(R.string.conference_group) + "...");
                    CallUtil.joinGroupConference(group, progressHandler, isVideoConf, false);
                } else {
                    if (isClassroom) {
                        progressHandler.sendObject(10004, "您不是本会议的正式成员，无法进行此操作");
                    } else if (isChairman) {
                        progressHandler.sendObject(10004, "只有主教室才能进行此操作");
                    }
                }

            } else {
                CallUtil.inviteGroupMembers(this, currentSession.getGroup(), isVideoConf, progressHandler);
            }

        }
    }

    /**
     * 按操作类型发起或加入群会议
     */
    @Override
    public void selectedOperatorType(int type) {
        // After the permission checks, type 1 and the two ConfSecretaryActivity constants map to
        // startGroupCall with different boolean combinations. Any other type does nothing.
        if (!CheckAudioPermission.hasAudioPermission(this)) {
            WidgetUtil.showToast("您需要打开录音权限才能进行会议");
            openAppSettings(SessionActivity.this);
            return;
        }
        if (!CheckAudioPermission.checkCameraPermission(this)) {
            WidgetUtil.showToast("您需要打开相机权限才能进行会议");
            openAppSettings(SessionActivity.this);
            return;
        }
        if (1 == type) {
            if (currentSession != null) {
                CallUtil.startGroupCall(currentSession.getGroup(), true, progressHandler, true, true, true);
            }

        } else if (ConfSecretaryActivity.OPERATION_TYPE_OWN_JOIN_CONF == type) {
            // 我加入会议
            if (currentSession != null) {
                CallUtil.startGroupCall(currentSession.getGroup(), true, progressHandler, true, true, false);
            }

        } else if (ConfSecretaryActivity.OPERATION_TYPE_CALL_ALL_MEMBER_CONF == type) {
            // 呼叫全部成员
            if (currentSession != null) {
                CallUtil.startGroupCall(currentSession.getGroup(), true, progressHandler, false, true, false);
            }

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no session it returns false, so no menu is shown.
        super.onCreateOptionsMenu(menu);
        if (currentSession == null) {
            return false;
        }
        getMenuInflater().inflate(R.menu.session, menu);
        // The realname item is visible but disabled for realname groups. Members appears for chat
        // groups that are not dismissed, contact for one-to-one sessions, and group-more is always
        // hidden. The preference can also hide members and contact.
        menu.findItem(R.id.action_realname).setEnabled(false);
        boolean realnameVisible = currentSession.isGroupSession()
                && currentSession.getGroup() != null
                && currentSession.getGroup().isRealname();
        menu.findItem(R.id.action_realname).setVisible(realnameVisible);
        MHIGroup group = currentSession.getGroup();
        menu.findItem(R.id.action_group_more).setVisible(false);
        boolean groupMemberVisible = currentSession.isGroupSession()
                && !(group == null || group.isDismissed())
                && group.isChatGroup();
        menu.findItem(R.id.action_members).setVisible(groupMemberVisible);

        boolean isSinglechat = (currentSession.isContactSession());
        menu.findItem(R.id.action_contact).setVisible(isSinglechat);
        if (!MHAppPreference.getInstance().contactorGroupDetail.get()) { // 隐藏联系人和群聊详情
            menu.findItem(R.id.action_members).setVisible(false);
            menu.findItem(R.id.action_contact).setVisible(false);
            menu.findItem(R.id.action_group_more).setVisible(false);
        }

        return true;
    }


    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // With no session every item is consumed without action.
        if (currentSession == null) {
            return true;
        }

        switch (item.getItemId()) {

            case R.id.action_members:
                String group = currentSession.getGroupId();
                if (!StringUtil.isEmpty(group)) {
                    Intent intent = new Intent(this, NewGroupDetailActivity.class);
                    intent.putExtra("group", group);
                    startActivity(intent);
                }
                break;
            case R.id.action_contact:
                long iid = currentSession.getContactId();
                // A negative contact id is treated as no contact, and no detail screen opens.
                if (iid >= 0) {
                    Intent intent_ = new Intent(this, ContactDetailActivity.class);
                    intent_.putExtra("contact_id", iid);
                    startActivity(intent_);
                }
                break;

            case R.id.action_group_more:
                if (currentSession != null && currentSession.getGroup() != null) {
                    if (currentSession.getGroup().isOwner()) {
                        if (popupMenu != null) {
                            // Anchored under the group-more item and shifted 16 dp left, but only
                            // for the group owner.
                            popupMenu.showAsDropDown(findViewById(R.id.action_group_more), -dip2px(this, 16), dip2px(this, 0), Gravity.RIGHT);
                        }
                    }
                }
                break;

            default:
                // 返回主界面
                boolean forground = MHAppRuntimeInfo.isForeground();
                Intent next_intent = forground ? new Intent(this, EduLessonCourseActivity.class) :
                        new Intent(this, Config.defaultActivityClass);
                startActivity(next_intent);
                finish();
                break;
        }
        return true;
    }


    private void updateActionBarTitle() {
        if (currentSession == null) {
            return;
        }
        if (getActionBar() == null) {
            return;
        }
        // A blank group name falls back to the chat-group wording when there is no share id and to
        // the conference wording otherwise. The member count is always appended, for example
        // "Team(5)".
        if (currentSession.isGroupSession() && currentSession.getGroup() != null) {
            String title = currentSession.getGroup().getName();
            if (title == null || title.trim().length() == 0) {
                if (StringUtil.isEmpty(currentSession.getGroup().getShareId())) {
                    title = "群聊";
                } else {
                    title = "会议";
                }
            }
            getActionBar().setTitle(title + "(" + currentSession.getGroup().getMemberCount() + ")");
        } else {
            getActionBar().setTitle(currentSession.getDisplayTitle());
        }
    }

    /**
     * update inviteAppBar.
     */
    private void updateInviteAppBar() {
        if (currentSession == null) {
            return;
        }
        if (inviteAppBar != null) {
            // Visible only when not in a conference and the group has realname applications (the
            // check passes false). Every other case hides the bar.
            InConfStatus status = getInConfStatus();
            if (status == InConfStatus.NOT_IN_CONF) {
                if (currentSession.isGroupSession() && currentSession.getGroup().hasRealnameApplications(false)) {
                    inviteAppBar.setVisibility(View.VISIBLE);
                    return;
                }
            }
            inviteAppBar.setVisibility(View.GONE);

        }

    }

    private boolean isImFragmentReady() {
        // isAdded is needed as well as non-null, because a freshly added fragment may not be
        // attached yet.
        return imFragment != null && imFragment.isAdded();
    }


    public MHISession getSession() {
        return currentSession;
    }

    public void resend(MHIChatLog oldEvent) {
        if (imFragment != null) {
            imFragment.resend(oldEvent);
        }
    }

    @Override
    public boolean onClickLawAdvice() {
        // Reports lawAdviceEnabled, which this class initialises to false and does not change.
        return lawAdviceEnabled;
    }

    @Override
    public boolean onReceivedControlledLayout() {
        // Applies the controlled layout to the conference's main fragment. With no current
        // conference it returns false; with no layout type it posts MessageEventLoadStream and
        // returns false. It returns true when no conference fragment exists.
        if (confFragment != null) {
            IMHConference conference = conferenceService.getCurrentConference();
            if (conference == null) {
                return false;
            }

            ConferenceCommonMainFragment mainFragment = confFragment.getMainFragment();
            if (conference.getLayoutControlType() == null) {
                EventBus.getDefault().post(new MHConferenceMainModel.MessageEventLoadStream());
                return false;
            }
            mainFragment.setLayoutMembers(conference.getLayoutControlMemberList());
            mainFragment.setLayoutMembersByUserIds(conference.getLayoutControlLockedList());
            // Under strict sync the layout switch passes false and member views are refreshed,
            // with PIP smalls shown for TILE_1. Otherwise the switch passes true.
            if (conference.isAllStrictSync() == true) {
                if (conference.getLayoutControlType() == IMHConference.LayoutType.TILE_1) {
                    mainFragment.conferenceInfoModel.setPipSmallsShown(true);
                }
                mainFragment.switchLayout(conference.getLayoutControlType(), false);
                mainFragment.refreshMemberViews();
            } else {
                mainFragment.switchLayout(conference.getLayoutControlType(), true);
            }

        }
        return true;
    }

    /**
     * The conference screens refresh only while this screen is started.
     */
    @Override
    public boolean isVisible() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    public boolean isOpenMic() {
        return openMic;
    }

    public boolean isOpenVideo() {
        return openVideo;
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // 长按事件
        switch (menuItem.getItemId()) {
            // Item id 0 is the copy entry built by OnContentCreateContextMenuListener; its text is
            // read from the item's intent.
            case 0:
                String text = menuItem.getIntent().getStringExtra("text");
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, text);
                clipboard.setPrimaryClip(clip);
                return true;
        }
        return false;
    }

    public View.OnCreateContextMenuListener getContentContextMenuListener(String text) {
        return new OnContentCreateContextMenuListener(text);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MxLog.verbose(keyCode);
        // While the conference page is visible, the conference fragment sees the key first and can
        // consume it.
        if (confContainer.getVisibility() == View.VISIBLE && confFragment != null) {
            if (confFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        // Back also hides the calling-text layout before default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && rlCallingText != null) {
            rlCallingText.setVisibility(View.GONE);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CallUtil.MessageEventConfCreated event) {
        if (currentSession == null) {
            return;
        }

        // 当前群的会议创建后刷新会议状态
        if (ObjectUtil.isEqual(currentSession.getGroupId(), event.conference.getGroupId())) {
            refreshConfStatus();
        }
    }

    @Override
    public InConfStatus getInConfStatus() {
        // Delegates to the model, so callers need sessionModel to be set.
        return sessionModel.getInConfStatus();
    }

    private void refreshConfStatusOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshConfStatus();
            }
        });
    }

    /**
     * 刷新会议状态
     */
    private void refreshConfStatus() {
        // Main thread only; refreshConfStatusOnUi is the entry point for other threads. A missing
        // model finishes the screen, which is how a launch with no resolvable session ends.
        ThreadUtil.assertMainThread();

        if (isFinishing() || destroyed) {
            MxLog.info("isFinishing() || isDestroyed");
            return;
        }
        if (sessionModel == null) {
            MxLog.warn("sessionActivityModel == null, finish");
            finish();
            return;
        }
        sessionModel.hideInviteBar();
        InConfStatus inConfStatus = getInConfStatus();
        MxLog.verbose(inConfStatus);
        // The status-bar inset applies in portrait only, and the action-bar inset only when not in
        // a conference.
        applyInsetPaddingDefault(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE,
                inConfStatus == InConfStatus.NOT_IN_CONF);

        if (imFragment != null) {
            imFragment.setRecordEnabled(inConfStatus != InConfStatus.NOT_IN_CONF);
        }
        MxLog.info(getClass().getSimpleName(), "inConfStatus====" + inConfStatus);
        switch (inConfStatus) {
            // Hides the container, forces portrait and removes the conference fragment.
            // connectedRecently is reset so the next conference fragment is created as freshly
            // connected.
            case NOT_IN_CONF: {
                confContainer.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (confFragment != null) {
                    removeFragment(confFragment);
                    confFragment = null;
                }
                sessionModel.joinConference();
                refreshInConfBar();
                updateInviteAppBar();
                connectedRecently = true;
                break;
            }

            case IN_CONF: {
                // Replaces the calling GIF with the conference fragment. The fragment is created
                // once per conference display, with this activity as both callbacks, and needs a
                // non-null model conference. startConference runs on every refresh in this state.
                if (callingGifFragment != null) {
                    removeFragment(callingGifFragment);
                    callingGifFragment = null;
                }
                confContainer.setVisibility(View.VISIBLE);
                setInConfBarVisible(false);
                updateInviteAppBar();

                if (confFragment == null) {
                    confFragment = ConferenceNewFragment.newInstance(confContainer.getId(), sessionModel.getConference().getId(), connectedRecently);
                    confFragment.setLawAdviceCallback((ConferenceNewFragment.OnClickLawAdvice) this);
                    confFragment.setConfConfigStatus((ConferenceNewFragment.IConfConfigStatus) this);
                    addFragment(confContainer.getId(), confFragment, false, null);
                }
                sessionModel.startConference();
                break;
            }
            case CONNECTING:
                // Connecting shows the calling animation instead of the conference fragment.
                onprepareConfCall();
                break;
        }

    }


    public void onprepareConfCall() {
        // Shows the container with only the status-bar inset and adds the calling GIF once. It
        // stays until IN_CONF or an end-GIF event removes it.
        if (confContainer != null) {
            confContainer.setVisibility(View.VISIBLE);
        }
        applyInsetPaddingDefault(true, false);
        setInConfBarVisible(false);

        if (callingGifFragment == null) {
            callingGifFragment = new ConfCallingGifFragment();
            addFragment(confContainer.getId(), callingGifFragment, false, null);
        }
    }

    public void doRemoveGifFragment() {
        // Returns to the chat layout after the calling animation ends: container hidden, portrait
        // forced, recording off, and the invite bar re-evaluated.
        if (callingGifFragment != null) {
            removeFragment(callingGifFragment);
            callingGifFragment = null;
        }

        confContainer.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (imFragment != null) {
            imFragment.setRecordEnabled(false);
        }
        updateInviteAppBar();
    }


    /**
     * 会议结束后的界面处理
     */
    private void finishConferenceUi() {
        MxLog.info();
        // Dismisses any timeout dialog, refreshes the state, forces portrait, fetches session info
        // again and restores both insets.
        if (timeoutDialog != null) {
            timeoutDialog.dismiss();
            timeoutDialog = null;
        }
        refreshConfStatusOnUi();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sessionModel.fetchSessionInfo(null);

        refreshLayoutOnUi(true, true);

        if (btnHangupConf != null) {
            // 此Activity中没有会议了,重置通话按钮.
            btnHangupConf.setChecked(false);
        }
        WidgetUtil.setVisibleOrGone(rlCallingText, showCallingText);
        // These finish checks run only while an intent is set; after onResume clears it they are
        // skipped. The startImmediately extra is removed so it cannot restart the conference.
        if (getIntent() != null) {
            if (startImmediately) {
                MxLog.info("web 启动的会议结束后，关闭当前的SessionActivity界面");
                startImmediately = false;
                getIntent().removeExtra("startImmediately");
                finish();
            }
            if (!TextUtils.isEmpty(callType)) {
                finish();
            }
        }
    }

    /**
     * 设置会议入口条显隐
     */
    private void setInConfBarVisible(boolean visible) {
        if (inConfBar != null) {
            // Clickability follows visibility, so a hidden bar never takes clicks.
            inConfBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            inConfBar.setClickable(visible);
        }
    }


    private void loadConferenceInfo(MHISession currentSession) {
        if (currentSession != null) {
            if (currentSession.isGroupSession()) {
                MHIGroup group = currentSession.getGroup();
                boolean isClassroom = group.isConference() && !group.isFormalMember();
                if (isClassroom) {
                    sessionModel.leaveConference(null);
                }
            }
        }
    }

    private void startPufaConference() {
        // Non-formal members of a conference group first leave through the model and join on
        // success. They join in NORMAL mode when callType is "pufa" or the group allows joining,
        // and OBSERVED otherwise; everyone else joins NORMAL directly. The flags are reset right
        // away, before the asynchronous join completes.
        if (currentSession != null && currentSession.isGroupSession()) {
            final MHIGroup group = currentSession.getGroup();
            boolean isClassroom = group.isConference() && !group.isFormalMember();
            if (isClassroom) {
                sessionModel.leaveConference(new MHOperationCallback.SimpleCallback() {
                    @Override
                    public void onFailure(int errCode) {
                        WidgetUtil.showToast("加入失败");
                    }

                    @Override
                    public void onSuccess() {
                        IMHConference.ConfMode mode = "pufa".equals(callType) ? IMHConference.ConfMode.NORMAL : IMHConference.ConfMode.OBSERVED;
                        if (group.isAllowJoin()) {
                            mode = IMHConference.ConfMode.NORMAL;
                        }
                        CallUtil.joinGroupAsync(getSession().getGroup(), true, progressHandler, true, mode, true);
                    }
                });
            } else {
                IMHConference.ConfMode mode = IMHConference.ConfMode.NORMAL;
                CallUtil.joinGroupAsync(getSession().getGroup(), true, progressHandler, true, mode, true);
            }
        }
        startImmediately = false;
        pufaStarted = true;
    }

    /**
     * 离开附加的Group(如果有的话)
     *
     * @param session MHISession
     */
    private void clearAttachedGroup(MHISession session) {
        // Only groups reporting canModify are detached. Non-group sessions and sessions without a
        // group are left alone.
        if (session == null) {
            return;
        }
        if (!session.isGroupSession()) {
            return;
        }
        if (session.getGroup() == null) {
            return;
        }
        MHIGroup group = session.getGroup();
        if (!group.canModify()) {
            MxLog.debug("not attacher");
            return;
        }
        MHCore.getInstance().getGroupService().detachGroup(group, null);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventConfTimeOut event) {
        // A warning creates and stores the dialog. The other event dismisses it but keeps the
        // reference until finishConferenceUi clears it.
        if (event.isTimeoutWarning()) {
            timeoutDialog = PopTimeoutDialogUtil.createTimeoutDialog(this, event.getConferenceId());
        } else {
            if (timeoutDialog != null) {
                timeoutDialog.dismiss();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventReservationConfTimeOut event) {
        MxLog.info("MessageEventReservationConfTimeOut");
        // Built from the conference stored by the record-then-call path, and shown only if it is
        // not already showing.
        Dialog meetingTimeOutDialog = PopMeetingTipDialogUtil.createEndConfDialog(progressHandler, this,
                conference.getId());
        MxLog.info("meetingTimeOutDialog", meetingTimeOutDialog);
        if (meetingTimeOutDialog != null && !meetingTimeOutDialog.isShowing()) {
            meetingTimeOutDialog.show();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventFragmentHide event) {
        MxLog.debug();
        finishConferenceUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConfCallingGifFragment.MessageEventEndGif event) {
        doRemoveGifFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceService.MessageCallInitFail event) {
        // Only for a logged-in internal user on an internal build: SDK logging is turned on and
        // guidance is shown. Everyone else gets nothing.
        MHIContact loginUser = MHCore.getInstance().getContactService().getSelfContact();
        if (loginUser == null) {
            return;
        }
        if (MHAppPreference.getInstance().internalUser.get(false) && loginUser.isInternalUser()
                && Constants.isInternalBuild) {
            MHLinphonePreference.getInstance().SDK_LOG.set(true);
            DialogUtil.showMessageDialog(this, "",
                    "【内测用户】检测到linphone出现异常，需要您协助定位，请按如下步骤操作：\n" +
                            "1、再次发起呼叫\n" +
                            "2、提交日志\n" +
                            "3、由于我们已自动打开SDK详细日志，对性能有较大影响，为避免影响正常使用，请在关于界面手动关闭",
                    null);
        }
    }

    public static boolean isCurrentSession(MHISession session) {
        // True only when the top activity is a SessionActivity showing this exact session object
        // and the app is not in the background.
        Activity activityTop = PhoneCallApplication.getInstance().getTopActivity();
        if (activityTop instanceof SessionActivity
                && ((SessionActivity) activityTop).getSession() == session) {
            return !PhoneCallApplication.isRunInBackground();
        }
        return false;
    }

    private void exitConference(IMHConference conference) {
        // The parameter only gates the call; the service's current conference is what gets exited,
        // with a fixed reason string.
        if (conference != null && !conference.isEnded()) {
            IMHConferenceService service = MHCore.getInstance().getConferenceService();
            service.exitConf(service.getCurrentConference(), null, "主动挂断");
        }
    }


    public interface RemoteControllable {
        /**
         * Closes the screen when remote control ends; true when it did.
         */
        boolean remoteControlFinish();
    }

    /**
     * Interface callbacks that this screen leaves empty. The two control-visibility queries below
     * always report false.
     */
    @Override
    public void filterSave(long[] filterIds) {
    }

    @Override
    public void startPolling(IMHConference.PollType polltype, List<Long> pollids, boolean reversPoll) {
    }

    public boolean isShowingConfMoreControls() {
        return false;
    }

    @Override
    public boolean isShowingConfControls() {
        return false;
    }


    @Override
    public void refreshOnlineNumber() {
    }

    private void openAppSettings(Context context) {
        // The intent is started as a new task. From API 9 it opens the app's details page through
        // a package URI; the else branch uses the legacy settings class for API 8 and below.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }


}
