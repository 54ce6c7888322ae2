package com.telvilix.mhsdk.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stores the chat logs in TBL_CHAT_LOG. A log is written when the factory caches a new one and
 * whenever a stored field of it changes; logs read back go through the factory's cache, so each
 * id maps to one ChatLog.
 */
class ChatLogPersistence extends MHPersistence {
    static final String TABLE = "TBL_CHAT_LOG";
    private static final DbColumn4ChatLog columns = new DbColumn4ChatLog(TABLE);

    static ChatLogPersistence create(MHChatLogFactory factory) {
        return new ChatLogPersistence(factory);
    }

    private final MHChatLogFactory factory;
    private int lastLogId = -1;

    /**
     * Field initializers run after super(...) and before this body, so both watchers are set when
     * they are registered here.
     */
    private ChatLogPersistence(MHChatLogFactory factory) {
        super("chatlog", 1);
        this.factory = factory;
        // Every cached log passes its events on to the factory, so one watcher sees them all.
        factory.getWatchInfo().addWatcherWithMode(factoryWatcher, MHThreadModeEnum.POSTING, 0);
        factory.getWatchInfo().addWatcherWithMode(logWatcher, MHThreadModeEnum.POSTING, 0);
    }

    private final MHSimpleWatcher<MHChatLogFactory> factoryWatcher = new MHSimpleWatcher<MHChatLogFactory>() {
        @Override
        public void onEvent(@NonNull MHChatLogFactory watchable, @NonNull WatchEvent event) {
            if (event instanceof MHWatch4ChatLogFactory.CachedLogs.Added) {
                // A newly cached log is written at once, so a later save by id finds its row.
                save(((MHWatch4ChatLogFactory.CachedLogs.Added) event).item);
            }
        }
    };

    private final MHSimpleWatcher<MHIChatLog> logWatcher = new MHSimpleWatcher<MHIChatLog>() {
        @Override
        public void onEvent(@NonNull MHIChatLog log, @NonNull WatchEvent event) {
            // Only changes to stored columns trigger a write; other events leave the row alone.
            if (columns.matchesEvent(event)) {
                save((ChatLog) log);
            }
        }
    };

    @Override
    protected void onCreateTables() {
        columns.getColumnNames(this);
    }

    @Override
    protected void onUpgrade(int oldVersion, int newVersion) {
        columns.getColumnNames(this);
    }

    @Override
    protected void onOpenDatabase() {
        columns.getColumnNames(this);
    }

    private void save(ChatLog log) {
        // A log without a session is not stored; a row whose session is gone would be dropped on
        // reading anyway.
        if (log == null || log.getSession() == null) return;
        // The where on the id means repeated saves of one log keep one row, updated in place.
        insertOrUpdate(TABLE, columns.toContentValues(log), Column.where(DbColumn4ChatLog.idColumn, (int) log.getId()));
    }

    /**
     * One more than the highest id stored or handed out.
     */
    synchronized int nextLogId() {
        // The highest id is read once, on the first call, and later calls count on in memory,
        // which is why the method is synchronized. For example, with 41 the highest stored id,
        // calls return 42, then 43. On an empty table, the default 0 makes the first id 1.
        if (lastLogId < 0) {
            lastLogId = queryInt(TABLE, "max(" + DbColumn4ChatLog.idColumn + ")", 0);
        }
        return ++lastLogId;
    }

    @Nullable
    ChatLog load(long id) {
        Cursor cursor = query(TABLE, null, Column.where(DbColumn4ChatLog.idColumn, (int) id), null, null, null, null);
        try {
            // Only the first matching row is read.
            if (cursor != null && cursor.moveToNext()) {
                return fromCursor(cursor);
            }
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * The cached log of the row, or a new one read from it; null when the row's session is gone.
     */
    @Nullable
    private ChatLog fromCursor(Cursor cursor) {
        int id = DbColumn4ChatLog.idColumn.getValue(cursor, -1);
        // Returning the cached log keeps one ChatLog per id, so changes held by it aren't lost to
        // a second copy.
        ChatLog cached = factory.findLog(id);
        if (cached != null) {
            return cached;
        }
        int sessionId = DbColumn4ChatLog.sessionIdColumn.getValue(cursor, -1);
        MHISession session = MHSessionFactory.getInstance().getSession(sessionId);
        if (session == null) {
            MxLog.warn("log without session:", id, sessionId);
            return null;
        }
        // A null sender column gives a null sender rather than a lookup.
        Long senderId = DbColumn4ChatLog.senderIdColumn.getValue(cursor, (Long) null);
        MHIContact sender = senderId == null ? null : ContactUtil.getContactByPair(senderId, 0);
        Calendar time = SundryUtil.toCalendar(DbColumn4ChatLog.timeColumn.getValue(cursor, 0L));
        int type = DbColumn4ChatLog.typeColumn.getValue(cursor, 0);
        // Missing values fall back to -1 for status and to 0 for type and time.
        int status = DbColumn4ChatLog.statusColumn.getValue(cursor, -1);
        ChatLog log = new ChatLog(id, session, time, sender, type, status);
        columns.readFromCursor(cursor, log);
        // The session's watchers see the log's changes, such as it being read.
        log.getWatchInfo().addParent(session.getWatchInfo());
        return log;
    }

    void delete(ChatLog log) {
        if (log == null) return;
        delete(TABLE, Column.where(DbColumn4ChatLog.idColumn, (int) log.getId()));
    }

    void deleteBySession(MHISession session) {
        if (session == null) return;
        // This removes every stored log of the session in one statement.
        delete(TABLE, Column.where(DbColumn4ChatLog.sessionIdColumn, session.getId()));
    }

    /**
     * Moves the session's stored logs of one status to another, such as every unread log (11)
     * to read (12).
     */
    void updateState(MHISession session, int fromStatus, int toStatus) {
        ContentValues values = new ContentValues();
        DbColumn4ChatLog.statusColumn.put(values, toStatus);
        // This writes only the table; no cached ChatLog is touched here.
        update(TABLE, values, Column.combine(true,
                Column.where(DbColumn4ChatLog.sessionIdColumn, session.getId()),
                Column.where(DbColumn4ChatLog.statusColumn, fromStatus)));
    }

    /**
     * The stored logs of a session (all sessions for sessionId 0 or less), oldest first; with a
     * keyword only those whose stored content holds it.
     */
    Cursor query(int sessionId, String keyword) {
        Column.WhereCondition session = sessionId > 0 ? Column.where(DbColumn4ChatLog.sessionIdColumn, sessionId) : null;
        if (StringUtil.isEmpty(keyword)) {
            // Without a keyword, every log of the session, or of all sessions, is returned oldest
            // first with no limit.
            return query(TABLE, null, session, null, null, DbColumn4ChatLog.timeColumn + " ASC", null);
        }
        // The content is a blob that holds the text as UTF-8, so the keyword's bytes are searched.
        String where = "instr(" + DbColumn4ChatLog.contentColumn + ", CAST(? AS BLOB)) > 0";
        String[] args = new String[]{keyword};
        if (sessionId > 0) {
            where = DbColumn4ChatLog.sessionIdColumn + "=? AND " + where;
            // The session id comes first in args because its placeholder comes first in the
            // clause.
            args = new String[]{String.valueOf(sessionId), args[0]};
        }
        return query(TABLE, null, where, args, null, null, DbColumn4ChatLog.timeColumn + " ASC", null);
    }

    /**
     * Up to count logs of the session before the bound (earlier time, or the same time and a
     * lower id), newest first; without a bound the newest ones.
     */
    @NonNull
    List<ChatLog> queryByDate(MHISession session, @Nullable Calendar bound, long limitId, int count) {
        String where = DbColumn4ChatLog.sessionIdColumn + "=?";
        String[] args = new String[]{String.valueOf(session.getId())};
        if (bound != null) {
            String time = String.valueOf(bound.getTimeInMillis());
            where += " AND (" + DbColumn4ChatLog.timeColumn + "<? OR (" + DbColumn4ChatLog.timeColumn + "=? AND "
                    + DbColumn4ChatLog.idColumn + "<?))";
            // The id breaks ties between logs of the same millisecond. Passing the time and id of
            // the oldest log shown fetches the next page with none skipped or repeated.
            args = new String[]{args[0], time, time, String.valueOf(limitId)};
        }
        List<ChatLog> result = new ArrayList<>();
        Cursor cursor = query(TABLE, null, where, args, null, null,
                DbColumn4ChatLog.timeColumn + " DESC, " + DbColumn4ChatLog.idColumn + " DESC",
                count > 0 ? count : null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                ChatLog log = fromCursor(cursor);
                // Rows whose session is gone are skipped, so the list can be shorter than count
                // even when more rows exist.
                if (log != null) {
                    result.add(log);
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }
}
