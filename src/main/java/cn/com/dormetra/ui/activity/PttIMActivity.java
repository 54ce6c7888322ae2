/*
 * Records a push-to-talk voice clip as soon as the screen opens and sends it to a group session:
 * the group named in the preferences, or else the first known group. initLayout prepares the audio
 * directory, registers the volume-up broadcast receiver and starts recording through startRecord.
 * A Timer then polls the recorder every 200 ms to update the volume icon and the countdown on the
 * main thread. Releasing volume up, pressing back or reaching 60 seconds all lead to finishRecord,
 * which stops the recorder, copies the temp file to a numbered backup and hands both paths to
 * sendAudio. recordStartTime and recorder are the shared state: they are set while a recording is
 * live and reset afterwards, so repeated finishRecord calls only close the screen.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.im.IMInterface;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.AudioUtil;
import cn.com.dormetra.util.DSJStatusManager;
import cn.com.dormetra.util.VoicePlayerUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.im.ChatContentImAudio;
import com.telvilix.mhsdk.im.ImChatLog;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.FileUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Assert;

/**
 * PTT语音录制界面: 打开即开始录音, 松开音量加键或按返回键时结束录音并发送
 */
public class PttIMActivity extends BaseActivity {

    /**
     * Broadcast actions for volume-up press and release; only the release action is added to the
     * receiver's filter in initRecordEnvironment.
     */
    public static final String ZZX_ACTION_UP_KEYCODE_VOLUME_UP = "zzx_action_up_keycode_volume_up";
    public static final String ZZX_ACTION_DOWN_KEYCODE_VOLUME_UP = "zzx_action_down_keycode_volume_up";

    private View recordIndicatorLayout;// 录音指示器
    /**
     * Both limits are in seconds and are multiplied by 1000 before being compared with elapsed
     * milliseconds in refreshVolume: the countdown appears after 50 s and finishRecord runs at 60
     * s.
     */
    private static final int MAX_AUDIO_DURATION = 60;// 最大录制秒数
    private static final int MAX_AUDIO_DURATION_SHOW_TIME = 50;// 超过this的秒数后显示时间
    /**
     * 录制开始时间<br>
     * 它也是标记录音是否正在录制的标记。在录音逻辑进行中不为0，结束后为0
     */
    private long recordStartTime = 0;
    /**
     * android底层的录音器
     */
    private MediaRecorder recorder = null;
    /**
     * 录音音量的定时刷新Timer
     */
    private Timer refreshTimer = null;

    // 录音指示器中互斥显示的layout
    private View recordingLayout;
    private View cancelRecordLayout;

    private ImageView volumeImage;// 音量大小Image
    private TextView durationText;// 剩下多少秒
    private MHISession session;

    /**
     * startRecord inflates this stub once and then sets the field to null, so null here means the
     * indicator views have already been looked up.
     */
    @BindView(R.id.vs_record_indicator)
    ViewStub vsRecordIndicator;
    /**
     * Keeps registration and unregistration paired, so onDestroy never unregisters a receiver that
     * was never registered.
     */
    private boolean receiverRegistered = false;

    @BindView(R.id.cancelButton)
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public int getResID() {
        return R.layout.activity_ptt_im;
    }

    @Override
    public void initLayout() {
        super.initLayout();

        // cover the lockscreen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Binding must happen before startRecord, which inflates vsRecordIndicator, and before
        // sendAudio uses cancelButton.
        ButterKnife.bind(this);

        // 初始化录音
        initRecordEnvironment();

        // 如果没有Ptt会话，给提示
        session = findPttSession();

        // Without a group session startRecord never runs, so validateSessionStatus never receives
        // a null session; finish() does not return from this method, so the cancel listener below
        // is still set.
        if (session == null || session.getGroup() == null) {
            WidgetUtil.showToast("请设置PTT会议");
            finish();
        } else {
            // Passing null makes refreshRecordStatus only show the indicator, without switching
            // between the recording and cancel layouts.
            startRecord(null);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化录音文件路径, 并注册音量加键松开的广播
     */
    private void initRecordEnvironment() {
        // 看临时目录是否存在，不存在就创建
        File dir = new File(getAudioDirectory());
        // mkdir creates only the last path segment, so the cache directory returned by SundryUtil
        // must already exist.
        if (!dir.exists()) {
            dir.mkdir();
        }
        // 注册音量加松开广播
        if (!receiverRegistered) {
            receiverRegistered = true;
            // Only the release action is added, so the receiver gets key-up broadcasts and no
            // key-down ones.
            IntentFilter filter = new IntentFilter();
            filter.addAction(ZZX_ACTION_UP_KEYCODE_VOLUME_UP);
            registerReceiver(volumeKeyReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the recorder is released, so no new refreshVolume tick
        // starts once the recorder goes away; both fields are already null when finishRecord has
        // run, and these checks then skip.
        super.onDestroy();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (recorder != null) {
            AudioUtil.stopRecording(recorder);
            recorder = null;
        }
        if (volumeKeyReceiver != null && receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(volumeKeyReceiver);
        }
        // Clears the flag that startRecord set; every exit path ends in finish(), so this runs on
        // each of them.
        DSJStatusManager.getInstance().setPttActive(false);
        lastVolumeKeyTime = 0;
    }

    /**
     * 查找PTT会议
     *
     * @return pttSession
     */
    private MHISession findPttSession() {
        // Returns the preferred group's session; with no match it falls back to the first group,
        // and with no groups it returns null. For example, with groups [g1, g2] a preference of g2
        // gives g2's session and a preference of g9 gives g1's.
        String preference_group_id = AppPreference.getInstance().defaultPptGroup.get();

        // Copying into a new ArrayList makes the loop iterate over a snapshot rather than the list
        // that GroupUtil returned.
        ArrayList<MHIGroup> groups = new ArrayList<>(GroupUtil.getGroups());
        for (MHIGroup g : groups) {
            if (StringUtil.isEqual(preference_group_id, g.getId())) {
                return SessionUtil.getSession(g);
            }
        }

        if (groups.isEmpty()) {
            return null;
        }
        return SessionUtil.getSession(groups.get(0));
    }

    /**
     * 开始录音动作
     *
     * @param event
     */
    public void startRecord(MotionEvent event) {
        // A failed check closes the screen before the PTT flag is set or any recorder is opened.
        if (!validateSessionStatus()) {
            finish();
            return;
        }

        DSJStatusManager.getInstance().setPttActive(true);

        // 如果正在录音，不重新开始录音
        if (recordStartTime == 0) {
            // 记录开始录音时间戳
            recordStartTime = System.currentTimeMillis();
            // 显示录音指示器控件，第一次时ViewStub中的控件实例化
            if (vsRecordIndicator != null) {
                // A ViewStub can be inflated only once, so the field is set to null right after
                // and the child views are looked up from the inflated layout.
                vsRecordIndicator.inflate();
                vsRecordIndicator = null;
                recordIndicatorLayout = findViewById(R.id.layout_record_indicator);

                recordingLayout = findViewById(R.id.layout_recording);
                cancelRecordLayout = findViewById(R.id.layout_cancel_record);

                volumeImage = (ImageView) findViewById(R.id.iv_record_indicator_volume);
                durationText = (TextView) findViewById(R.id.tv_record_duration);
            }
            // 录音，先删上次录音存留的文件
            String recordFilePath = getTempAudioPath();
            File tempFile = new File(recordFilePath);
            // File.length() is 0 for a missing file, so the delete only happens when a leftover
            // recording with content exists.
            if (tempFile.length() > 0) {
                tempFile.delete();
            }
            // If this returns null, the timer ticks do nothing and finishRecord just closes the
            // screen.
            recorder = AudioUtil.startRecording(recordFilePath);

            // 定时刷新音量
            refreshTimer = new Timer("mRefreshVolumeTimer");
            // The first tick comes after 200 ms and later ticks follow every 200 ms on the Timer's
            // own thread, so refreshVolume must post all view work to the main thread.
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    refreshVolume();
                }
            }, 200, 200);
        }

        // 显示语音录制条，设置录制的倒计时控件为不显示
        durationText.setVisibility(View.GONE);
        // With recording active this shows the indicator; if recordStartTime is still 0 it hides
        // the indicator and closes the screen.
        refreshRecordStatus(event);
    }

    /**
     * 刷新录音状态,
     * 如果录音指示器已经显示,则更新语音取消
     *
     * @param event null时不处理录音取消
     */
    public void refreshRecordStatus(MotionEvent event) {
        // A recordStartTime of 0 means no recording is live, so there is nothing to show and the
        // screen closes.
        if (recordStartTime == 0) {
            recordIndicatorLayout.setVisibility(View.INVISIBLE);
            finish();
            return;
        }

        recordIndicatorLayout.setVisibility(View.VISIBLE);
        // Only a real touch event switches to the recording layout; a null event leaves both inner
        // layouts as they were inflated.
        if (event == null) {
            return;
        }

        recordingLayout.setVisibility(View.VISIBLE);
        cancelRecordLayout.setVisibility(View.GONE);
    }

    private static int[] volumeIcons = {R.drawable.session_recording_indicator_volume_02,
            R.drawable.session_recording_indicator_volume_03, R.drawable.session_recording_indicator_volume_04,
            R.drawable.session_recording_indicator_volume_05, R.drawable.session_recording_indicator_volume_06,
            R.drawable.session_recording_indicator_volume_07,};

    /**
     * 刷新音量粒度, 并在接近最大时长时显示剩余秒数
     */
    void refreshVolume() {
        // Read once: the UI thread nulls the field when recording ends.
        MediaRecorder recorder = this.recorder;
        // Once finishRecord or onDestroy has set the field to null, a pending tick does nothing.
        if (recorder != null) {
            // MediaRecorder.getMaxAmplitude returns the peak since the previous call, so each tick
            // measures about the last 200 ms; dividing by 32767 maps that peak into the range 0 to
            // 1.
            double ratio = (double) recorder.getMaxAmplitude() / 32767;
            // 校正
            double calibration = 1.2;
            // With a ratio of 0.5, (0.5*6+0.5)*1.2 = 4.2, which truncates to index 4 (volume_06).
            // Silence gives 0.6, which becomes index 0. Full scale gives 7.8, which is clamped to
            // 5 (volume_07).
            double iconIndex = Math.min(Math.max(0, (ratio * volumeIcons.length + 0.5) * calibration),
                    volumeIcons.length - 1);
            setVolumeImage(volumeImage, volumeIcons[(int) iconIndex]);
            ThreadUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    // Elapsed time is computed on the main thread; integer division drops the
                    // fraction, so at 52300 ms the text reads 60 - 52 = 8 seconds.
                    final long pastDuration = System.currentTimeMillis() - recordStartTime;
                    // 超过提示时长显示剩余秒数,达到最大值则停止录制
                    if (pastDuration > MAX_AUDIO_DURATION_SHOW_TIME * 1000) {
                        durationText.setVisibility(View.VISIBLE);
                        durationText.setText(String.format("您还可以说 %d 秒",
                                                           MAX_AUDIO_DURATION - pastDuration / 1000));
                    }

                    // A runnable already queued when the first finishRecord cancels the timer
                    // later finds recorder null and only calls finish().
                    if (pastDuration >= MAX_AUDIO_DURATION * 1000) {
                        finishRecord(null);
                    }
                }
            });
        }
    }

    /**
     * The post is needed because refreshVolume calls this from the Timer thread, and ImageView may
     * only be changed on the main thread.
     */
    private static void setVolumeImage(final ImageView imageView, final int volumeIcon) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                imageView.setImageResource(volumeIcon);
            }
        });
    }

    /**
     * The fixed name means every recording reuses the same temp file; startRecord deletes any
     * leftover copy first.
     */
    private String getTempAudioPath() {
        return getAudioDirectory() + "audio_temp.amr";
    }

    /**
     * 验证会话状态(是否已经加入了群组,是否是好友)
     *
     * @return
     */
    public boolean validateSessionStatus() {
        // A contact session passes only when the contact is a friend; otherwise a system message
        // with an addcontact link is logged into the session and recording is refused.
        if (session.isContactSession()) {// 判断是否是好友
            MHIContact contact = session.getContact();
            if (contact.isFriend(false, false)) {
                return true;
            } else {
                String sendGroupInviteMsg = "您还不是TA的好友。请先发送好友验证请求，对方通过后才能通话和聊天。<a href=\"addcontact://" +
                    contact.getId() + "\">发送好友验证</a>";
                MHChatLogService.getInstance().addTypedSysMsgLog(
                    session, sendGroupInviteMsg);
                return false;
            }
        }

        // 群组会话,先看该组是否在允许讲话的列表里且满足条件,再判断会议是否被删除或是否已离开
        if (session.isGroupSession()) {
            MHIGroup group = session.getGroup();
            // A group passes in two ways: it is in allowedGroupIds, not dismissed and able to
            // speak; or it is not real-name and the user is a member. Any other group session
            // shows the toast, and a session that is neither contact nor group returns false
            // without a message.
            if (allowedGroupIds.contains(session.getGroup().getId()) && !session.getGroup().isDismissed()
                    && session.getGroup().canSpeak()) {
                return true;
            }
            if (!group.isRealname() && group.isMember()) {
                return true;
            }
            WidgetUtil.showToast("此会议已被删除或您已离开此会议");
        }
        return false;
    }

    // 指示允许通信的组列表
    private List<String> allowedGroupIds = new ArrayList<>();

    /**
     * 结束录音,包括重置指示器,释放录音设备,并发送录音
     *
     * @param event null时不处理录音取消
     */
    public void finishRecord(MotionEvent event) {
        // Same guard as initLayout, so a back press or a volume release without a group session
        // just closes the screen.
        if (session == null || session.getGroup() == null) {
            finish();
            return;
        }

        // recordIndicatorLayout stays null until startRecord inflates the stub.
        if (recordIndicatorLayout != null) {
            recordIndicatorLayout.setVisibility(View.INVISIBLE);
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (recorder == null) {
            finish();
            return;
        }

        AudioUtil.stopRecording(recorder);
        recorder = null;
        if (recordStartTime == 0) {
            // 存在停止timer两次的情况
            finish();
            return;
        }

        String recordFilePath = getTempAudioPath();

        // 留一份复制的带有后缀的文件,在消息未成功发送时复原文件名
        String recordRenameFilePath = getRestoreAudioPath();
        // The temp file is given to the local chat log and the numbered copy to
        // IMInterface.sendAudio; restoreIndex keeps the copies apart, for example
        // audio_to_restore_temp1.amr and then audio_to_restore_temp2.amr.
        FileUtil.copyFile(recordFilePath, recordRenameFilePath);
        sendAudio(recordFilePath, recordRenameFilePath);

        // Reset last, so a later finishRecord call takes the early exits and the timer's
        // elapsed-time check stops treating a recording as live.
        recordStartTime = 0;
    }

    /**
     * 发送语音文件
     *
     * @param recordFilePath      源文件
     * @param recordRenameFilePath 备份文件
     */
    public void sendAudio(final String recordFilePath, final String recordRenameFilePath) {
        // MediaPlayer.create returns null when the file cannot be prepared; the player is used
        // only to read the duration in milliseconds and is released at once.
        final MediaPlayer player = MediaPlayer.create(PhoneCallApplication.getInstance(), Uri
            .parse(recordFilePath));
        if (null != player) { // NOPMD
            int dur = player.getDuration();
            player.release();

            // Clips under one second, for example 800 ms, are dropped: both files are deleted and
            // nothing is logged or sent.
            if (dur < 1000) {
                WidgetUtil.showToast("录音时间太短");
                new File(recordFilePath).delete();

                final File restoreFile = new File(recordRenameFilePath);
                if (recordRenameFilePath != null) {
                    restoreFile.delete();
                }

                finish();
                return;
            }
            // The local chat log keeps its own copy of the temp recording, under the log's id.
            final MHIChatLog chatLog = ImChatLog.createLocalAudioLog(session,
                                                                     System.currentTimeMillis() /
                                                                         1000,
                                                                     getTempAudioPath(),
                                                                     "amr",
                                                                     dur,
                                                                     0);

            // 确保是音频才发送
            Assert.assertTrue(chatLog.getContent() instanceof ChatContentImAudio);
            // 显示取消按钮
            cancelButton.setVisibility(View.VISIBLE);
            // 发送音频
            IMInterface.sendAudio(
                recordRenameFilePath, dur, session, new MHOperationCallback.MHProgressCallback<Object, Object>() {

                    // Progress is ignored; only the final callbacks change the screen.
                    @Override
                    public void onProgress(int progress) {
                    }

                    // Both callbacks end with finish(), so after a send has started the screen
                    // closes only when the result arrives; the cancel button stays visible until
                    // then and closes it sooner.
                    @Override
                    public void onSuccess(Object o) {
                        MxLog.warn("sendAudio ok");
                        cancelButton.setVisibility(View.GONE);
                        // The log created before the upload is marked 1 here and 2 in onFailure,
                        // so it ends up in one of the two states.
                        MHChatLogService.getInstance().setLogStatus(chatLog, 1);
                        // 删除备份文件
                        new File(recordRenameFilePath).delete();
                        // Also removes files in the audio directory that match a pattern of 32
                        // letters or digits.
                        FileUtil.deleteFilesMatching(getAudioDirectory(), "([a-zA-Z0-9]{32})");
                        // 播放发送聊天消息的声音
                        VoicePlayerUtil.getInstance(PhoneCallApplication.getInstance()).play(VoicePlayerUtil.VoiceType
                                                                                    .PTT_MESSAGE_SEND_TYPE);

                        finish();
                    }

                    @Override
                    public void onFailure(int errCode, Object errMsg) {
                        cancelButton.setVisibility(View.GONE);
                        MxLog.warn2("sendAudio failed, errCode=%d, %s", errCode, errMsg);
                        MHChatLogService.getInstance().setLogStatus(chatLog, 2);
                        new File(recordRenameFilePath).delete();
                        finish();
                    }
                });
        } else {
            // Reached when no player could be built from the recorded file.
            WidgetUtil.showToast("录音失败");
            finish();
        }
    }

    /**
     * 获取im_audio_temp目录下的备份录音文件路径 audio_to_restore_tempN.amr
     */
    private String getRestoreAudioPath() {
        // restoreIndex is static, so the numbering continues across activity instances for the
        // life of the process.
        restoreIndex++;
        return getAudioDirectory() + "audio_to_restore_temp" + restoreIndex + ".amr";
    }

    /**
     * 获取缓存目录下的录音临时目录 im_audio_temp/
     *
     * @return
     */
    private String getAudioDirectory() {
        // The path ends with a separator, so file names are appended to it directly.
        return SundryUtil.getCacheDir(true) + File.separator + "im_audio_temp" + File.separator;
    }

    private static int restoreIndex = 0;

    private BroadcastReceiver volumeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MxLog.info("PTT:" + action);
            switch (action) {
                case ZZX_ACTION_DOWN_KEYCODE_VOLUME_UP:
                    break;
                // Releases within 1000 ms of the last handled one are ignored; because
                // lastVolumeKeyTime starts at 0, the first release is handled once the device has
                // been up for more than a second.
                case ZZX_ACTION_UP_KEYCODE_VOLUME_UP:
                    // 音量加键松开时结束录音, 1秒内只处理一次
                    if (SystemClock.elapsedRealtime() - lastVolumeKeyTime > 1000) {
                        lastVolumeKeyTime = SystemClock.elapsedRealtime();
                        finishRecord(null);
                    }
                    break;
            }
        }
    };
    /**
     * Compared against SystemClock.elapsedRealtime(), so the one-second window is not affected by
     * wall-clock changes.
     */
    long lastVolumeKeyTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed and routed to finishRecord, so when a send starts the screen does
            // not close at once; it closes from the send callbacks.
            case KeyEvent.KEYCODE_BACK:
                finishRecord(null);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
