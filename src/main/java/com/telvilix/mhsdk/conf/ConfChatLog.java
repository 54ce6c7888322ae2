/*
 * Records a conference call as a chat-log entry in its session. openChatLog creates a call log
 * when the conference starts, and saveCallLog later fills in durations, release cause and hangup
 * info. The static callInfoByConf map links each conference to the session and log created for it,
 * so the later save updates that log instead of writing a second one. When there is no matching
 * entry, saveCallLog builds a complete log from the call's timestamps instead.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.session.ChatContent;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.WeakHashMap;

import org.linphone.core.LinphoneCall;

/**
 * Bridge between conf and session
 */
class ConfChatLog {

    /**
     * bind the conf with session and call info
     */
    private static final WeakHashMap<MHConf, Pair<MHISession, CallInfo>> callInfoByConf = new WeakHashMap<>();

    static IMHConference.ReleaseCause toReleaseCause(LinphoneCall call) {
        return ChatContentCall.resolveReleaseCause(call);
    }

    /**
     * Returns null when the contact service does not know the contact id, and both callers then
     * write no log. Log type 1 marks the current user and 12 marks anyone else.
     */
    private static CallLogInfo buildCallLogInfo(
            @NonNull MHISession session,
            long contactId,
            boolean isVideo,
            @Nullable IMHConference.ReleaseCause releaseCause) {
        MxLog.debug(session, contactId, isVideo, releaseCause);
        final CallLogInfo callLogInfo = new CallLogInfo();
        callLogInfo.contentType = isVideo ? ChatContentCall.TYPE_VIDEO.getValue() : ChatContentCall.TYPE_AUDIO.getValue();
        callLogInfo.contact = MHCore.getInstance().getContactService().getContactById(contactId);
        if (callLogInfo.contact == null) {
            return null;// contact not found
        }
        callLogInfo.logType = callLogInfo.contact.isSelf() ? 1 : 12;
        return callLogInfo;
    }

    /**
     * Durations are whole seconds, cut down by integer division by 1000. For example, alert 1000,
     * connected 5000 and hangup 65500 give an alerting duration of 64 and a talk duration of 60. A
     * connected time of 0 or less means the call never connected, so the talk duration is 0.
     */
    private static ChatContent buildChatContent(
            @Nullable IMHConference.ReleaseCause releaseCause,
            long alertTime,
            long connectedTime,
            long hangupTime,
            String hangupInfo) {
        ChatContentCall content = new ChatContentCall();
        content.setAlertingDuration((int)((hangupTime - alertTime) / 1000));
        if (connectedTime <= 0) {
            content.setDuration(0);
        } else {
            content.setDuration((int)((hangupTime - connectedTime) / 1000));
        }
        content.setReleaseCause(releaseCause);
        content.setHangupInfo(hangupInfo);
        return content;
    }

    /**
     * Returns null when there is no call or the contact is unknown. A new log is created on first
     * use, or when the conference now belongs to a different session; otherwise the recorded log
     * is reused. Both paths stamp the session's conference start time.
     */
    static MHIChatLog openChatLog(MHConf conf) {
        final MHISession session = conf.getSession();
        final long contactId = conf.getInviterOrSelfId();
        final LinphoneCall call = conf.getCall();
        final boolean isVideo = conf.isVideoConference();
        MxLog.debug(call);
        if (call == null) {
            MxLog.warn("异常call 为空");
            return null;
        }
        final Pair<MHISession, CallInfo> sessionCallInfoPair = callInfoByConf.get(conf);
        final CallInfo existingCallInfo;
        if (sessionCallInfoPair == null || sessionCallInfoPair.first != session) {
            final CallLogInfo callLogInfo = buildCallLogInfo(session, contactId, isVideo, null);
            if (callLogInfo == null) {
                return null;
            }
            session.setConfStartTime(System.currentTimeMillis());
            final ChatContentCall newChatContent = new ChatContentCall();
            // The content keeps a reference to the live call until updateExistingLog clears it
            // after writing.
            newChatContent.setLinphoneCall(call);
            callLogInfo.chatContent = newChatContent;

            final MHIChatLog chatLog = callLogInfo.toChatLog(session);

            // updateExistingLog can find this log when the call ends only because it is recorded
            // here.
            callInfoByConf.put(conf, Pair.create(session, new CallInfo(chatLog, isVideo)));

            // 上面生成新的chatLog，返回
            return chatLog;
        } else {
            session.setConfStartTime(System.currentTimeMillis());
            existingCallInfo = sessionCallInfoPair.second;
        }
        // 返回已有的chatLog
        return existingCallInfo.chatLog;
    }

    @Nullable
    private static MHIChatLog updateExistingLog(MHConf conf) {
        final MHISession session = conf.getSession();
        final IMHConference.ReleaseCause releaseCause = conf.getReleaseCause();
        final String hangupInfo = conf.getHangupInfo();

        // has chat log, then find it and then update it.
        final Pair<MHISession, CallInfo> sessionCallInfoPair = callInfoByConf.get(conf);
        if (sessionCallInfoPair == null || sessionCallInfoPair.first != session) {
            return null;
        }
        final CallInfo existingCallInfo = sessionCallInfoPair.second;
        if (existingCallInfo == null || existingCallInfo.chatLog == null) {
            return null;
        }
        MxLog.debug("update exist0 log");
        // The cast relies on openChatLog having stored a ChatContentCall as the content; any other
        // content type makes it fail.
        final ChatContentCall existingContent = (ChatContentCall)existingCallInfo.chatLog.getContent();
        existingContent.updateDuration(existingCallInfo.chatLog);
        existingContent.setReleaseCause(releaseCause);
        existingContent.setHangupInfo(hangupInfo);

        SundryUtil.ensureCondition(
                (existingCallInfo.chatLog.getContentType() == ChatContentCall.TYPE_AUDIO
                        || existingCallInfo.chatLog.getContentType() == ChatContentCall.TYPE_VIDEO),
                "some bugs found: invalid log type");

        MHChatLogService.getInstance().setLogContent(existingCallInfo.chatLog, existingContent);

        // reset the call to prevent multi-write.
        existingContent.setLinphoneCall((LinphoneCall) null);
        return existingCallInfo.chatLog;
    }

    /**
     * Called when the conference ends. It prefers to update the log made by openChatLog, and
     * writes a new content log only when there is none.
     */
    static void saveCallLog(MHConf conf) {
        final MHISession session = conf.getSession();
        final long contactId = conf.getInviterOrSelfId();
        final LinphoneCall call = conf.getCall();
        final boolean isVideo = conf.isVideoConference();
        final IMHConference.ReleaseCause releaseCause = conf.getReleaseCause();
        final String hangupInfo = conf.getHangupInfo();

        // find and update existing log
        if (updateExistingLog(conf) != null) {
            return;
        }
        // else, create new log

        final long alertTime = call == null ? 0 : call.getAlertTime();
        final long connectedTime = call == null ? 0 : call.getConnectedTime();
        final long hangupTime = call == null ? 0 : call.getHangupTime();
        MxLog.debug(alertTime, connectedTime, hangupTime);
        final CallLogInfo callLogInfo = buildCallLogInfo(session, contactId, isVideo, releaseCause);
        if (callLogInfo == null) {
            return;
        }
        callLogInfo.chatContent = buildChatContent(releaseCause, alertTime, connectedTime, hangupTime, hangupInfo);
        // 有释放原因且不是被叫拒绝的，记录类型置为11
        if (!callLogInfo.contact.isSelf()
                && releaseCause != null
                && releaseCause != IMHConference.ReleaseCause.CALLEE_REJECT) {
            callLogInfo.logType = 11;
        }

        callLogInfo.toChatLog(session);
    }


    private static class CallInfo {
        MHIChatLog chatLog;
        boolean videoConference;

        CallInfo(MHIChatLog chatLog, boolean videoConference) {
            this.chatLog = chatLog;
            this.videoConference = videoConference;
        }
    }

    /**
     * Gathers what a new log needs. toChatLog writes it through addContentLog when content is set,
     * and otherwise through addCallLog with only the content type.
     */
    private static class CallLogInfo {
        MHIContact contact;
        int contentType;
        int logType;
        ChatContent chatContent;

        private MHIChatLog toChatLog(@NonNull MHISession session) {
            if (this.chatContent != null) {
                return MHChatLogService.getInstance()
                        .addContentLog(session, -1, contact, chatContent, logType);
            } else {
                return MHChatLogService.getInstance()
                        .addCallLog(session, -1, contact, contentType, logType);
            }
        }
    }
}
