/*
 * Chat-log content for audio and video calls: it holds the ring time, talk time, release cause,
 * hangup text and the current LinphoneCall, and turns them into the brief and detail strings shown
 * for a log entry. getDisplayText joins getBriefText with getDisplayDetail, which shows either a
 * formatted talk duration or a failure phrase, depending on whether releaseCause is set. serialize
 * writes a versioned record (format 4), and deserialize reads it back, upgrading older versions.
 * The shared chatContentHandler also routes records stored under the deprecated failed-call types
 * into a separate migration path. Setters hand writes to MHWatch4ChatContentCall.Helper, getters
 * read the fields directly, and resolveReleaseCause maps a finished LinphoneCall to a release
 * cause.
 */
package com.telvilix.mhsdk.conf;

import android.os.SystemClock;

import com.telvilix.mhsdk.R;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.ChatContent;
import com.telvilix.mhsdk.session.ChatContentType;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.util.EnumMapUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableField;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import org.linphone.core.ErrorInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;

public class ChatContentCall extends ChatContent
        implements MHWatch4ChatContentCall.ChatContentCallWatchable {
    /**
     * Format version, written as the first byte by serialize. deserialize rejects any stored
     * version above it with an IOException, and branches on lower versions to read their older
     * layouts.
     */
    private static final byte serialVersionUID = 4;

    /**
     * Ringing time, shown in seconds. getFailedDetail only appends it when it lies strictly
     * between 0 and 999.
     */
    @NotifiableField
    private int alertingDuration;
    /**
     * Talk time in seconds. updateDuration fills it by converting milliseconds and clamping the
     * result to at most one year.
     */
    @NotifiableField
    private int duration;
    /**
     * Transient, so it is never written by serialize. While it is non-null, the text switches to
     * the in-progress labels and the duration or detail part is left out.
     */
    @NotifiableField
    private transient LinphoneCall linphoneCall;
    /**
     * A null value means the call is shown as completed with a duration. A non-null value selects
     * a failure phrase and is serialized as its int value, or -1 when null.
     */
    @NotifiableField
    private IMHConference.ReleaseCause releaseCause;
    /**
     * Free text appended after a newline only when full detail is requested. Old records may
     * rebuild it from a numeric hangup code.
     */
    @NotifiableField
    private String hangupInfo;
    /**
     * Set only by chatContentHandler when the stored type was one of the deprecated failed types.
     * It tells deserialize to read the older failed-call layout instead.
     */
    private transient boolean migratedFromChatContentCallFailed = false;

    /**
     * Must be declared before the TYPE_* constants, because static fields initialize in textual
     * order; otherwise a null handler would be passed to their constructors. It maps the
     * deprecated failed types onto the plain audio or video type and sets the migration flag.
     */
    private static ChatContentType.ChatContentHandler chatContentHandler =
            new ChatContentType.ChatContentHandler() {
                @Override
                public ChatContent createContent(ChatContentType logType) {
                    boolean migratedFromChatContentCallFailed = false;
                    if (logType == ChatContentCall.TYPE_AUDIO_FAILED) {
                        logType = ChatContentCall.TYPE_AUDIO;
                        migratedFromChatContentCallFailed = true;
                    } else if (logType == ChatContentCall.TYPE_VIDEO_FAILED) {
                        logType = ChatContentCall.TYPE_VIDEO;
                        migratedFromChatContentCallFailed = true;
                    }
                    ChatContentCall chatContentCall = new ChatContentCall(logType.getValue());
                    chatContentCall.migratedFromChatContentCallFailed = migratedFromChatContentCallFailed;
                    return chatContentCall;
                }
            };

    /**
     * Call type ids that are stored with each log. getBriefText tells audio from video by
     * comparing the log's content type id against these values.
     */
    public static final ChatContentType TYPE_AUDIO =
            new ChatContentType(2002, "CALL_AUDIO", chatContentHandler);

    public static final ChatContentType TYPE_VIDEO =
            new ChatContentType(2004, "CALL_VIDEO", chatContentHandler);

    /**
     * Kept private so that stored records of these ids can still be created and migrated by the
     * handler. New content is never built with them.
     */
    @Deprecated
    private static final ChatContentType TYPE_AUDIO_FAILED =
            new ChatContentType(2006, "CALL_AUDIO_FAILED", chatContentHandler);

    @Deprecated
    private static final ChatContentType TYPE_VIDEO_FAILED =
            new ChatContentType(2008, "CALL_VIDEO_FAILED", chatContentHandler);

    /**
     * The no-argument form creates a video call.
     */
    public ChatContentCall() {
        this(true);
    }

    private ChatContentCall(boolean isVideo) {
        this((isVideo ? TYPE_VIDEO : TYPE_AUDIO).getValue());
    }

    /**
     * Takes the numeric type id that the handler and the boolean constructor pass down to
     * ChatContent.
     */
    private ChatContentCall(int logType) {
        super(logType);
    }

    IMHConference.ReleaseCause getReleaseCause() {
        return releaseCause;
    }

    /**
     * Logs the new cause and then delegates the assignment to MHWatch4ChatContentCall.Helper
     * instead of writing the field here.
     */
    public void setReleaseCause(IMHConference.ReleaseCause releaseCause) {
        MxLog.debug(releaseCause);
        MHWatch4ChatContentCall.Helper.setReleaseCause(this, releaseCause);
    }

    /**
     * A null log or session, and any group that does not list the user, shows the temporary
     * meeting label instead of audio or video.
     */
    private String getBriefText(MHIChatLog chatLog) {
        // A missing log or session cannot tell audio from video, so the generic temporary-meeting
        // label is used.
        if (chatLog == null || chatLog.getSession() == null) {
            return "[临时会议]";
        }
        if (chatLog.getSession().isGroupSession()) {
            MHIGroup group = chatLog.getSession().getGroup();
            if (group != null && !group.isMember()) {
                return "[临时会议]";
            }
        }

        String briefText;
        // Any id other than audio is expected to be video; the ensureCondition call checks that
        // assumption before the video labels are chosen.
        if (chatLog.getContentTypeId() == ChatContentCall.TYPE_AUDIO.getValue()) {
            briefText = linphoneCall == null ? "[语音呼叫]" : "[语音呼叫中]";
        } else {
            SundryUtil.ensureCondition(ChatContentCall.TYPE_VIDEO.getValue() == chatLog.getContentTypeId(),
                    "some bugs found: invalid log type");
            briefText = linphoneCall == null ? "[视频呼叫]" : "[视频呼叫中]";
        }
        return briefText;

    }

    /**
     * During a call only the brief label is returned. Afterwards the short detail is appended
     * without hangupInfo, e.g. a brief label followed by "通话45秒".
     */
    @Override
    public String getDisplayText(MHIChatLog log) {
        String content = getBriefText(log);

        if (linphoneCall != null)
            return content;
        else
            return content + getDisplayDetail(log, false);
    }

    @Override
    public String getDisplayDetail(MHIChatLog log) {
        return getDisplayDetail(log, true);
    }

    /**
     * fullInfo controls only whether a non-empty hangupInfo is added on a new line. The choice
     * between duration and failure text depends solely on releaseCause being null.
     */
    public String getDisplayDetail(MHIChatLog log, boolean fullInfo) {
        String detail;
        if (releaseCause == null) {
            detail = getDisplayDuration(log);
        } else {
            detail = getFailedDetail(log);
        }
        if (fullInfo && !StringUtil.isEmpty(hangupInfo)) {
            detail = detail + "\n";
            detail = detail + hangupInfo;
        }
        return detail;
    }

    private String getFailedDetail(MHIChatLog log) {
        String alertingDetail = "";
        // Ring times of 0 or below, and of 999 or more, are left out. For example, 12 gives
        // "，响铃12秒", which is appended only to the callee-side phrases for no answer, reject and
        // cancel.
        if (alertingDuration > 0 && alertingDuration < 999) {
            alertingDetail = "，响铃" + alertingDuration + "秒";
        }
        String detail = null;
        // Where a case tests log.isSelf(), a true value chooses the phrase about the other party
        // and a false value chooses the local-side phrase. Causes without such a test use one
        // phrase for both sides, and OTHER or any unlisted cause falls through to the generic
        // failure text.
        switch (releaseCause) {
            case CALLEE_NO_ANSWER:
                detail = log.isSelf() ? "对方无应答" : ("未接听" + alertingDetail);
                break;
            case CALLEE_NOT_REACHABLE:
                detail = log.isSelf() ? "对方关机或网络不通" : "未接听";
                break;
            case CALLEE_REJECT:
                detail = log.isSelf() ? "对方已拒接" : ("已拒接" + alertingDetail);
                break;
            case CALLEE_BUSY:
                detail = log.isSelf() ? "对方正忙" : "未接听";
                break;
            case CALLER_CANCEL:
                detail = log.isSelf() ? "已取消" : ("对方已取消" + alertingDetail);
                break;
            case NETWORK:
                detail = "网络异常";
                break;
            case CALLER_HTTP_FAIL:
                detail = "呼叫失败（网络请求异常）";
                break;
            case CALLER_PUSH_FAIL:
                detail = "呼叫失败（网络通知异常）";
                break;
            case CALLEE_UNDER_CONTROL:
                detail = "对方不允许呼叫";
                break;
            case P2P_UNKNOWN:
                detail = "呼叫未接通";
                break;
            case OTHER:
            default:
                detail = "呼叫失败";
                break;
        }
        return detail;
    }

    /**
     * While a call object is attached, the brief label is returned instead of a time.
     */
    private String getDisplayDuration(MHIChatLog log) {
        if (linphoneCall != null)
            return getBriefText(log);

        // Negative stored values are stored back as 0 before the split.
        duration = Math.max(0, duration);
        // For 3725 s this gives 1 h, 2 min and 5 s, and the result is "通话1小时2分", which drops the
        // seconds. For 125 s the result is "通话2分5秒", and for 45 s it is "通话45秒".
        int hour = duration / 3600;
        int mins = (duration / 60) % 60;
        int second = duration % 60;

        if (hour == 0 && mins == 0)
            return String.format(Locale.getDefault(), "通话%d秒", second);
        else if (hour == 0)
            return String.format(Locale.getDefault(), "通话%d分%d秒", mins, second);
        else
            return String.format(Locale.getDefault(), "通话%d小时%d分", hour, mins);
    }

    /**
     * Version-4 layout: version byte, duration int, hangupInfo object, releaseCause int (-1 for
     * null), alertingDuration int. deserialize reads the same fields in this order.
     */
    @Override
    protected void serialize(MHIChatLog chatLog, ObjectOutputStream out) throws IOException {
        out.writeByte(serialVersionUID);
        out.writeInt(duration);
        out.writeObject(hangupInfo);
        out.writeInt(releaseCause == null ? -1 : releaseCause.getValue());
        out.writeInt(alertingDuration);
    }

    @Override
    protected void deserialize(MHIChatLog chatLog, ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Records created from the deprecated failed types use a different field order and must
        // not go through the version-4 reader below.
        if (migratedFromChatContentCallFailed) {
            deserializeFromChatContentCallFailed(chatLog, in);
            return;
        }
        byte serialVer = in.readByte();
        if (serialVer > serialVersionUID) {
            throw new IOException();
        }
        duration = in.readInt();
        // Versions 2 and 3 carry an extra int after duration. Only the value CAUSE_TRANS_TO_CONF
        // sets a "transferred to multi-party" hangup text, which version 3 then overwrites when it
        // reads its own hangupInfo.
        if (2 <= serialVer && serialVer < 4) {
            int xferToConfCause = in.readInt();
            if (xferToConfCause == CAUSE_TRANS_TO_CONF) {
                hangupInfo = "已转为多人" + StringResourceUtil.getInstance().getString2(R.string.mx_mhapp_meeting_keyword_name);
            }
        }
        // Versions 0 and 1 stop after duration, leaving hangupInfo, releaseCause and
        // alertingDuration at their defaults.
        if (serialVer >= 3) {
            hangupInfo = (String) in.readObject();
            int releaseCause = in.readInt();
            if (releaseCause >= 0) {
                this.releaseCause = IMHConference.ReleaseCause.valueOf(releaseCause);
                // In version 3 the same int also serves as a HangupCause code; e.g. 256 with
                // stored text "X" becomes "当前会议已被X远程挂断".
                if (serialVer < 4) {
                    // 升级老版本到新格式。
                    hangupInfo = getHangupCause(releaseCause, hangupInfo);
                }
            }
        }
        // Only version 4 stores the ring time, so older records keep 0 and never show it.
        if (serialVer >= 4) {
            alertingDuration = in.readInt();
        }
    }

    /**
     * Reads the older failed-call layout. At version 0 it reads nothing after the version byte,
     * version 1 adds releaseCause and alertingDuration, and version 2 adds hangupInfo.
     */
    private void deserializeFromChatContentCallFailed(MHIChatLog chatLog, ObjectInputStream in) throws IOException, ClassNotFoundException {
        byte serialVer = in.readByte();
        if (serialVer > serialVersionUID) {
            throw new IOException();
        }
        if (serialVer >= 1) {
            releaseCause = IMHConference.ReleaseCause.valueOf(in.readInt());
            alertingDuration = in.readInt();
        }
        if (serialVer >= 2) {
            hangupInfo = (String) in.readObject();
        }

        // logType already holds the plain audio or video type chosen by the handler. Writing the
        // state and content back through MHChatLogService is how the log leaves the deprecated
        // type behind.
        MxLog.debug("migrate to ver-4 format");
        MHChatLogService.getInstance().setLogState(chatLog, logType);
        MHChatLogService.getInstance().setLogContent(chatLog, this);
    }

    int getAlertingDuration() {
        return alertingDuration;
    }

    /**
     * Like the other setters, it hands the write to the watch helper instead of assigning the
     * field directly.
     */
    public void setAlertingDuration(int alertingDuration) {
        MHWatch4ChatContentCall.Helper.setAlertingDuration(this, alertingDuration);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        MHWatch4ChatContentCall.Helper.setDuration(this, duration);
    }

    void updateDuration(MHIChatLog log) {
        // The start is the call's connected time when one is attached and positive, otherwise the
        // log timestamp. The elapsed milliseconds are divided by 1000 and clamped to the range 0
        // to 31,536,000 seconds before they are stored through setDuration.
        long duration = (SystemClock.elapsedRealtime() -
                (linphoneCall != null && linphoneCall.getConnectedTime() > 0
                        ? linphoneCall.getConnectedTime()
                        : log.getTimestamp().getTimeInMillis()))
                / 1000;
        // clamp to between 0 and one year, in seconds
        this.setDuration((int) SundryUtil.clamp(0L, duration, (long) 365 * 24 * 60 * 60));
    }

    LinphoneCall getLinphoneCall() {
        return linphoneCall;
    }

    /**
     * Package-private; attaching or clearing the call switches every display method between the
     * in-progress and finished text.
     */
    void setLinphoneCall(LinphoneCall linphoneCall) {
        MHWatch4ChatContentCall.Helper.setLinphoneCall(this, linphoneCall);
    }

    // region proxy methods for MHWatch4ChatContentCall

    @Override
    public void addChatContentCallWatcher(MHWatch4ChatContentCall.ChatContentCallWatcher watcher, MHThreadModeEnum threadMode, long delayMillis) {
        // Each of the four overloads only forwards to the matching MHWatch4ChatContentCall.Helper
        // method, passing this object as the watched source.
        MHWatch4ChatContentCall.Helper.addWatcherWithMode(this, watcher, threadMode, delayMillis);
    }

    @Override
    public void addChatContentCallWatcher(MHWatch4ChatContentCall.ChatContentCallWatcher watcher) {
        MHWatch4ChatContentCall.Helper.addWatcher(this, watcher);
    }

    @Override
    public void addChatContentCallWatcher(MHWatch4ChatContentCall.ChatContentCallWatcherCombined watcher, MHThreadModeEnum threadMode, long delayMillis) {
        MHWatch4ChatContentCall.Helper.addCombinedWatcherWithMode(this, watcher, threadMode, delayMillis);
    }

    @Override
    public void addChatContentCallWatcher(MHWatch4ChatContentCall.ChatContentCallWatcherCombined watcher) {
        MHWatch4ChatContentCall.Helper.addCombinedWatcher(this, watcher);
    }
    // endregion

    public String getHangupInfo() {
        return hangupInfo;
    }

    public void setHangupInfo(String hangupInfo) {
        MHWatch4ChatContentCall.Helper.setHangupInfo(this, hangupInfo);
    }


    /**
     * Uses the SIP response code first, and falls back to the call log status only when that
     * yields OTHER. Aborted and Declined become CALLER_CANCEL, Missed becomes CALLEE_NO_ANSWER,
     * and Success becomes null, which means no failure. Any other status keeps OTHER.
     */
    static IMHConference.ReleaseCause resolveReleaseCause(LinphoneCall linphoneCall) {
        IMHConference.ReleaseCause releaseCause = getCauseFromSipCode(linphoneCall.getErrorInfo());
        if (releaseCause == IMHConference.ReleaseCause.OTHER) {
            LinphoneCallLog.CallStatus callStatus = linphoneCall.getCallLog().getStatus();
            if (callStatus == LinphoneCallLog.CallStatus.Aborted) {
                releaseCause = IMHConference.ReleaseCause.CALLER_CANCEL;
            } else if (callStatus == LinphoneCallLog.CallStatus.Declined) {
                releaseCause = IMHConference.ReleaseCause.CALLER_CANCEL;
            } else if (callStatus == LinphoneCallLog.CallStatus.Missed) {
                releaseCause = IMHConference.ReleaseCause.CALLEE_NO_ANSWER;
            } else if (callStatus == LinphoneCallLog.CallStatus.Success) {
                releaseCause = null;
            }
        }
        return releaseCause;
    }

    private static IMHConference.ReleaseCause getCauseFromSipCode(ErrorInfo errorInfo) {
        String errorDetail = errorInfo.getDetails();
        // Replacing null with "" lets the contains checks for code 480 run without a null test.
        if (errorDetail == null) {
            errorDetail = "";
        }
        int protocolCode = errorInfo.getProtocolCode();
        switch (protocolCode) {
            case 487:
                return IMHConference.ReleaseCause.CALLER_CANCEL;
            case 486:
                return IMHConference.ReleaseCause.CALLEE_BUSY;
            case 603:
                return IMHConference.ReleaseCause.CALLEE_REJECT;
            case 480:
                // A 480 whose details match neither pattern breaks out to the range check below,
                // and so ends as OTHER.
                if (errorDetail.contains("NORMAL_CLEARING") || errorDetail.contains("NO_ANSWER"))
                    return IMHConference.ReleaseCause.CALLEE_NO_ANSWER;
                else if (errorDetail.contains("NO_USER_RESPONSE"))
                    return IMHConference.ReleaseCause.CALLEE_NOT_REACHABLE;
                else
                    break;
            case 503:
                return IMHConference.ReleaseCause.NETWORK;
        }
        // Success codes from 200 to 299 mean no release cause. Every code not matched above,
        // including 0, becomes OTHER.
        if (200 <= protocolCode && protocolCode <= 299)
            return null;
        else
            return IMHConference.ReleaseCause.OTHER;
    }

    /**
     * Maps a numeric hangup code from an old record to a readable phrase. A null hangupInfo is
     * treated as "" when it is appended.
     */
    private static String getHangupCause(int code, String hangupInfo) {
        String info = hangupInfo == null ? "" : hangupInfo;
        HangupCause hangupCause = HangupCause.fromCode(code);
        // Most phrases append info at the end. CALLER_EXIT_FORM_PUSH and
        // CALLER_EXIT_FORM_CHAIRMAN_LET_OUT put it in the middle, while MEDIA_TIMEOUT and
        // CALLER_EXIT_FORM_SERVER ignore it.
        switch (hangupCause) {
            case MEDIA_TIMEOUT:
                return "媒体超时";
            case CALLER_END_FORM_COMING_LESSON_IS_AUTO:
                return "由于自动上课的来电 ，而挂断当前会议" + info;
            case CALLER_END_FORM_COMING_LESSON_IS_SEMI_AUTO:
                return "由于半自动上课的来电 ，而挂断当前会议" + info;
            case CALLER_END_FORM_FINISH_CLASS:
                return "由于下课btn 触发 而挂断会议" + info;
            case CALLER_END_FORM_MENU_HANGUP:
                return "由于menu 中的 menu挂断btn 而挂断当前会议" + info;
            case CALLER_END_FORM_REMOTE_HANGUP:
                return "由于 遥控器中的挂断btn 而挂断当前会议" + info;
            case CALLER_END_FORM_REMOTE_ESCAPE:
                return "由于 遥控器中的ESCAPE  btn 而挂断当前会议" + info;
            case CALLER_END_FORM_FINISH_EXAM:
                return "由考试结束而 挂断当前会议" + info;
            case CALLER_END_FORM_CLASS_TIME_OVER:
                return "由下课时间到而挂断当前会议" + info;
            case CALLER_END_FORM_CONF_TIME_UP:
                return "由预约的会议时间到而挂断当前会议" + info;
            case CALLER_END_FORM_CONF_TIME_OVER:
                return "由会议时间超过12小时而挂断当前会议" + info;
            case CALLER_EXIT_FORM_SERVER:
                return "会议被主席结束";
            case CALLER_EXIT_FORM_COMING_LESSON_IS_AUTO:
                return "由于自动上课的来电 ，而挂断当前会议" + info;
            case CALLER_EXIT_FORM_COMING_LESSON_IS_SEMI_AUTO:
                return "由于半自动上课的来电 ，而挂断当前会议" + info;
            case CALLER_EXIT_FORM_LOGIN_STATE:
                return "由于登录态发生改变而退出会议" + info;
            case CALLER_EXIT_FORM_REMOVE_SESSION:
                return "由于群被移除而退出会议" + info;
            case CALLER_EXIT_FORM_CLEAR_SESSION:
                return "由于群被清除而退出会议" + info;
            case CALLER_EXIT_FORM_PUSH:
                return "当前会议已被" + info + "远程挂断";
            case CALLER_EXIT_FORM_P2P_END:
                return "由于P2P会议，对方挂断了，本端也跟随着挂断" + info;
            case CALLER_EXIT_FORM_UI_SWITCHER:
                return "由于界面切换而 退出会议" + info;
            case CALLER_EXIT_FORM_MENU_HANGUP:
                return "由于menu 中的 menu挂断btn 而退出当前会议" + info;
            case CALLER_EXIT_FORM_REMOTE_HANGUP:
                return "由于遥控器中的挂断btn 而退出当前会议" + info;
            case CALLER_EXIT_FORM_LAB_ROOM_OVER_TWO_HOURS:
                return "实验室录像两个小时自动退出会议" + info;
            case CALLER_EXIT_FORM_STUDENT:
                return "由学生端主动挂断而退出当前会议" + info;
            case CALLER_EXIT_FORM_STUDENT_SIGN_SUCCESS:
                return "由考生签名完成而退出当前会议" + info;
            case CALLER_EXIT_FORM_CLASS_TIME_OVER:
                return "由下课时间到而退出当前会议" + info;
            case CALLER_EXIT_FORM_REJECT_BECAUSE_UPDATE:
                return "由在会议中升级拒接来电 ，而退出来电会议" + info;
            case CALLER_EXIT_FORM_REJECT_BECAUSE_IN_CONF:
                return "由于已经在会议中升级拒接来电，而退出来电会议" + info;
            case CALLER_EXIT_FORM_SYNC_STATE:
                return "由于和主号状态同步 而 退出会议" + info;
            case CALLER_EXIT_FORM_FORCE_UPDATE:
                return "由于强制升级而退出会议" + info;
            case CALLER_EXIT_FORM_UPDATE_PICK_UP:
                return "由于切换了拾音配置而退出会议" + info;
            case CALLER_EXIT_FORM_CHAIRMAN_LET_OUT:
                return " 被会议主席 " + info + "请离会议";
            // Codes without a phrase, such as CALLER_END_FORM_TEST and OTHER, return the original
            // hangupInfo unchanged, which may be null.
            default:
                return hangupInfo;
        }
    }

    /**
     * Numeric hangup codes with their readable meanings, used only when upgrading version-3
     * records. There is no constant for code 269.
     */
    private enum HangupCause {
        /**
         * 由于自动上课的来电 而挂断当前会议
         */
        CALLER_END_FORM_COMING_LESSON_IS_AUTO(210),
        /**
         * 由于半自动上课的来电 而挂断当前会议
         */
        CALLER_END_FORM_COMING_LESSON_IS_SEMI_AUTO(211),
        /**
         * 下课btn 触发
         */
        CALLER_END_FORM_FINISH_CLASS(212),
        /**
         * menu 中的 menu挂断btn
         */
        CALLER_END_FORM_MENU_HANGUP(213),
        /**
         * 由于 遥控器中的挂断btn
         */
        CALLER_END_FORM_REMOTE_HANGUP(214),
        /**
         * 由于 遥控器中的ESCAPE  btn
         */
        CALLER_END_FORM_REMOTE_ESCAPE(215),
        /**
         * 由考试结束而
         */
        CALLER_END_FORM_FINISH_EXAM(216),
        /**
         * 由下课时间到
         */
        CALLER_END_FORM_CLASS_TIME_OVER(217),
        /**
         * 由预约的会议时间到
         */
        CALLER_END_FORM_CONF_TIME_UP(218),
        /**
         * 由会议时间超过12小时
         */
        CALLER_END_FORM_CONF_TIME_OVER(219),
        /**
         * 测试用而挂断
         */
        CALLER_END_FORM_TEST(220),

        /**
         * 由服务器 发来的结束 而挂断
         */
        CALLER_EXIT_FORM_SERVER(250),
        /**
         * 由于自动上课的来电
         */
        CALLER_EXIT_FORM_COMING_LESSON_IS_AUTO(251),
        /**
         * 由于半自动上课的来电
         */
        CALLER_EXIT_FORM_COMING_LESSON_IS_SEMI_AUTO(252),
        /**
         * 由登录态发生改变而 移除
         */
        CALLER_EXIT_FORM_LOGIN_STATE(253),
        /**
         * 群被移除
         */
        CALLER_EXIT_FORM_REMOVE_SESSION(254),
        /**
         * 群被清除
         */
        CALLER_EXIT_FORM_CLEAR_SESSION(255),

        /**
         * push 远程挂断
         */
        CALLER_EXIT_FORM_PUSH(256),
        /**
         * P2P 挂断 （对方挂断我们也要跟着挂断）
         */
        CALLER_EXIT_FORM_P2P_END(257),
        /**
         * 由于 界面切换 而退出
         */
        CALLER_EXIT_FORM_UI_SWITCHER(258),
        /**
         * menu 中的 menu挂断btn
         */
        CALLER_EXIT_FORM_MENU_HANGUP(259),
        /**
         * 由于 遥控器中的挂断btn
         */
        CALLER_EXIT_FORM_REMOTE_HANGUP(260),
        /**
         * 实验室录像两个小时后自动退出
         */
        CALLER_EXIT_FORM_LAB_ROOM_OVER_TWO_HOURS(261),

        /**
         * 学生端 主动挂断而退出
         */
        CALLER_EXIT_FORM_STUDENT(262),
        /**
         * 考生 签名完成 而退出
         */
        CALLER_EXIT_FORM_STUDENT_SIGN_SUCCESS(263),
        /**
         * 由下课时间到
         */
        CALLER_EXIT_FORM_CLASS_TIME_OVER(264),
        /**
         * 由于会议中拒接升级 而退出会议
         */
        CALLER_EXIT_FORM_REJECT_BECAUSE_UPDATE(265),
        /**
         * 由于在会议中 而拒接升级 而退出会议
         */
        CALLER_EXIT_FORM_REJECT_BECAUSE_IN_CONF(266),
        /**
         * 由于和主号状态同步 而 退出会议
         */
        CALLER_EXIT_FORM_SYNC_STATE(267),
        /**
         * 由于强制升级 而退出会议
         */
        CALLER_EXIT_FORM_FORCE_UPDATE(268),

        /**
         * 由于拾音配置发生改变
         */
        CALLER_EXIT_FORM_UPDATE_PICK_UP(270),

        /**
         * 被会议主席请离会议
         */
        CALLER_EXIT_FORM_CHAIRMAN_LET_OUT(271),
        /**
         * MEDIA TIMEOUT
         *
         */
        MEDIA_TIMEOUT(301),
        /**
         * 其他原因
         */
        OTHER(999);

        /**
         * Each constant registers its own code with EnumMapUtil as it is created, so fromCode can
         * look constants up by number.
         */
        HangupCause(int value) {
            EnumMapUtil.put(this, value);
        }

        /**
         * Looks up the constant registered for the code by the constructor.
         */
        public static HangupCause fromCode(int code) {
            return EnumMapUtil.get(HangupCause.class, code);
        }
    }

    /**
     * The only transfer cause value that deserialize turns into hangup text for versions 2 and 3.
     */
    private static final int CAUSE_TRANS_TO_CONF = 2;
    static void noop() {
    }

}
