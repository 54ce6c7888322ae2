/*
 * Runs the incoming-call screen: it wakes the device and shows over the lock screen, displays the
 * caller on a blurred background, and lets the user answer or hang up, or answers by itself when
 * auto-answer is on. initLayout binds the views, registers for EventBus events and builds a
 * CallIncomingModel from the "confId" extra; that model's conference drives everything shown
 * afterwards, and a missing conference finishes the screen. Contact and group watchers schedule a
 * delayed refresh of the caller name, and a group that becomes dismissed hangs up the call. A
 * conference-start event opens SessionActivity and an end event closes the screen; navigateUp runs
 * from both finish and onDestroy to cancel auto-answer, unregister and drop the watchers.
 */
package cn.com.dormetra.ui.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.model.CallIncomingModel;
import cn.com.dormetra.ui.model.CallIncomingModelFactory;
import cn.com.dormetra.util.BlurAlgorithm;
import cn.com.dormetra.util.CallUtil;
import cn.com.dormetra.util.CheckAudioPermission;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHWatch4Contact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.util.AsyncImageLoader;
import com.telvilix.mhsdk.util.ImageUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;

public class CallIncommingActivity extends BaseActivity {

    /**
     * Wall-clock time in milliseconds, taken in initLayout.
     */
    long startTime;

    @BindView(R.id.call_incoming_bg)
    ImageView callIncomingBg;
    @BindView(R.id.incall_contact_head)
    ImageView contactHead;
    @BindView(R.id.hangup_btn)
    ImageButton m_hangupBtn;
    @BindView(R.id.video_answer_btn)
    ImageButton m_videoAnswerBtn;
    @BindView(R.id.tv_caller)
    TextView tv_call_from;
    @BindView(R.id.tv_caller_tip)
    TextView tv_call_from_tip;
    private String confId;
    private CallIncomingModel callIncomingModel;
    private IMHConference conference;
    private MHIContact peerContact;
    /**
     * Only ever goes from false to true, set in navigateUp and read by the delayed auto-answer
     * task.
     */
    private boolean autoAnswerCancelled;

    private MHIGroup group;
    /**
     * Rebuilds the caller label from the current conference, group and peer, e.g. a group notice X
     * gives "会议<X>"; it runs on the main thread 200 ms after a watcher event.
     */
    private Runnable updateCallerNameTask = new Runnable() {
        @Override
        public void run() {
            String name;
            if (!conference.isTypeP2p()) {
                if (group != null) {
                    tv_call_from_tip.setVisibility(View.VISIBLE);
                    name = "会议<" + group.getNotice() + ">";
                } else {
                    name = "未知会议来电";
                }
            } else {
                if (peerContact != null) {
                    name = peerContact.getName();
                } else {
                    name = "未知联系人";
                }
            }

            tv_call_from.setText(name);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard-dismissing flags are added only when the device is locked, and this happens
        // before super.onCreate runs.
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            MxLog.debug("inKeyguardRestrictedInputMode=true");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MHServerHosts.isPublic()) {
            MobclickAgent.onResume(this);
        }
        // initData2 can finish early without a conference; this repeated check also closes the
        // screen on a resume where the conference is still null.
        if (conference == null) {
            MxLog.error("conf is null,exiting..");
            finish();
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MHServerHosts.isPublic()) {
            MobclickAgent.onPause(this);
        }

    }

    @Override
    public void initLayout() {
        ButterKnife.bind(this);
        // This registration is what lets the two onMessageEvent handlers receive conference start
        // and end; navigateUp undoes it.
        EventBus.getDefault().register(this);
        startTime = System.currentTimeMillis();
        // Unlike in onCreate, these flags are added whether or not the device is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initData2();
    }

    private void initData2() {
        tv_call_from.setText("会议来电..");
        confId = getIntent().getStringExtra("confId");
        MxLog.info("initData confId", confId);
        // The model owns the conference and the answer, hangup, onConferenceEnd and release
        // actions that the rest of this screen calls.
        callIncomingModel = CallIncomingModelFactory.create(confId);

        conference = callIncomingModel.getConference();

        if (conference == null) {
            MxLog.error("conf is null,exiting..");
            finish();
            return;
        }


        // A p2p peer means a one-to-one call, and only the peer contact is watched; otherwise the
        // group is watched with both watchers, so name, member and dismissal changes reach this
        // screen.
        IMHParticipant p2PPeer = conference.getP2pPeer();
        if (p2PPeer != null) {
            peerContact = ContactUtil.getContactById(p2PPeer.getContactId());
            if (peerContact != null) {
                peerContact.addWatcher(contactWatcher);
            }
        } else {
            group = conference.getGroup();
            if (group != null) {
                group.addWatcher(contactWatcher);
                group.addWatcher(groupWatcher);
            }
        }

        showCallerInfo(conference);
        // Auto-answer waits 300 ms when the own contact is a device, and 3000 ms otherwise,
        // including when the own contact is null.
        if (CallUtil.isAutoAnswerEnabled()) {
            MHIContact myContact = MHCore.getInstance().getContactService().getSelfContact();
            if (myContact != null && myContact.isDevice()) {
                autoAnswer(300);
            } else {
                autoAnswer(3000);
            }

        }
    }

    public void autoAnswer(long time) {

        // This delayed task does nothing once navigateUp has run for this screen.
        ThreadUtil.postMainDelayed(time, new Runnable() {
            @Override
            public void run() {
                if (autoAnswerCancelled) {
                    return;
                }
                MxLog.debug("auto answer");
                // Uses the same model call as the answer button, but skips the permission checks
                // and does not post AnswerCallIncomingEvent.
                callIncomingModel.answer();
            }
        });
    }

    private void setCallerBackground(IMHConference conf) {
        // A p2p call with a known peer loads the photo asynchronously and setCallerHead sets the
        // head and background. An unknown peer, or a conference without a group, gets only a
        // background: the default head blurred with radius 20.
        if (conf.isTypeP2p()) {
            if (peerContact == null) {
                Bitmap targetBitmap = BlurAlgorithm.blur(this,
                        BlurAlgorithm.shrink(BitmapFactory.decodeResource(getResources(), com.telvilix.mhapp.R.drawable.default_contact_head)),
                        20,
                        true);
                callIncomingBg.setImageBitmap(targetBitmap);
            } else {
                ContactPhotoHelper.of(peerContact).getDrawable(false, this, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public boolean onImageLoaded(BitmapDrawable bitmapDrawable, String url, boolean isImmediate) {
                        MxLog.debug();
                        setCallerHead(bitmapDrawable);
                        return false;
                    }

                    @Override
                    public void onImageFailed(int resId) {
                        MxLog.debug();
                        // Falls back to the default icon for the peer's contact type.
                        int defaultIconResId = ContactUtil.getDefaultIconSize(peerContact.getContactType(), false);
                        Drawable drawable = getResources().getDrawable(defaultIconResId);
                        setCallerHead(drawable);
                    }

                });
            }
        } else {
            // A group call sets only the group head icon and leaves the background as it is.
            if (group != null) {
                contactHead.setImageResource(R.drawable.callincoming_head_group);
            } else {
                Bitmap targetBitmap = BlurAlgorithm.blur(this,
                        BlurAlgorithm.shrink(BitmapFactory.decodeResource(getResources(), com.telvilix.mhapp.R.drawable.default_contact_head)),
                        20,
                        true);
                callIncomingBg.setImageBitmap(targetBitmap);
            }

        }

    }

    private void setCallerHead(Drawable drawable) {
        contactHead.setImageDrawable(drawable);
        Bitmap blurBackground = null;
        // A null drawable clears the head image and falls back to the raw default head resource
        // for the background.
        if (drawable == null) {
            InputStream inputStream = getResources().openRawResource(com.telvilix.mhapp.R.drawable.default_contact_head);
            BitmapDrawable bd = new BitmapDrawable(getResources(), inputStream);
            blurBackground = BlurAlgorithm.shrink(bd.getBitmap());
        } else {
            blurBackground = BlurAlgorithm.shrink(ImageUtil.drawableToBitmap(drawable));
        }
        // Blur radius 1 here, against 20 for the default-image backgrounds in setCallerBackground.
        blurBackground = BlurAlgorithm.blur(this, blurBackground, 1, true);
        callIncomingBg.setImageBitmap(blurBackground);
    }

    private void showCallerInfo(IMHConference conf) {
        if (conf == null) {
            MxLog.error("conf == null");
            return;
        }
        // Audio conferences swap in an audio icon on the same answer button, so one click path
        // answers both kinds of call.
        if (conf.isAudioConf()) {
            m_videoAnswerBtn.setImageResource(R.drawable.incoming_audio_answer);
        }
        String caller = null;
        setCallerBackground(conf);
        if (conf.isTypeP2p()) {
            MHIContact contact = ContactUtil.getContactById(conf.getP2pPeer().getContactId());
            caller = (contact != null) ? contact.getName() : "未知联系人";

        } else {
            // Unlike the watcher refresh, which reads the group field, this looks the group up by
            // id; the label becomes the conference_group string followed by "<notice>".
            MHIGroup groupOrWait = GroupUtil.getGroupOrWait(conf.getGroupId());
            if (groupOrWait != null) {
                String conferenceGroup = getResources().getString(R.string.conference_group);
                String notice = groupOrWait.getNotice();
                caller = conferenceGroup + "<" + notice + ">";

                String text = "邀请您参加" + conferenceGroup;
                tv_call_from_tip.setText(text);
                tv_call_from_tip.setVisibility(View.VISIBLE);
            } else {
                caller = "未知会议来电";
            }
        }

        tv_call_from.setText(caller);
    }

    /**
     * The peer and the group share this watcher; any name change schedules the delayed label
     * refresh.
     */
    private MHWatch4Contact.ContactWatcher contactWatcher = new MHWatch4Contact.SimpleContactWatcher() {
        @Override
        public void onNameChanged(MHIContact contact, MHWatch4Contact.NAME notification) {
            scheduleCallerNameUpdate();
        }
    };


    private MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {

        @Override
        public void onNameChanged(MHIGroup group, MHWatch4Group.NAME notification) {
            scheduleCallerNameUpdate();
        }

        @Override
        public void onDismissedChanged(MHIGroup group, MHWatch4Group.FLAG_DISMISSED notification) {
            // Only a change to the dismissed state hangs up; a change away from it does nothing.
            if (group.isDismissed()) {
                callIncomingModel.hangup();
            }
        }

        @Override
        public void onCachedMemberAdded(MHIGroup group, MHWatch4Group.CachedMembers.Added notification) {
            scheduleCallerNameUpdate();
        }

        @Override
        public void onCachedMemberRemoved(MHIGroup group, MHWatch4Group.CachedMembers.Removed notification) {
            scheduleCallerNameUpdate();
        }

        @Override
        public void onCachedMemberUpdated(MHIGroup group, MHWatch4Group.CachedMembers.Updated notification) {
            scheduleCallerNameUpdate();
        }
    };


    private void scheduleCallerNameUpdate() {
        // Each watcher event posts the shared task to run on the main thread after 200 ms.
        ThreadUtil.postDelayed(200, Types.ThreadMode.MAIN_THREAD, updateCallerNameTask);
    }

    @OnClick({R.id.video_answer_btn, R.id.hangup_btn})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hangup_btn) {
            // The hang-up button also stops SIP registration before closing; hanging up with the
            // back key in onKeyDown does not.
            callIncomingModel.hangup();
            //停止向sip服务器注册
            LinphoneManager.stopRegisterSip();
            finish();

        } else if (id == R.id.video_answer_btn) {
            // Audio permission is checked before camera permission, even for audio conferences; a
            // missing permission opens the app's details settings and leaves the call ringing.
            if (!CheckAudioPermission.hasAudioPermission(this)) {
                WidgetUtil.showToast("您需要打开录音权限才能进行会议");
                //去应用设置中设置授权限
                openAppSettings();
                return;
            }
            if (!CheckAudioPermission.checkCameraPermission(this)) {
                WidgetUtil.showToast("您需要打开相机权限才能进行会议");
                //去应用设置中设置授权限
                openAppSettings();
                return;
            }
            // Posted before answer() is called.
            EventBus.getDefault().post(new AnswerCallIncomingEvent());
            callIncomingModel.answer();

        }
    }

    private void openAppSettings() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // SDK 9 and later use the application-details settings action with a package URI; the
        // older branch opens the settings app's InstalledAppDetails screen by class name.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), (String) null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CallIncomingModel.MessageEventConferenceStart event) {
        // Passes the same conference id to SessionActivity under "conferenceId", then closes this
        // screen.
        Intent intent = new Intent(this, SessionActivity.class);
        intent.putExtra("conferenceId", confId);
        startActivity(intent);

        finish();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventConferenceEnd event) {
        // Lets the model handle the end before the screen closes.
        callIncomingModel.onConferenceEnd();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//监听返回键
        // Back always hangs up, closes the screen and consumes the key; other keys get the default
        // handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            callIncomingModel.hangup();
            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs the cleanup on every finish path; onDestroy runs it again later.
        navigateUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressHandler.clearProgress();
        navigateUp();

    }

    /**
     * Sets the cancel flag first, so an auto-answer task that fires later returns without
     * answering. It then unregisters from EventBus, releases the model and removes whichever
     * watchers initData2 attached.
     */
    private void navigateUp() {
        autoAnswerCancelled = true;
        EventBus.getDefault().unregister(this);
        callIncomingModel.release();
        if (peerContact != null)
            peerContact.removeWatcher(contactWatcher);
        if (group != null) {
            group.removeWatcher(contactWatcher);
            group.removeWatcher(groupWatcher);
        }
    }

    @Override
    public int getResID() {
        return R.layout.activity_call_incomming;
    }

    /**
     * Carries no data; subscribers only need its type.
     */
    public class AnswerCallIncomingEvent {
    }
}
