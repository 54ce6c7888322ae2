/*
 * Runs the chat input bar for one IM session. It covers typed text, an emoji pager, a rich panel
 * (album, camera, conference assistant, notices, reservations), hold-to-talk voice notes and
 * playback of voice messages. initView picks the visible entries from the session type, group
 * flags and app preferences. initListeners attaches every handler only when the chatLogTap
 * preference is on. The exButtonMode field, changed only through setExButtonMode, drives
 * refreshInputArea, which shows or hides the panels and the soft keyboard. Outgoing messages
 * become MHIChatLog entries handed to IMInterface, marked status 1 on success and 2 on failure.
 * Playback state is static, so one clip and one animation run across all instances.
 */
package cn.com.dormetra.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.MxNotification;
import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.im.IMInterface;
import cn.com.dormetra.phonecall.im.YTX.CCPDotView;
import cn.com.dormetra.phonecall.im.YTX.EmojiGrid;
import cn.com.dormetra.phonecall.im.YTX.EmojiconEditText;
import cn.com.dormetra.ui.activity.BaseActivity;
import cn.com.dormetra.ui.activity.ConfSecretaryActivity;
import cn.com.dormetra.ui.activity.H5Activity;
import cn.com.dormetra.ui.activity.NotificationActivity;
import cn.com.dormetra.ui.activity.PickAndCropPhotoActivity;
import cn.com.dormetra.ui.adapter.EmojiPageAdapter;
import cn.com.dormetra.ui.model.SessionActivtyModelFactory;
import cn.com.dormetra.util.AudioUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.im.ChatContentImAudio;
import com.telvilix.mhsdk.im.ChatContentImImage;
import com.telvilix.mhsdk.im.ChatContentImText;
import com.telvilix.mhsdk.im.ImChatLog;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.FileUtil;
import com.telvilix.mhsdk.util.ImageUtil;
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
 * The lint suppression is needed because the only constructor takes the session and the host
 * listener directly instead of reading them from fragment arguments.
 */
@SuppressLint("ValidFragment")
public class SessionImFragment extends BaseFragment {

    /**
     * Six volume levels, indexed 0 to 5 by refreshVolume from the recorder's peak amplitude.
     */
    private static int[] volumeIcons = {
            R.drawable.session_recording_indicator_volume_02,
            R.drawable.session_recording_indicator_volume_03,
            R.drawable.session_recording_indicator_volume_04,
            R.drawable.session_recording_indicator_volume_05,
            R.drawable.session_recording_indicator_volume_06,
            R.drawable.session_recording_indicator_volume_07,
    };
    /**
     * Static, so numbering keeps rising across fragment instances and each saved recording copy
     * gets a distinct file name for the life of the process.
     */
    private static int audioFileCounter = 0;
    /**
     * A single player is shared by every instance, so starting a clip anywhere releases the one
     * already playing via releasePlayer.
     */
    private static MediaPlayer mediaPlayer = null;
    /**
     * Holds the log being played, compared by reference in isPlayingLog and in the download
     * callback, where it drops downloads the user has since moved away from.
     */
    static MHIChatLog playingLog = null;
    /**
     * Read from the frame timer's thread and cleared by stopPlayAnimation; a null value makes
     * pending ticks do nothing.
     */
    private static ImageView playingImage = null;
    private static int[] playingFrames = null;
    /**
     * Ticks every 300 ms while a clip animates; cancelled and nulled in stopPlayAnimation.
     */
    private static Timer frameTimer = null;
    /**
     * Three frames for received bubbles; stopPlayAnimation leaves the last one showing as the
     * resting image.
     */
    private static int[] recvFrames = {
            R.drawable.calllog_im_audio_playing_recv_01,
            R.drawable.calllog_im_audio_playing_recv_02,
            R.drawable.calllog_im_audio_playing_recv_03
    };
    /**
     * Same three-frame cycle for the user's own bubbles, chosen when log.isSelf() is true.
     */
    private static int[] sendFrames = {
            R.drawable.calllog_im_audio_playing_send_01,
            R.drawable.calllog_im_audio_playing_send_02,
            R.drawable.calllog_im_audio_playing_send_03
    };
    /**
     * This view and the other four indicator views below stay null until the record indicator stub
     * is inflated on the first recording in startRecord.
     */
    private View recordIndicatorLayout            ;
    private View recordingLayout                  ;
    private View cancelRecordLayout               ;
    private ImageView volumeImage                  ;
    private TextView durationText                 ;
    private View buttonsContainer                 ;
    private View imEntries                        ;
    private View exButtonsContainer               ;
    private View richImContainer                  ;
    /**
     * Created in initView and added to the host activity's container, with this fragment passed in
     * so the list can call back into it.
     */
    private CallLogListFragment callLogFragment             ;
    private EmojiconEditText inputText                    ;
    private ImageView audioButtonIcon                     ;
    private CheckBox emojiCheckBox                       ;
    private ImageView richImIcon                          ;
    private Button sendButton                          ;
    private Button recordButton                        ;
    private View sendImageLayout                  ;
    private View sendCameraLayout    ;
    private View secretaryLayout                  ;
    private View blankLayout    ;
    private View notificationLayout               ;
    private View reservationLayout                ;
    private ViewPager emojiPager                       ;
    private CCPDotView dotIndicator                       ;
    private EmojiPageAdapter emojiAdapter                      ;
    private View audioCallLayout                  ;
    private View videoCallLayout    ;
    private ImageView videoCallShortcut              ;
    private ImageView audioCallShortcut              ;
    /**
     * Set to null right after inflation, so startRecord inflates the indicator only once.
     */
    private ViewStub recordIndicatorStub;
    /**
     * May be null; initView then returns before any input setup, and most handlers here
     * dereference it without checking.
     */
    MHISession session = null;

    /**
     * 监听参会人员变更
     */
    MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        // An added or removed cached member may be the current user joining or leaving, which
        // changes whether input is allowed.
        @Override
        public void onCachedMemberAdded(MHIGroup group, MHWatch4Group.CachedMembers.Added change) {
            handleMemberChange(group, change.item);
        }

        @Override
        public void onCachedMemberRemoved(MHIGroup group, MHWatch4Group.CachedMembers.Removed change) {
            handleMemberChange(group, change.item);
        }
        // Reacts only when the group is this session's group and the member is the user's own
        // contact, both compared by reference, and then re-runs the member and real-name check.
        // Registered in onResume and removed in onDestroy.
        void handleMemberChange(MHIGroup group, MHIContact member) {
            if (session.getGroup() == group && member == ContactUtil.getMyContact()) {
                updateInputEnabled();
            }
        }
    };

    /**
     * Group names treated as consultation groups by canOperate; initView adds the two names each
     * time it runs, and the contains check is unaffected by repeats.
     */
    private List<String> legalTopics = new ArrayList<>();

    /**
     * Implemented by the host to place calls, receive the assistant's chosen operation and report
     * conference state.
     */
    public interface SessionImListener {
        /**
         * 切换点对点呼叫按钮
         *
         * @param cameraOn
         */
        void clickToCall(boolean cameraOn);

        /**
         * 切换预约会议主按钮
         *
         * @param operatorType
         */
        void selectedOperatorType(int operatorType);

        /**
         * Any value other than NOT_IN_CONF, including CONNECTING, blocks voice recording and
         * opening the assistant.
         */
        enum InConfStatus {
            NOT_IN_CONF,
            IN_CONF,
            CONNECTING
        };

        InConfStatus getInConfStatus();
    }

    /**
     * 手动输入模式
     */
    enum ExButtonMode {
        /**
         * NONE collapses every panel and hides the keyboard; KEYBOARD shows it; EMOJI and RICH_IM
         * open their panels; AUDIO_RECORD swaps the text box for the hold-to-talk button.
         */
        NONE,
        KEYBOARD,
        EMOJI,
        RICH_IM,
        AUDIO_RECORD
    };

    /**
     * Assign only through setExButtonMode, so the views always match the mode.
     */
    private ExButtonMode exButtonMode     = ExButtonMode.NONE ;

    SessionImListener listener;

    public SessionImFragment(MHISession session, SessionImListener listener) {
        this.session = session;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_session_im;
    }

    /**
     * Order matters: views are looked up and the rich-panel entries set visible or hidden before
     * the null-session return, so initListeners can still reach them. The adapter, draft, mode
     * refresh and call-log fragment are set up only when a session exists.
     */
    @Override
    public void initView(View contentView) {
        View view = contentView;
        // mkdir creates only the last directory, so the cache directory from SundryUtil must
        // already exist; a failed mkdir is not checked here.
        File audioDirFile = new File(getAudioDir());
        if (!audioDirFile.exists()) {
            audioDirFile.mkdir();
        }

        inputText = (EmojiconEditText) view.findViewById(R.id.et_im_text);
        audioButtonIcon = (ImageView) view.findViewById(R.id.iv_im_audio);
        emojiCheckBox = (CheckBox) view.findViewById(R.id.cb_im_emoji);
        richImIcon = (ImageView) view.findViewById(R.id.iv_rich_im);
        sendButton = (Button) view.findViewById(R.id.btn_send);
        recordButton = (Button) view.findViewById(R.id.btn_im_audio_record);

        emojiPager = (ViewPager) view.findViewById(R.id.vp_emoji_pager);
        dotIndicator = (CCPDotView) view.findViewById(R.id.dot_current_page_indicator);

        sendImageLayout = view.findViewById(R.id.layout_send_image);
        sendCameraLayout = view.findViewById(R.id.layout_send_image_camera);
        secretaryLayout = view.findViewById(R.id.layout_conference_secretary);
        blankLayout = view.findViewById(R.id.layout_blank);
        notificationLayout = view.findViewById(R.id.layout_notification);
        reservationLayout = view.findViewById(R.id.layout_reservation);

        legalTopics.add("法律咨询");
        legalTopics.add("公证咨询");


        // 及时通信
        if (session != null) {
            // Contact chats have no assistant, notices or reservations, so a blank placeholder
            // fills their slot instead.
            if (session.isContactSession()) {
                // contact
                secretaryLayout.setVisibility(View.GONE);
                blankLayout.setVisibility(View.VISIBLE);
                notificationLayout.setVisibility(View.GONE);
                reservationLayout.setVisibility(View.GONE);
            }
            if (session.isGroupSession()) {

                MHIGroup group = session.getGroup();
                if (group != null) {

                    // Visible groups, and hidden groups the user owns, get the assistant and, when
                    // the runtime allows it, reservations; other hidden groups show the
                    // placeholder.
                    if (!group.isHidden()||group.isOwner()) {
                        secretaryLayout.setVisibility(View.VISIBLE);
                        blankLayout.setVisibility(View.GONE);
                        if (MHAppRuntimeInfo.isReservationEnabled())
                            reservationLayout.setVisibility(View.VISIBLE);

                    } else {
                        secretaryLayout.setVisibility(View.GONE);
                        blankLayout.setVisibility(View.VISIBLE);
                        notificationLayout.setVisibility(View.GONE);
                    }

                }
            }

            // Lite mode hides reservations and notices, but the preference checks below assign all
            // three visibilities again, so the last assignment wins.
            if (MHAppRuntimeInfo.isLiteMode()) {
                reservationLayout.setVisibility(View.GONE);
                notificationLayout.setVisibility(View.GONE);
            }
            // 是否显示应用程序设置(隐藏会议助手)
            boolean showSecretary = StringUtil.isEqual("true",
                    !StringUtil.isEmpty(MHAppPreference.getInstance().showConfSecretary.get()) ? MHAppPreference
                            .getInstance().showConfSecretary.get() : getResources().getString( R.string.is_show_session_layout_conf_secretary));
            // Each flag takes the stored preference string when it is non-empty, otherwise the
            // resource default, and counts as on only when it equals "true". For example, an empty
            // preference with a "true" resource shows the assistant in any group session, even a
            // hidden group where it was hidden above.
            secretaryLayout.setVisibility(showSecretary && !session.isContactSession() ? View.VISIBLE : View.GONE);
            //是否显示应用程序设置(隐藏预约会议)
            boolean showSchedule = StringUtil.isEqual("true",
                    !StringUtil.isEmpty(MHAppPreference.getInstance().showReservation.get()) ? MHAppPreference
                            .getInstance().showReservation.get() : getResources().getString(R.string.is_show_session_layout_reservation));
            // Reservation and notice visibility come only from their flags here, replacing the
            // session-type and lite-mode choices made above.
            reservationLayout.setVisibility(showSchedule ? View.VISIBLE : View.GONE);
            //是否显示应用程序设置(隐藏公告)
            boolean showNotification = StringUtil.isEqual("true",
                    !StringUtil.isEmpty(MHAppPreference.getInstance().showSessionLayoutNotification.get()) ? MHAppPreference
                            .getInstance().showSessionLayoutNotification.get() : getResources().getString(R.string.is_show_session_layout_notification));
            notificationLayout.setVisibility(showNotification ? View.VISIBLE : View.GONE);
        }

        // Looked up before the null-session return because initListeners attaches to these views
        // regardless of the session.
        audioCallLayout = view.findViewById(R.id.layout_audio_call);
        videoCallLayout = view.findViewById(R.id.layout_video_call);
        videoCallShortcut = (ImageView) view.findViewById(R.id.iv_video_call_shortcut);
        audioCallShortcut = (ImageView) view.findViewById(R.id.iv_audio_call_shortcut);
        recordIndicatorStub = (ViewStub) view.findViewById(R.id.vs_record_indicator);

        buttonsContainer = view.findViewById(R.id.layout_buttons_container);
        imEntries = view.findViewById(R.id.layout_im_entries);
        exButtonsContainer = view.findViewById(R.id.layout_ex_buttons_container);
        richImContainer = view.findViewById(R.id.layout_rich_im_container);

        if (session == null) {
            return;
        }
        // Input entry points appear only for a real session.
        imEntries.setVisibility(View.VISIBLE);
        // 判断能否参与IM会话
        updateInputEnabled();
        // 表情
        emojiAdapter = new EmojiPageAdapter(getFragmentManager(), emojiItemListener);
        emojiPager.setAdapter(emojiAdapter);
        emojiPager.setCurrentItem(0);
        emojiPager.setOnPageChangeListener(emojiPageListener);
        dotIndicator.setDotCount(emojiAdapter.getCount());
        // 发消息记录缓存
        if (!TextUtils.isEmpty(session.getDraft())) {
            inputText.setText(session.getDraft());
        }
        // 输入框五个按钮区
        refreshInputArea();
        // 控制点对点语音视频按钮显示
        updateCallButtons();

        // The cast requires the host activity to be a BaseActivity.
        callLogFragment = CallLogListFragment.newInstance(session, this);
        ((BaseActivity) getActivity())
                .addFragment(R.id.calllog_fragment_container, callLogFragment, false, null);

    }

    @Override
    public void initListeners(Activity activity, View contentView) {
        // When this preference is off, no handler is attached, so the input bar, call buttons and
        // rich panel stay inert.
        if (MHAppPreference.getInstance().chatLogTap.get()) {
            audioCallLayout.setOnClickListener(audioCallListener);
            videoCallLayout.setOnClickListener(videoCallListener);
            videoCallShortcut.setOnClickListener(videoCallListener);
            audioCallShortcut.setOnClickListener(audioCallListener);

            inputText.setOnClickListener(inputClickListener);
            inputText.setOnFocusChangeListener(inputFocusListener);
            inputText.addTextChangedListener(textWatcher);
            sendButton.setOnClickListener(sendTextListener);

            audioButtonIcon.setOnClickListener(audioRecordListener);

            emojiCheckBox.setOnCheckedChangeListener(emojiCheckedListener);
            richImIcon.setOnClickListener(richImListener);

            sendImageLayout.setOnClickListener(albumListener);
            sendCameraLayout.setOnClickListener(cameraListener);

            secretaryLayout.setOnClickListener(secretaryListener);

            // Voice recording is driven by raw touch events, not clicks, so it can follow the
            // finger between press and release.
            recordButton.setOnTouchListener(audioTouchListener);

            notificationLayout.setOnClickListener(notificationListener);

            reservationLayout.setOnClickListener(scheduleListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The text is saved on every pause, even when empty, replacing any earlier draft.
        if (session != null) {
            String s = inputText.getText().toString();
            session.setDraft(s);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The watcher is added on each resume but removed only in onDestroy.
        MHIGroup group = getGroup();
        if (group != null) {
            group.addWatcher(groupWatcher);
        }
    }

    @Override
    public void onDestroy() {
        MHIGroup group = getGroup();
        if (group != null) {
            group.removeWatcher(groupWatcher);
        }
        // Playback is static, so destroying any instance stops a clip started from any other.
        stopAllPlayback();

        super.onDestroy();
    }

    private View.OnClickListener audioCallListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // false asks the host for an audio-only call; the video listener below passes true.
            listener.clickToCall(false);
        }
    };
    private View.OnClickListener videoCallListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            listener.clickToCall(true);
        }
    };
    /**
     * Other modes call setFocusable(false) on the text box, so tapping it must re-enable touch
     * focus before switching to keyboard mode.
     */
    private View.OnClickListener inputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            inputText.setFocusableInTouchMode(true);
            inputText.requestFocus();
            setExButtonMode(ExButtonMode.KEYBOARD);
        }
    };
    private View.OnFocusChangeListener inputFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus)
                setExButtonMode(ExButtonMode.KEYBOARD);
        }
    };
    /**
     * Only afterTextChanged does work: every edit re-decides between the send button and the
     * rich-panel icon.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSendButton();
        }
    };
    /**
     * Checks run in order: session permission (which may post a system message or toast), then IM
     * availability, then non-empty text. Whitespace-only text passes the length check, but
     * updateSendButton hides the button for it.
     */
    private View.OnClickListener sendTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!canOperate()) {
                return;
            }

            if (!checkImAvailable()) {
                return;
            }

            String text = inputText.getText().toString();
            if (text.length() == 0)
                return;

            // The box is cleared before the log is built; the timestamp is in seconds since the
            // epoch.
            inputText.setText("");
            MHIChatLog log = ImChatLog.createTextLog(session,
                    System.currentTimeMillis() / 1000,
                    ContactUtil.getMyContact(),
                    text,
                    0,
                    -1
            );
            sendText(log);
        }
    };
    /**
     * Toggles between recording and keyboard modes, and refuses to enter recording while the host
     * reports a conference in progress or connecting.
     */
    private View.OnClickListener audioRecordListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (exButtonMode == ExButtonMode.AUDIO_RECORD) {
                setExButtonMode(ExButtonMode.KEYBOARD);

            } else if (listener.getInConfStatus() != SessionImListener.InConfStatus.NOT_IN_CONF) { // 判断是否在会议中
                WidgetUtil.showToast("已经在会议中，不能发送录音");
            } else {
                setExButtonMode(ExButtonMode.AUDIO_RECORD);
            }
        }
    };
    /**
     * Returning false lets the Button's own touch handling run, and because a Button is clickable
     * it takes the press, so MOVE and UP events keep arriving here. Down starts, move updates the
     * cancel hint, and up or cancel stops and sends or discards.
     */
    private View.OnTouchListener audioTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startRecord(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateRecordIndicator(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopRecord(event);
                    break;
            }
            return false;
        }
    };
    private CompoundButton.OnCheckedChangeListener emojiCheckedListener
            = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Unchecking returns to the keyboard, not to NONE.
            setExButtonMode(checked ? ExButtonMode.EMOJI : ExButtonMode.KEYBOARD);
        }
    };
    private ViewPager.OnPageChangeListener emojiPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int page, float v, int i1) {
        }

        @Override
        public void onPageSelected(int page) {
            // Keeps the dot indicator in step with the swiped page.
            dotIndicator.setSelectedDot(page);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
    private EmojiGrid.OnEmojiItemClickListener emojiItemListener = new EmojiGrid.OnEmojiItemClickListener() {

        @Override
        public void onEmojiClick(int pageIndex, String emojiStr) {
            // Text is inserted over the current selection; min and max order the two ends, since
            // the selection can run backwards.
            if ((inputText == null) || (emojiStr == null)) {
                return;
            }

            // Focus is taken without leaving emoji mode, so the keyboard stays hidden while the
            // emoji lands in the box.
            if (!inputText.isFocused()) {
                inputText.setFocusableInTouchMode(true);
                inputText.requestFocus();
                setExButtonMode(ExButtonMode.EMOJI);
            }
            // 获取当前的位置
            int start = inputText.getSelectionStart();
            int end = inputText.getSelectionEnd();
            // A negative start means no cursor, so the emoji is appended at the end.
            if (start < 0) {
                inputText.append(emojiStr);
            } else {
                inputText.getText().replace(Math.min(start, end),
                        Math.max(start, end), emojiStr, 0, emojiStr.length());
            }
        }

        @Override
        public void onDeleteClick() {
            // Deletion is sent as a DEL key press and release through the input connection, so the
            // editor removes what the key would remove; nothing happens when there is no
            // connection.
            if (inputText != null && inputText.getInputConnection() != null) {
                inputText.getInputConnection().sendKeyEvent(new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                inputText.getInputConnection().sendKeyEvent(new KeyEvent(
                        KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        }
    };
    /**
     * 拓展输入法
     */
    private View.OnClickListener richImListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A second tap on the icon closes the panel.
            if (exButtonMode == ExButtonMode.RICH_IM) {
                setExButtonMode(ExButtonMode.NONE);
            } else {
                setExButtonMode(ExButtonMode.RICH_IM);
            }
        }
    };
    /**
     * 图片
     */
    private View.OnClickListener albumListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Request code 1 routes the result to handlePickedImage in onActivityResult; the panel
            // closes after launch.
            if (!canOperate()) {
                return;
            }

            if (!checkImAvailable()) {
                return;
            }

            Intent intent = new Intent(getActivity(), PickAndCropPhotoActivity.class);
            intent.putExtra("takePhoto", false);
            intent.putExtra("needCrop", false);
            startActivityForResult(intent, 1);
            setExButtonMode(ExButtonMode.NONE);
        }
    };
    /**
     * 拍照
     */
    private View.OnClickListener cameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flow and request code as the album, with takePhoto set to true; the rich panel
            // stays open.
            if (!canOperate()) {
                return;
            }

            if (!checkImAvailable()) {
                return;
            }

            Intent intent = new Intent(getActivity(), PickAndCropPhotoActivity.class);
            intent.putExtra("takePhoto", true);
            intent.putExtra("needCrop", false);
            startActivityForResult(intent, 1);
        }
    };
    /**
     * 会议助手
     */
    private View.OnClickListener secretaryListener = new View.OnClickListener() {

        // Conference state comes from the session model factory, not the host listener. The group
        // lookup result itself is not read: success opens the assistant with showUiModel 1,
        // failure with 2, both on the main thread and only while attached, with request code 2
        // returning the chosen operation.
        @Override
        public void onClick(View v) {
            // 1.判断当前界面是否为会议界面
            if (SessionActivtyModelFactory.getModel(session, getActivity()).getInConfStatus() != SessionImListener.InConfStatus.NOT_IN_CONF) {
                WidgetUtil.showToast("您已经在会议中");
                return;
            }
            //获取当前群组下是否有会议
            MHCore.getInstance().getConferenceService().queryConfIdByGroup(
                    String.valueOf(session.getGroup().getId()), new MHOperationCallback.StringCallback() {
                        @Override
                        public void onSuccess(@Nullable final String response)
                        {
                            super.onSuccess(response);
                            ThreadUtil.postMain(new Runnable() {
                                @Override
                                public void run()
                                {
                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        Intent intent = new Intent(activity, ConfSecretaryActivity.class);
                                        intent.putExtra("sessionid", session.getId());
                                        intent.putExtra("showUiModel", 1);
                                        startActivityForResult(intent, 2);
                                    }
                                }
                            });
                        }
                        @Override
                        public void onFailure(int errCode, @Nullable final String debugMessage)
                        {
                            super.onFailure(errCode, debugMessage);

                            ThreadUtil.postMain(new Runnable() {

                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        Intent intent = new Intent(PhoneCallApplication.getInstance(),
                                                ConfSecretaryActivity.class);
                                        intent.putExtra("sessionid", session.getId());
                                        intent.putExtra("showUiModel", 2);
                                        startActivityForResult(intent, 2);
                                    }
                                }
                            });
                        }
                    });
        }
    };
    /**
     * 公告
     */
    private View.OnClickListener notificationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, NotificationActivity.class);
                startActivity(intent);
            }
        }
    };
    /**
     * Builds a scheduling page address ending in the group id, with one of two base addresses
     * chosen by comparing the current main host. It launches from the application context, which
     * is why FLAG_ACTIVITY_NEW_TASK is added, and puts the id under both "groupId" and "groupid".
     */
    private View.OnClickListener scheduleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getGroup() != null) {
                Intent intent = new Intent(
                        PhoneCallApplication.getInstance(), H5Activity.class);
                String groupId = getGroup().getId();
                intent.putExtra("groupId", groupId);
                String url = "http://app.example/common/#/scheduleDetail/" + groupId + "?type=Create";
                if ("203.0.113.10".equals(MHServerHosts.getCurrentHosts().getMainHost())) {
                    intent.putExtra("url", "http://staging.example/common/#/scheduleDetail/" + groupId + "?type=Create");
                } else {
                    intent.putExtra("url", url);
                }
                intent.putExtra("title", "选择会议预约主席");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("groupid", groupId);
                PhoneCallApplication.getInstance().startActivity(intent);
            }
        }
    };

    // 判断能否参与IM功能
    private void updateInputEnabled() {
        // Applies only to group sessions: input is allowed for members of groups not flagged
        // real-name. Contact sessions keep their default enabled state, and the send and record
        // buttons are not touched here.
        if (session.isGroupSession()) {
            boolean bEnable = session.getGroup().isMember() && !session.getGroup().isRealname();
            audioButtonIcon.setEnabled(bEnable);
            inputText.setEnabled(bEnable);
            emojiCheckBox.setEnabled(bEnable);
            richImIcon.setEnabled(bEnable);
        }
    }

    /**
     * The "isShowCallButton" argument defaults to true when missing. A false
     * allowSessionCreateConf preference then hides all four call controls, whatever the argument
     * said.
     */
    private void updateCallButtons() {
        /***显示或隐藏音视频图标*/
        if (getArguments() != null) {
            boolean isShowCallButton = getArguments().getBoolean("isShowCallButton", true);
            WidgetUtil.setVisibleOrGone(audioCallLayout,isShowCallButton);
            WidgetUtil.setVisibleOrGone(videoCallLayout,isShowCallButton);
            WidgetUtil.setVisibleOrGone(videoCallShortcut,isShowCallButton);
            WidgetUtil.setVisibleOrGone(audioCallShortcut,isShowCallButton);
        }
        if (!MHAppPreference.getInstance().allowSessionCreateConf.get()) {
            WidgetUtil.setVisibleOrGone(audioCallLayout, false);
            WidgetUtil.setVisibleOrGone(videoCallLayout, false);
            WidgetUtil.setVisibleOrGone(videoCallShortcut, false);
            WidgetUtil.setVisibleOrGone(audioCallShortcut, false);
        }
    }
    /**
     * 刷新输入框显示
     */
    private void refreshInputArea() {
        // Every panel is reset to its collapsed default first, so each case below only has to show
        // what its mode adds.
        exButtonsContainer.setVisibility(View.GONE);
        richImContainer.setVisibility(View.GONE);
        dotIndicator.setVisibility(View.GONE);
        emojiPager.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        inputText.setVisibility(View.VISIBLE);
        emojiCheckBox.setVisibility(View.VISIBLE);

        switch (exButtonMode) {
            case EMOJI:
                exButtonsContainer.setVisibility(View.VISIBLE);
                emojiPager.setVisibility(View.VISIBLE);  // 表情
                dotIndicator.setVisibility(View.VISIBLE); // 表情小点
                // 设置键盘模式
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED |
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                // 显示表情时软件盘则隐藏
                break;
            case RICH_IM:
                exButtonsContainer.setVisibility(View.VISIBLE);
                richImContainer.setVisibility(View.VISIBLE); // 拓展字段
                break;
            case AUDIO_RECORD:
                recordButton.setVisibility(View.VISIBLE); // 录音
                inputText.setVisibility(View.INVISIBLE);
                emojiCheckBox.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        // Keyboard mode shows the soft input and resizes the window for it. Emoji mode keeps
        // focus, so inserts land at the cursor, but hides the keyboard. Every other mode drops
        // focus and hides it.
        if (exButtonMode == ExButtonMode.KEYBOARD) {
            inputText.setFocusableInTouchMode(true);
            inputText.requestFocus();
            WidgetUtil.showSoftInput2(getActivity(), inputText);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else if(exButtonMode == ExButtonMode.EMOJI){ // 表情
            inputText.setFocusableInTouchMode(true);
            inputText.requestFocus();
            WidgetUtil.hideSoftInput(getActivity(), inputText);//隐藏键盘不隐藏表情
        } else {
            inputText.setFocusable(false);
            WidgetUtil.hideSoftInput(getActivity(), inputText);
        }

        // In record mode the toggle shows the text icon as the way back to typing.
        if (exButtonMode == ExButtonMode.AUDIO_RECORD) {
            audioButtonIcon.setImageResource(R.drawable.session_im_text);
        } else {
            audioButtonIcon.setImageResource(R.drawable.session_im_audio_selector);
        }

        // The listener is removed while syncing the check state, because setChecked would
        // otherwise fire emojiCheckedListener and call setExButtonMode again from inside this
        // refresh.
        emojiCheckBox.setOnCheckedChangeListener(null);
        emojiCheckBox.setChecked(exButtonMode == ExButtonMode.EMOJI);
        emojiCheckBox.setOnCheckedChangeListener(emojiCheckedListener);

        // Runs last because the text box visibility set above decides whether send can show.
        updateSendButton();
    }

    /**
     * The single path for mode changes; it always refreshes the views, even when the mode is
     * unchanged.
     */
    private void setExButtonMode(ExButtonMode mode) {
        MxLog.verbose(mode);
        exButtonMode = mode;
        refreshInputArea();
    }

    public void resetExButtonMode() {
        // Typing and panel modes collapse to NONE, and the fall-through into the break has no
        // effect. Record mode and NONE are left as they are.
        switch (exButtonMode) {
            case KEYBOARD:
            case EMOJI:
            case RICH_IM:
                setExButtonMode(ExButtonMode.NONE);
            case NONE:
            default:
                break;
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only the keyboard is dismissed when the fragment is hidden; an open emoji or rich panel
        // stays in place.
        if (hidden && exButtonMode == ExButtonMode.KEYBOARD) {
            setExButtonMode(ExButtonMode.NONE);
        }
    }

    /**
     * 显示和隐藏发送和更多按钮
     */
    private void updateSendButton() {
        // Trimmed input decides this: "  " counts as empty, so the rich icon shows and send is
        // hidden. In record mode the text box is INVISIBLE, so send stays hidden even when a draft
        // is present. INVISIBLE rather than GONE keeps both controls' space in the layout.
        boolean inputTextEmpty = inputText.getText().toString().trim().length() <= 0;
        boolean canSendPictureNVoice = !inputTextEmpty && inputText.getVisibility() == View.VISIBLE;
        richImIcon.setVisibility(canSendPictureNVoice ? View.INVISIBLE : View.VISIBLE);
        sendButton.setVisibility(canSendPictureNVoice ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers send nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request 1 is the album or camera picker, which returns the image under "uri".
        if (requestCode == 1) {
            Bundle bundle = data.getExtras();
            Uri imageCapturedUri = (Uri) bundle.get("uri");
            handlePickedImage(imageCapturedUri);
        } else if (requestCode == 2) {

            // Request 2 is the assistant; a missing operation_type arrives as -1, and the listener
            // is called after a 500 ms sleep on the calling thread.
            if (data != null) {
                int operatorType = data.getIntExtra("operation_type", -1);
                if (listener != null) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    listener.selectedOperatorType(operatorType);
                }

                MxLog.debug(getClass().getSimpleName(), "operatorType=====" + operatorType);
            }
        }
    }

    private void handlePickedImage(final Uri imageUri) {
        // Decoding runs on a tagged background thread, with the full image bounded to 1024 by 1024
        // and a 480 by 480 thumbnail made from it. The log is built there, and only the send is
        // posted to the main thread.
        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {

                Bitmap bmp;
                try {
                    bmp = ImageUtil.decodeBitmap(getActivity().getContentResolver(), imageUri,
                            1024, 1024);
                } catch (Exception e) {
                    // Decode exceptions are only logged; a null bitmap also shows a failure toast.
                    MxLog.error(null, e, "");
                    return;
                }

                if (bmp == null) {
                    MxLog.warn("bmp == null");
                    WidgetUtil.showToast("发送图片失败");
                    return;
                }

                final Bitmap thumbnail = ImageUtil.scaleBitmap(bmp, 480, 480);
                final MHIChatLog log = ImChatLog.createImageLogFromBitmap(session,
                        System.currentTimeMillis() / 1000,
                        ContactUtil.getMyContact(),
                        thumbnail,
                        bmp,
                        0
                );

                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        sendImage(log);
                    }
                });
            }
        });
    }

    /**
     * 此session是否可以进行操作
     */
    public boolean canOperate() {
        // Contact chats need the contact to be a friend; otherwise a system message with an
        // add-contact link is added to the chat and false is returned.
        if (session.isContactSession()) {
            MHIContact contact = session.getContact();
            if (contact.isFriend(false, false)) {
                return true;
            } else {
                String msgContent = "您还不是TA的好友。请先发送好友验证请求，对方通过后才能通话和聊天。<a href=\"addcontact://" + contact.getId() + "\">发送好友验证</a>";
                MHChatLogService.getInstance().addTypedSysMsgLog(session, msgContent);
            }
        } else if (session.isGroupSession()) {
            MHIGroup group = session.getGroup();
            /// 咨询群
            if (legalTopics.contains(session.getGroup().getName())) {
                if (session.getGroup().isFavourite() && session.getGroup().isHidden()) {
                    return true;
                }
            }
            /// 其他会议
            if (!group.isRealname() && group.isMember()) {
                return true;
            }
            WidgetUtil.showToast("此会议已被删除或您已离开此会议");
        }
        return false;
    }

    /**
     * im是否可用
     */
    private boolean checkImAvailable() {
        // Reads a static flag on IMInterface; when it is false a toast asks the user to log in
        // again.
        if (!IMInterface.available) {
            WidgetUtil.showToast("IM即时消息系统状态异常，建议重新登录");
            return false;
        }
        return true;
    }

    public @Nullable MHIGroup getGroup() {
        if (session == null) {
            return null;
        } else {
            return session.getGroup();
        }
    }

    /**
     * The assertion throws AssertionError when the log is not a text log. The send callback marks
     * the log 1 on success and 2 on failure; progress is ignored.
     */
    void sendText(final MHIChatLog log) {
        Assert.assertTrue(log.getContent() instanceof ChatContentImText);
        String text = ((ChatContentImText) log.getContent()).getText();
        IMInterface.sendText(text, session, new MHOperationCallback.MHProgressCallback<Object, Object>() {
            @Override
            public void onSuccess(Object o) { // 发送成功
                MHChatLogService.getInstance().setLogStatus(log, 1);
            }

            @Override
            public void onProgress(int i) { // 发送中
            }

            @Override
            public void onFailure(int i, Object o) { // 发送失败
                MHChatLogService.getInstance().setLogStatus(log, 2);
            }
        });
    }

    private void sendImage(final MHIChatLog log) {
        Assert.assertTrue(log.getContent() instanceof ChatContentImImage);
        ChatContentImImage content = (ChatContentImImage) log.getContent();
        // The false argument to getFilePath selects which stored file is uploaded; status codes
        // match sendText.
        String filePath = content.getFilePath(false);

        IMInterface.sendImage(filePath, session, new MHOperationCallback.MHProgressCallback<Object, Object>() {

            @Override
            public void onSuccess(Object o) {
                MxLog.info("sendImage ok");
                MHChatLogService.getInstance().setLogStatus(log, 1);
            }

            @Override
            public void onFailure(int errCode, Object o) {
                MxLog.info("sendImage failed");
                MHChatLogService.getInstance().setLogStatus(log, 2);
            }

            @Override
            public void onProgress(int i) {

            }
        });
    }

    /**
     * 重新发送
     */
    public void resend(final MHIChatLog log) {
        // Only the user's own logs can be resent. A text log is removed and a fresh copy sent,
        // while an image log is resent as the same object. Other content types, including audio,
        // are ignored.
        if (!log.isSelf())
            return;

        if (log.getContentTypeId() == ChatContentImText.textType.getValue()) {
            MHChatLogService.getInstance().removeLog(log);
            sendText(ImChatLog.copyLog(log));
        } else if(log.getContentTypeId() == ChatContentImImage.imageType.getValue()) {
            sendImage(log);
        }
    }
    /**
     * 录制audio
     */

    public void startRecord(MotionEvent event) {
        // 此session是否可以进行操作
        if (!canOperate()) {
            return;
        }
        // A zero start time means idle, so a repeated down event during a recording skips setup
        // and only refreshes the indicator. If canOperate fails, no recorder starts, and the later
        // move and up events return early because the start time and recorder stay unset.
        if (recordStartTime == 0) {
            recordStartTime = System.currentTimeMillis();
            if (recordIndicatorStub != null) {
                recordIndicatorStub.inflate();
                recordIndicatorStub = null;
                View inflateView=getView();
                recordIndicatorLayout = inflateView.findViewById(R.id.layout_record_indicator);
                recordingLayout = inflateView.findViewById(R.id.layout_recording);
                cancelRecordLayout = inflateView.findViewById(R.id.layout_cancel_record);
                volumeImage = (ImageView) inflateView.findViewById(R.id.iv_record_indicator_volume);
                durationText = (TextView) inflateView.findViewById(R.id.tv_record_duration);
            }

            // The single temp file is reused for every recording, so any earlier content is
            // deleted first.
            String filePath = getTempAudioPath();
            File file = new File(filePath);
            if (file.length() > 0) {
                file.delete();
            }

            mediaRecorder = AudioUtil.startRecording(filePath);

            // The volume timer polls every 200 ms on its own thread; stopRecord cancels it.
            volumeTimer = new Timer("mRefreshVolumeTimer");
            volumeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    refreshVolume();
                }
            }, 200, 200);
        }
        // Hidden at each start; refreshVolume shows it again once a recording passes 50 seconds.
        durationText.setVisibility(View.GONE);

        updateRecordIndicator(event);
    }

    public void stopRecord(MotionEvent event) {
        // The indicator and volume polling stop before anything else, so the UI settles even when
        // no recorder is running.
        if (recordIndicatorLayout != null) {
            recordIndicatorLayout.setVisibility(View.INVISIBLE);
        }

        if (volumeTimer != null) {
            volumeTimer.cancel();
            volumeTimer = null;
        }

        if (mediaRecorder == null) {
            return;
        }

        // The recorder is stopped and released here, so the temp file is complete before it is
        // checked or copied.
        AudioUtil.stopRecording(mediaRecorder);
        mediaRecorder = null;

        if (recordStartTime == 0) {
            return;
        }

        String audioPath = getTempAudioPath();
        File file = new File(audioPath);

        // An upward drag past the threshold discards the take. Otherwise the temp file is copied
        // to a numbered file, which is what gets uploaded, and the next recording can reuse the
        // temp name.
        if (isCancelGesture(event)) {
            file.delete();
        } else {
            String infoAudioPath = getRestoreAudioPath();
            FileUtil.copyFile(audioPath, infoAudioPath);
            sendAudio(audioPath, infoAudioPath);
        }
        // Resetting the start time last marks the recorder idle for the next down event.
        recordStartTime = 0;
    }

    public void updateRecordIndicator(MotionEvent event) {
        // Without an active recording the indicator only stays hidden, so moves after a refused
        // start do nothing.
        if (recordStartTime == 0) {
            if (recordIndicatorLayout != null) {
                recordIndicatorLayout.setVisibility(View.INVISIBLE);
            }
            return;
        }
        recordIndicatorLayout.setVisibility(View.VISIBLE);

        if (event == null) {
            return;
        }

        // The indicator swaps to the cancel hint while the finger is above the cancel threshold.
        if (isCancelGesture(event)) {
            recordingLayout.setVisibility(View.GONE);
            cancelRecordLayout.setVisibility(View.VISIBLE);
        } else {
            recordingLayout.setVisibility(View.VISIBLE);
            cancelRecordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wall-clock milliseconds at record start, or 0 when idle; refreshVolume uses it for the
     * 60-second limit.
     */
    private long recordStartTime = 0;

    // record audio
    private MediaRecorder mediaRecorder = null;
    private Timer volumeTimer = null;

    void refreshVolume() {
        // Read into a local because this runs on the timer thread while stopRecord may null the
        // field on the main thread.
        MediaRecorder recorder = mediaRecorder;
        if (recorder == null) {
            return;
        }
        double maxAmplitude = recorder.getMaxAmplitude();
        // MediaRecorder reports the peak since the last call, scaled against Short.MAX_VALUE. For
        // example, 16384 gives 16384/32767 × 6 + 0.5 ≈ 3.5, times 1.2 is 4.2, so index 4; silence
        // gives 0.6, so index 0; 32767 gives 7.8, clamped to index 5.
        double normalizedAmplitude = (maxAmplitude / Short.MAX_VALUE)
                * volumeIcons.length + 0.5;
        int selectIconIndex = (int) Math.min(Math.max(0.0, normalizedAmplitude * 1.2),
                volumeIcons.length - 1);

        setImageResourceAsync(volumeImage, volumeIcons[selectIconIndex]);

        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                // Past 50 seconds the remaining time is shown, for example 52,300 ms gives 60 − 52
                // = 8 seconds. At 60,000 ms stopRecord(null) runs, and since a null event never
                // counts as a cancel gesture, the clip is sent.
                long recordDuration = System.currentTimeMillis() - recordStartTime;
                if (recordDuration > 50000) {
                    durationText.setVisibility(View.VISIBLE);
                    durationText.setText(String.format("您还可以说 %d 秒", 60 - recordDuration / 1000));
                }
                if (recordDuration >= 60000) {
                    stopRecord(null);
                }
            }
        });
    }

    private String getAudioDir() {
        // Shared by temp recordings, numbered copies, and the pattern cleanup after a successful
        // send.
        return SundryUtil.getCacheDir(true) + "/im_audio_temp/";
    }

    /**
     * 获取录音的文件路径
     * @return 录音文件的路径
     */
    private String getTempAudioPath() {
        String fileName = "audio_temp.amr";
        return getAudioDir() + fileName;
    }


    /**
     * 获取要保存的录音文件路径
     */

    private String getRestoreAudioPath() {
        // The pre-increment means the first copy is numbered 1.
        ++audioFileCounter;
        String fileName = "audio_to_restore_temp" + audioFileCounter + ".amr";
        return getAudioDir() + fileName;
    }

    boolean isCancelGesture(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // Both screen positions are tops: the threshold is the midpoint between the record
        // button's top and the indicator's bottom. For example, an indicator at 400 with height
        // 200 and a button at 1000 give (1000 + 400 + 200) / 2 = 800, so a finger at 750 cancels
        // and one at 850 sends.
        int y = (int) event.getRawY();

        int[] location = new int[2];
        recordButton.getLocationOnScreen(location);
        int recordBottomY = location[1];

        recordIndicatorLayout.getLocationOnScreen(location);
        int recordTopY = location[1];

        return y < (recordBottomY + recordTopY + recordIndicatorLayout.getHeight()) / 2;
    }

    /**
     * 停止录音并发送录音
     * @param audioPath 录音文件的路径
     * @param restoreAudioPath 要发送的录音副本路径
     */
    public void sendAudio(String audioPath, String restoreAudioPath) {
        // A temporary MediaPlayer is created only to read the duration and is released at once; a
        // null player means the file cannot be opened, which shows a failure toast.
        MediaPlayer mediaPlayer = MediaPlayer.create(PhoneCallApplication.getInstance(), Uri.parse(audioPath));
        if (mediaPlayer != null) {
            int duration = mediaPlayer.getDuration();
            mediaPlayer.release();

            // Clips under one second are rejected, and both the temp file and the numbered copy
            // are deleted.
            if (duration < 1000) {
                WidgetUtil.showToast("录音时间太短");
                new File(audioPath).delete();
                File restoreFile = new File(restoreAudioPath);
                if (restoreAudioPath != null) {
                    restoreFile.delete();
                }
                return;
            }

            // The local log points at the temp path in AMR format, but the numbered copy is what
            // gets uploaded.
            final MHIChatLog chatLog = ImChatLog.createLocalAudioLog(session,
                    System.currentTimeMillis() / 1000,
                    getTempAudioPath(),
                    "amr", duration, 0);

            Assert.assertTrue(chatLog.getContent() instanceof ChatContentImAudio);
            String filePath = restoreAudioPath;

            IMInterface.sendAudio(filePath, duration, session, new MHOperationCallback.MHProgressCallback<Object, Object>() {
                @Override
                public void onSuccess(Object errMsg) {
                    MxLog.info("sendAudio ok");
                    // On success the copy and any file in the audio directory matching the
                    // 32-character alphanumeric pattern are deleted; on failure only the copy is
                    // removed and the log is marked 2.
                    MHChatLogService.getInstance().setLogStatus(chatLog, 1);
                    new File(restoreAudioPath).delete();
                    FileUtil.deleteFilesMatching(getAudioDir(), "([a-zA-Z0-9]{32})");
                }

                @Override
                public void onProgress(int i) {
                }

                @Override
                public void onFailure(int errCode, Object errMsg) {
                    MxLog.warn2("sendAudio failed, errCode=%d, %s", errCode, errMsg);
                    MHChatLogService.getInstance().setLogStatus(chatLog, 2);
                    new File(restoreAudioPath).delete();
                }
            });
        } else {
            WidgetUtil.showToast("录音失败");
        }
    }

    /**
     * 播放audio
     */
    private static void stopAllPlayback() {
        // The player is released first, then the animation resets to its resting frame, and last
        // the playing log is cleared.
        releasePlayer();
        stopPlayAnimation();
        playingLog = null;
    }

    public static boolean isPlayingLog(MHIChatLog log) {
        return playingLog == log;
    }

    public static void toggleAudioPlay(final MHIChatLog log, final ImageView imageView) {
        if (!(log.getContent() instanceof ChatContentImAudio))
            return;

        // Tapping the clip that is already playing stops it.
        if (isPlayingLog(log)) {
            stopAllPlayback();
            return;
        }

        // Set before any download starts, so a later tap on another clip makes this download's
        // callback return without playing.
        playingLog = log;
        ChatContentImAudio content = (ChatContentImAudio) log.getContent();

        final String filePath = content.getFilePath();
        // A local file plays at once; otherwise it is downloaded first, and the callback re-checks
        // that this log is still the one the user wants.
        if (new File(filePath).exists()) {
            playAudioFile(filePath);
            startPlayAnimation(imageView, log.isSelf());
        } else {
            content.download(new MHOperationCallback.SimpleCallback() {
                @Override
                public void onSuccess() {
                    if (playingLog != log) {
                        return;
                    }
                    playAudioFile(filePath);
                    startPlayAnimation(imageView, log.isSelf());
                }
            });
        }
    }

    private static void playAudioFile(String filePath) {
        if (!(new File(filePath)).exists()) {
            MxLog.info("file not exists:", filePath);
            return;
        }
        try {
            // Any earlier clip is released before the new one is created, so only one plays.
            releasePlayer();

            mediaPlayer = MediaPlayer.create(PhoneCallApplication.getInstance(), Uri.parse(filePath));
            if (mediaPlayer != null) {
                // When the clip finishes, the shared state is reset the same way as a manual stop.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        stopAllPlayback();
                    }
                });

                mediaPlayer.start();

                // Playing a clip dismisses the notification for that clip's session.
                if (playingLog != null && playingLog.getSession() != null) {
                    MxNotification.cancelNotification(playingLog.getSession());
                }
            } else {
                MxLog.error(null, "play failed: sMediaPlayer is null", filePath);
            }
        } catch (Exception e) {
            MxLog.error(null, e, "play failed:", filePath);
            stopAllPlayback();
        }
    }

    private static void releasePlayer() {
        // Errors from stop or release are logged and not rethrown.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            MxLog.error(null, e, "mediaplayer failed");
        }
    }

    private static void startPlayAnimation(ImageView imageView, boolean send) {
        // Any running animation is stopped first, so its view goes back to the resting frame
        // before the new view takes over.
        stopPlayAnimation();
        playingImage = imageView;
        playingFrames = (send ? sendFrames : recvFrames);
        if (playingImage == null || playingFrames == null) {
            return;
        }

        final int frameCount = playingFrames.length;
        if (frameCount <= 0) {
            return;
        }

        // Frame 0 shows at once, and the timer then advances every 300 ms: frameIndex 1, 2, 3
        // picks frames 1, 2, 0.
        setImageResourceAsync(playingImage, playingFrames[0]);
        frameTimer = new Timer();
        frameTimer.schedule(new TimerTask() {
            int frameIndex = 0;
            @Override
            public void run() {
                // The shared fields are copied into locals, and a cleared field stops further
                // updates even if a tick is already running.
                ImageView image = playingImage;
                int[] frames = playingFrames;
                if (image == null || frames == null) {
                    return;
                }
                ++frameIndex;
                setImageResourceAsync(image, frames[frameIndex % frames.length]);
            }
        }, 300, 300);
    }

    private static void stopPlayAnimation() {
        if (playingImage != null && playingFrames != null) {
            int frameCount = playingFrames.length;
            if (frameCount > 0) {
                // The last frame is the resting image, so it is put back before the animation
                // state is cleared.
                setImageResourceAsync(playingImage, playingFrames[frameCount - 1]);
            }
        }
        playingImage = null;
        playingFrames = null;

        if (frameTimer != null) {
            frameTimer.cancel();
            frameTimer = null;
        }
    }

    public static void setPlayingImage(ImageView imageView) {
        // Points the running animation at another view; the next timer tick draws there.
        playingImage = imageView;
    }

    /**
     * 设置图片保证主线程执行
     * @param imageView 要设置动画的ImageView
     * @param resId 对应的资源Id
     */
    private static void setImageResourceAsync(final ImageView imageView, final int resId) {
        // Posted to the main thread because callers include the volume and frame timer threads.
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                imageView.setImageResource(resId);
            }
        });
    }
    /**
     * 禁用或启用录音按钮
     */
    public void setRecordEnabled(boolean disable) {
        // The parameter means disable: true collapses the input mode to NONE and disables the
        // record button, and false only re-enables the button.
        if (disable) {
            setExButtonMode(ExButtonMode.NONE);
        }
        recordButton.setEnabled(!disable);
    }
}
