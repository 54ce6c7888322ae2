package com.telvilix.mhsdk.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.LinkedList;
import java.util.List;

/**
 * Column set of TBL_CHAT_LOG. The id, session, sender and time of a log are fixed when it is made,
 * so ChatLogPersistence reads them to build the log; the other columns follow the log's field
 * events in MHWatch4ChatLog.fieldEventClasses.
 */
class DbColumn4ChatLog {
    /**
     * The first four columns pass no field event class; the others take theirs from
     * MHWatch4ChatLog.fieldEventClasses by the same key as the column name.
     */
    static DbColumn_id         idColumn        = new DbColumn_id();
    static DbColumn_session_id sessionIdColumn = new DbColumn_session_id();
    static DbColumn_sender_id  senderIdColumn  = new DbColumn_sender_id();
    static DbColumn_time       timeColumn      = new DbColumn_time();
    static DbColumn_type       typeColumn      = new DbColumn_type();
    static DbColumn_status     statusColumn    = new DbColumn_status();
    static DbColumn_ex         ex0Column       = new DbColumn_ex(0);
    static DbColumn_ex         ex1Column       = new DbColumn_ex(1);
    static DbColumn_ex         ex2Column       = new DbColumn_ex(2);
    static DbColumn_ex         ex3Column       = new DbColumn_ex(3);
    static DbColumn_content    contentColumn   = new DbColumn_content();

    private final String tableName;

    DbColumn4ChatLog(String tableName) {
        this.tableName = tableName;
    }

    /**
     * A new list on every call. A column added here is at once part of the names, the content
     * values, the event match and the read.
     */
    List<Column<?, ChatLog>> getColumns() {
        List<Column<?, ChatLog>> columns = new LinkedList<>();
        columns.add(idColumn);
        columns.add(sessionIdColumn);
        columns.add(senderIdColumn);
        columns.add(timeColumn);
        columns.add(typeColumn);
        columns.add(statusColumn);
        columns.add(ex0Column);
        columns.add(ex1Column);
        columns.add(ex2Column);
        columns.add(ex3Column);
        columns.add(contentColumn);
        return columns;
    }

    List<String> getColumnNames(MHPersistence persistence) {
        return Column.getColumnNames(persistence, tableName, getColumns());
    }

    boolean matchesEvent(WatchEvent event) {
        return Column.affectsEvent(event, getColumns());
    }

    ContentValues toContentValues(ChatLog log) {
        return Column.toContentValues(log, getColumns());
    }

    /**
     * Sets the log's changeable fields from the cursor's current row.
     */
    void readFromCursor(Cursor cursor, ChatLog log) {
        Column.readFromCursor(cursor, log, getColumns());
    }

    static class DbColumn_id extends Column.TypeInteger<ChatLog> {
        DbColumn_id() {
            super("id", true, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, ChatLog in) {
            out.put(getName(), (int) in.getId());
        }

        /**
         * Nothing is set: the id is fixed when the log is made.
         */
        @Override
        public void readValue(@NonNull Cursor in, ChatLog out) {
        }
    }

    static class DbColumn_session_id extends Column.TypeInteger<ChatLog> {
        DbColumn_session_id() {
            super("session_id", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, ChatLog in) {
            // getSession() must not be null here, or writing throws.
            out.put(getName(), in.getSession().getId());
        }

        @Override
        public void readValue(@NonNull Cursor in, ChatLog out) {
        }
    }

    /**
     * NULL for logs without a sender.
     */
    static class DbColumn_sender_id extends Column.TypeLong<ChatLog> {
        DbColumn_sender_id() {
            super("sender_id", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, ChatLog in) {
            long senderId = in.getSenderId();
            // Sender ids of 0 or below, such as the -1 of a log without a sender, are written as
            // NULL.
            put(out, senderId > 0 ? senderId : null);
        }

        @Override
        public void readValue(@NonNull Cursor in, ChatLog out) {
        }
    }

    /**
     * The display time in milliseconds.
     */
    static class DbColumn_time extends Column.TypeLong<ChatLog> {
        DbColumn_time() {
            super("time", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, ChatLog in) {
            // Milliseconds since the epoch, from Calendar.getTimeInMillis.
            out.put(getName(), in.getTimestamp().getTimeInMillis());
        }

        @Override
        public void readValue(@NonNull Cursor in, ChatLog out) {
        }
    }

    static class DbColumn_type extends Column.TypeInteger<ChatLog> {
        DbColumn_type() {
            super("type", false, MHWatch4ChatLog.fieldEventClasses.get("type"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, ChatLog in) {
            // Written from getContentTypeId and read back through setType.
            out.put(getName(), in.getContentTypeId());
        }

        @Override
        public void readValue(@NonNull Cursor in, ChatLog out) {
            // 0 is the fallback passed to getValue; status falls back to -1 (none) and the extras
            // to -1.
            out.setType(getValue(in, 0));
        }
    }

    static class DbColumn_status extends Column.TypeInteger<ChatLog> {
        DbColumn_status() {
            super("status", false, MHWatch4ChatLog.fieldEventClasses.get("status"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, ChatLog in) {
            out.put(getName(), in.getStatus());
        }

        @Override
        public void readValue(@NonNull Cursor in, ChatLog out) {
            out.setStatus(getValue(in, -1));
        }
    }

    /**
     * One of the four extra values, columns ex0 to ex3.
     */
    static class DbColumn_ex extends Column.TypeLong<ChatLog> {
        private final int index;

        DbColumn_ex(int index) {
            // Name and event key come from the index: index 2 gives column "ex2" and key "ex2".
            super("ex" + index, false, MHWatch4ChatLog.fieldEventClasses.get("ex" + index));
            this.index = index;
        }

        @Override
        public void writeValue(@NonNull ContentValues out, ChatLog in) {
            out.put(getName(), in.getExtra(index));
        }

        @Override
        public void readValue(@NonNull Cursor in, ChatLog out) {
            // The extra's index matches the column: ex2 sets extra 2.
            out.setExtra(index, getValue(in, -1L));
        }
    }

    /**
     * The serialized content, stored as a blob.
     */
    static class DbColumn_content extends Column.TypeString<ChatLog> {
        DbColumn_content() {
            super("content", false, MHWatch4ChatLog.fieldEventClasses.get("content"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, ChatLog in) {
            out.put(getName(), in.serializeContent());
        }

        @Override
        public void readValue(@NonNull Cursor in, ChatLog out) {
            int index = in.getColumnIndex(getName());
            // When the column is missing (index -1) or NULL, the log's content is left as it was.
            if (index >= 0 && !in.isNull(index)) {
                out.setContentFromBytes(in.getBlob(index));
            }
        }
    }
}
