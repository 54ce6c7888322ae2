package com.telvilix.mhsdk.session;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.ChatContentCall;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.util.CollectionUtil;
import com.telvilix.mhsdk.util.MxLog;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MHChatLogService {

    private static MHChatLogFactory factory = MHChatLogFactory.getInstance();

    public static MHChatLogService getInstance() {
        return SingletonInstance.instance;
    }

    private static class SingletonInstance {
        private static final MHChatLogService instance = new MHChatLogService();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MHILoginService.MessageEventLoginStatus event) {
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            onLoginReady();
        }

        if (MHCore.getInstance().getLoginService().isLoggedOut()) {
            resetFactory();
        }
    }

    private void resetFactory() {
        factory.onLogout();
    }

    private void onLoginReady() {
    }

    private MHChatLogService() {
        MHCore.getInstance().getEventBus().register(this);
        ChatContentSysMsg.init();
    }

    public MHIChatLog addContentLog(MHISession session,
                                    long display_time,
                                    MHIContact sender,
                                    @NonNull ChatContent content,
                                    int chat_state) {
        if (display_time <= 0)
            display_time = System.currentTimeMillis();

        ChatLog log = factory.createLog(-1, session, display_time, sender, content.logType, chat_state, null);
        log.setContent(content);
        return log;
    }

    public MHIChatLog addCallLog(MHISession session,
                                 long display_time,
                                 MHIContact sender,
                                 int chat_type,
                                 int chat_state) {
        if (display_time <= 0) {
            display_time = System.currentTimeMillis();
        }
        MHIChatLog mhiChatLog = factory.createLog(-1, session, display_time, sender, chat_type, chat_state, null);
        return mhiChatLog;
    }


    //会话列表的记录中显示http失败信息
    public void generateHttpErrorMsgLog(MHISession mhiSession, String ipaddress) {

         MxLog.debug("ABC ---->>>>>>>>>>  generateHttpErrorMsgLog   " );

        ChatContentCall chatContentCall = new ChatContentCall();
        chatContentCall.setAlertingDuration(0);

        chatContentCall.setReleaseCause(IMHConference.ReleaseCause.CALLER_HTTP_FAIL);

        chatContentCall.setHangupInfo(ipaddress);
        MHChatLogService.getInstance().addContentLog(mhiSession, -1,
                null, chatContentCall, -1);
    }

    //会话列表的记录中显示push失败信息
    public void generatePushErrorMsgLog(MHISession mhiSession, String info) {

         MxLog.debug("ABC ---->>>>>>>>>>  generatePushErrorMsgLog   " );

        ChatContentCall chatContentCall = new ChatContentCall();
        chatContentCall.setAlertingDuration(0);

        chatContentCall.setReleaseCause(IMHConference.ReleaseCause.CALLER_PUSH_FAIL);

        chatContentCall.setHangupInfo(info);
        MHChatLogService.getInstance().addContentLog(mhiSession, -1,
                null, chatContentCall, -1);
    }


    public MHIChatLog addSysMsgLog(MHISession session, String msg) {
        return addContentLog(session, -1, null, new ChatContentSysMsg(msg), -1);
    }

    public MHIChatLog addTypedSysMsgLog(MHISession session, String msg) {
        return addContentLog(session, -1, null, new ChatContentSysMsg(msg, '\u0001'), -1);
    }

    public void setLogStatus(MHIChatLog chatLog, int sent_status) {
        ((ChatLog) chatLog).setStatus(sent_status);
    }

    public void finishLog(MHIChatLog chatLog) {
        ((ChatLog) chatLog).markViewed();
    }

    public void setLogState(MHIChatLog chatLog, int state) {
        ((ChatLog) chatLog).setType(state);
    }

    public void setLogContent(MHIChatLog chatLog, ChatContent content) {
        ((ChatLog)chatLog).setContent(content);
    }

    public void updateLogStatus(MHIChatLog chatLog, int status, long block_id_ref){
        ((ChatLog)chatLog).setExtra(status, block_id_ref);
    }

    void clearSessionLogs(MHISession session) {
        factory.clearSessionLogs(session);
    }

    public Cursor queryLogs(int conditionId, String keyword) {
        return factory.queryLogs(conditionId, keyword);
    }

    @NonNull
    public List<MHIChatLog> queryLogsByDate(MHISession session, Calendar     boundSmallDate, long limitId, int findUp) {
        List<ChatLog> list = factory.queryLogsByDate(session, boundSmallDate, limitId, findUp);
        if (list == null) {
            return new LinkedList<>();
        }
        return CollectionUtil.castList(list);
    }

    public MHIChatLog getLogById(long chatId) {
        return MHChatLogFactory.getInstance().loadLog(chatId, true);
    }

    void finishSessionLogs(MHISession session) {
        for (ChatLog log : factory.getLogs(session)) {
            if (log == null || log.getSession() != session)
                continue;
            log.markViewed();
        }
    }

    public void removeLog(MHIChatLog log) {
        factory.removeLog((ChatLog) log);
    }

    public void deleteSessionLogs(MHISession session) {
        factory.removeSessionLogs(session);
    }
}
