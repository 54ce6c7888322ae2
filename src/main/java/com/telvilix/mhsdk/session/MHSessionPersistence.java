package com.telvilix.mhsdk.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the sessions in TBL_SESSION, one row per session with either its contact or its group.
 * A row is written when the factory makes a session and whenever a stored field of it changes.
 */
class MHSessionPersistence extends MHPersistence {
    static final String TABLE = "TBL_SESSION";
    private static final DbColumn4MHSession columns = new DbColumn4MHSession(TABLE);

    static MHSessionPersistence create(MHSessionFactory factory) {
        return new MHSessionPersistence(factory);
    }

    /**
     * -1 until the highest stored id has been read.
     */
    private int lastSessionId = -1;

    private MHSessionPersistence(MHSessionFactory factory) {
        super("session", 1);
        // Sessions pass their events on to the factory, so this one watcher sees every cached
        // session's changes. With POSTING, the save runs on the thread that posted the event.
        factory.getWatchInfo().addWatcherWithMode(sessionWatcher, MHThreadModeEnum.POSTING, 0);
    }

    /**
     * Every cached session passes its events on to the factory; only the session's own field
     * events are stored.
     */
    private final MHSimpleWatcher<MHISession> sessionWatcher = new MHSimpleWatcher<MHISession>() {
        @Override
        public void onEvent(@NonNull MHISession session, @NonNull WatchEvent event) {
            // Only events of columns that carry a field event class lead to a write.
            if (columns.matchesEvent(event)) {
                save((MHSession) session);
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

    // region column values

    static void putContactId(DbColumn4MHSession.DbColumn_contact_id column, ContentValues values, MHSession session) {
        // A row holds the contact id or the group id, and NULL in the other.
        column.put(values, session.isContactSession() ? session.getContactId() : null);
    }

    static void putGroupId(DbColumn4MHSession.DbColumn_group_id column, ContentValues values, MHSession session) {
        column.put(values, session.isGroupSession() ? session.getGroupId() : null);
    }

    static void putConfStartTime(DbColumn4MHSession.DbColumn_conf_start_time column, ContentValues values, MHSession session) {
        column.put(values, session.getConfStartTime());
    }

    /**
     * The session's extra holds the business number of its conference.
     */
    static void putOpNumber(DbColumn4MHSession.DbColumn_op_number column, ContentValues values, MHSession session) {
        column.put(values, session.getExtra());
    }

    static void putRecentLog(DbColumn4MHSession.DbColumn_recent_log column, ContentValues values, MHSession session) {
        long recentLogId = session.getRecentLogId();
        // Recent log ids of 0 or below are written as NULL. SQLite sorts NULL lowest, so in
        // loadIds' descending order those sessions come last.
        column.put(values, recentLogId > 0 ? recentLogId : null);
    }

    static void putConfMeetingLength(DbColumn4MHSession.DbColumn_conf_meeting_length column, ContentValues values, MHSession session) {
        column.put(values, session.getConfMeetingLength());
    }

    // endregion

    void save(MHSession session) {
        if (session == null) return;
        // The row is found by session id: inserted the first time, updated after.
        insertOrUpdate(TABLE, columns.toContentValues(session), Column.where(DbColumn4MHSession.idColumn, session.getId()));
    }

    void delete(MHISession session) {
        if (session == null) return;
        delete(TABLE, Column.where(DbColumn4MHSession.idColumn, session.getId()));
    }

    /**
     * One more than the highest id stored or handed out; ids start at 1.
     */
    synchronized int nextSessionId() {
        if (lastSessionId < 0) {
            // An empty table falls back to 0, so the first id is 1. After that the counter runs in
            // memory, and ids handed out but never saved are skipped.
            lastSessionId = queryInt(TABLE, "max(" + DbColumn4MHSession.idColumn + ")", 0);
        }
        return ++lastSessionId;
    }

    /**
     * The ids of the stored sessions, the one with the latest log first (those without a log
     * last), from offset on, count at most.
     */
    List<Integer> loadIds(int offset, int count) {
        List<Integer> ids = new ArrayList<>();
        String order = DbColumn4MHSession.recentLogColumn.getName() + " DESC, " + DbColumn4MHSession.idColumn.getName() + " DESC";
        // The query is limited to offset + count rows and the first offset rows are skipped in the
        // loop. Offset 20, count 10 reads at most 30 rows and keeps rows 20 to 29.
        Cursor cursor = query(TABLE, null, (Column.WhereCondition) null, null, null, order, offset + count);
        try {
            int row = 0;
            while (cursor != null && cursor.moveToNext()) {
                if (row++ >= offset) {
                    ids.add(DbColumn4MHSession.idColumn.getValue(cursor, -1));
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return ids;
    }

    @Nullable
    MHSession loadById(int id) {
        return load(Column.where(DbColumn4MHSession.idColumn, id));
    }

    @Nullable
    MHSession loadByContact(long contactId) {
        return load(Column.where(DbColumn4MHSession.contactIdColumn, contactId));
    }

    @Nullable
    MHSession loadByGroup(String groupId) {
        return load(Column.where(DbColumn4MHSession.groupIdColumn, groupId));
    }

    @Nullable
    private MHSession load(Column.WhereCondition where) {
        Cursor cursor = query(TABLE, null, where, null, null, null, null);
        try {
            // Only the first matching row is used.
            if (cursor == null || !cursor.moveToNext()) {
                return null;
            }
            return fromCursor(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Builds the session of the row; the columns whose own readers leave them out are read here.
     */
    private MHSession fromCursor(Cursor cursor) {
        int id = DbColumn4MHSession.idColumn.getValue(cursor, -1);
        long contactId = DbColumn4MHSession.contactIdColumn.getValue(cursor, -1L);
        String groupId = DbColumn4MHSession.groupIdColumn.getValue(cursor, (String) null);
        // A null or empty group id makes a contact session; otherwise the contact id is set to -1.
        MHSession session = StringUtil.isEmpty(groupId)
                ? new MHSession(id, contactId, null)
                : new MHSession(id, -1, groupId);
        for (Column<?, MHSession> column : columns.getColumns()) {
            column.readValue(cursor, session);
        }
        // Set after the column readers, so these values win. The fallbacks are -1 for the recent
        // log and 0 for the conference times.
        session.setRecentLogId(DbColumn4MHSession.recentLogColumn.getValue(cursor, -1L));
        session.setConfStartTime(DbColumn4MHSession.confStartTimeColumn.getValue(cursor, 0L));
        session.setConfMeetingLength(DbColumn4MHSession.confMeetingLengthColumn.getValue(cursor, 0L));
        session.setExtra(DbColumn4MHSession.opNumberColumn.getValue(cursor, (String) null));
        return session;
    }
}
