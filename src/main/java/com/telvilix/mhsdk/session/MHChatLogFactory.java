package com.telvilix.mhsdk.session;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.watch.NotifiableSet;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

class MHChatLogFactory extends MHWatch4ChatLogFactory.WatchableChatLogFactory {

    static MHChatLogFactory getInstance() {
        return SingletonInstance.instance;
    }

    private static class SingletonInstance {
        private static final MHChatLogFactory instance = new MHChatLogFactory();
    }

    @NotifiableSet
    private final ChatLogSetWeakRef allCachedLogs = new ChatLogSetWeakRef();

    @Nullable
    private ChatLogPersistence persistence;

    void openPersistence() {
        if (persistence != null) return;
        if (!MHCore.getInstance().getLoginService().isLoggedIn()) return;
        persistence = ChatLogPersistence.create(this);
        releaseCachedLogs();
    }

    private void closePersistence() {
        if (persistence == null)
            return;
        releaseCachedLogs();
        persistence = null;
    }

    private void releaseCachedLogs() {
        if (allCachedLogs.size() == 0)
            return;
        Set<ChatLog> snapshot;
        synchronized (allCachedLogs) {
            snapshot = allCachedLogs.getAll();
            allCachedLogs.clear();
        }
        for (ChatLog log: snapshot) {
            log.getWatchInfo().removeParent(getWatchInfo());
        }
        notifyEvent(new MHWatch4ChatLogFactory.CachedLogs.Cleared());
    }

    private boolean ensurePersistence() {
        openPersistence();
        return  persistence != null;
    }

    private MHChatLogFactory() {}


    void onLogout() {
        MxLog.verbose();
        closePersistence();
    }

    ChatLog findLog(long id) {
        return allCachedLogs.find(id);
    }

    @NonNull
    Set<ChatLog> getLogs(MHISession session) {
        if (session == null) return allCachedLogs.getAll();
        return allCachedLogs.findBySession(session);
    }

    ChatLog createLog(int logId, MHISession session, long displayTime,
                      MHIContact user, int contentType, int status, SundryUtil.IGenericCallback1<ChatLog> preRetriever) {
        if (!ensurePersistence()) return null;
        assert persistence != null;

        MxLog.debug(logId, session, displayTime, user, contentType, status);

        if (logId < 0) {
            logId = persistence.nextLogId();
        }

        if (!ThreadUtil.isServiceThread()) MxLog.verbose(logId);

        ChatLog log = null;

        synchronized (allCachedLogs) {

            ChatLog oldLog = allCachedLogs.find(logId);
            if (oldLog != null) {
                MxLog.verbose("exists id:", logId);
                return oldLog;
            }

            GregorianCalendar date = SundryUtil.toCalendar(displayTime);
            log = new ChatLog(logId, session, date, user, contentType, status);
            if (preRetriever != null) {
                preRetriever.onResult(log);
            }
            allCachedLogs.add(log);
        }
        notifyEvent(new MHWatch4ChatLogFactory.CachedLogs.Added(log));

        log.getWatchInfo().addParent(session.getWatchInfo());
        log.getWatchInfo().addParent(getWatchInfo());
        ((MHSession)session).addChatLog(log);

        return log;
    }

    @Nullable
    ChatLog loadLog(long logId, boolean allowFromPersistence) {
        if (!ensurePersistence()) return null;
        assert persistence != null;

        if (logId <= 0) {
            MxLog.verbose("invalid id:", logId);
            return null;
        }

        ChatLog log = allCachedLogs.find(logId);;
        if (log != null) {
            return log;
        }

        if (allowFromPersistence) {
            log = persistence.load(logId);
        }
        if (log == null) {
            MxLog.verbose("invalid id:", logId);
            return null;
        }

        boolean added;
        synchronized (allCachedLogs) {
            added = allCachedLogs.add(log);
        }

        if (added) {
            notifyEvent(new MHWatch4ChatLogFactory.CachedLogs.Added(log));
            log.getWatchInfo().addParent(getWatchInfo());
        }
        return log;
    }

    void removeLog(ChatLog log) {
        MxLog.debug(log);
        if (!ensurePersistence()) return;
        assert persistence != null;

        log.getWatchInfo().removeParent(getWatchInfo());
        notifyEvent(new MHWatch4ChatLogFactory.CachedLogs.Removed(log));
        synchronized (allCachedLogs) {
            allCachedLogs.remove(log);
        }
        persistence.delete(log);
        MHSession session = (MHSession) log.getSession();
        session.removeChatLog(log);
    }

    void removeSessionLogs(MHISession session) {
        if (!ensurePersistence()) return;
        assert persistence != null;
        Set<ChatLog> snapshot;
        synchronized (allCachedLogs) {
            snapshot = allCachedLogs.findBySession(session);
            allCachedLogs.removeBySession(session);
        }
        for (ChatLog oldLog:snapshot) {
            oldLog.getWatchInfo().removeParent(getWatchInfo());
            notifyEvent(new MHWatch4ChatLogFactory.CachedLogs.Removed(oldLog));
        }

        persistence.deleteBySession(session);
        ((MHSession)session).onChatLogsCleared();
    }

    void clearSessionLogs(MHISession session) {
        if (!ensurePersistence()) return;
        assert persistence != null;
        persistence.updateState(session, 11, 12);
    }

    Cursor queryLogs(int conditionId, String keyword) {
        if (!ensurePersistence()) return null;
        assert persistence != null;
        return persistence.query(conditionId, keyword);
    }

    @Nullable
    List<ChatLog> queryLogsByDate(MHISession session, Calendar     boundSmallDate, long limitId, int findUp) {
        if (!ensurePersistence()) return null;
        assert persistence != null;
        List<ChatLog> chatLogList =  persistence.queryByDate(session, boundSmallDate, limitId, findUp);
        if (chatLogList != null) {
            for (ChatLog log : chatLogList) {
                if (allCachedLogs.add(log)) {
                    notifyEvent(new MHWatch4ChatLogFactory.CachedLogs.Added(log));
                    log.getWatchInfo().addParent(getWatchInfo());
                }
            }
        }
        return chatLogList;
    }
}
