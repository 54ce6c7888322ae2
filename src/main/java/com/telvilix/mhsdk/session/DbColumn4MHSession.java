/*
 * Maps MHSession fields to the database columns of one table. Nine built-in column objects are
 * static and shared by every instance, while each instance holds its table name and its own list
 * of extra columns. getColumns builds a new list on each call, built-ins in fixed order followed
 * by the extras, and column names, event matching and ContentValues all work from that list. Each
 * column passes its column name, a flag and the event types that MHWatch4Session.eventTypesByField
 * holds under a field key. Only the draft and unread columns copy a cursor value back into the
 * session.
 */
package com.telvilix.mhsdk.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.LinkedList;
import java.util.List;

public class DbColumn4MHSession {

    /**
     * Static, so every table built with this class uses these same column objects.
     */
    static DbColumn_id idColumn = new DbColumn_id();
    static DbColumn_contact_id contactIdColumn = new DbColumn_contact_id();
    static DbColumn_group_id groupIdColumn = new DbColumn_group_id();
    static DbColumn_conf_start_time confStartTimeColumn = new DbColumn_conf_start_time();
    static DbColumn_op_number opNumberColumn = new DbColumn_op_number();
    static DbColumn_recent_log recentLogColumn = new DbColumn_recent_log();
    static DbColumn_conf_meeting_length confMeetingLengthColumn = new DbColumn_conf_meeting_length();
    static DbColumn_draft draftColumn = new DbColumn_draft();
    static DbColumn_unread unreadColumn = new DbColumn_unread();

    /**
     * Extra columns, appended after the built-in ones
     */
    final List<Column<?, MHSession>> extraColumns = new LinkedList<>();

    /**
     * Passed to Column.getColumnNames together with the columns.
     */
    private final String tableName;

    public DbColumn4MHSession(String tableName) {
        this.tableName = tableName;
    }

    /**
     * A fresh list per call, so changes by a caller do not reach extraColumns; with one extra
     * column the result holds ten entries, the extra last.
     */
    List<Column<?, MHSession>> getColumns() {
        List<Column<?, MHSession>> columns = new LinkedList<>();
        columns.add(idColumn);
        columns.add(contactIdColumn);
        columns.add(groupIdColumn);
        columns.add(confStartTimeColumn);
        columns.add(opNumberColumn);
        columns.add(recentLogColumn);
        columns.add(confMeetingLengthColumn);
        columns.add(draftColumn);
        columns.add(unreadColumn);


        columns.addAll(extraColumns);
        return columns;
    }


    List<String> getColumnNames(MHPersistence persistence, Column.ColumnHook... hooks) {
        return Column.getColumnNames(persistence, this.tableName, getColumns(), hooks);
    }

    /**
     * Uses the full list, so extra columns take part in matching too.
     */
    boolean matchesEvent(WatchEvent event) {
        return Column.affectsEvent(event, getColumns());
    }

    /**
     * Built from the same ordered list as getColumnNames.
     */
    ContentValues toContentValues(MHSession instance) {
        return Column.toContentValues(instance, getColumns());
    }


    static class DbColumn_id extends Column.TypeInteger<MHSession> {
        DbColumn_id() {
            // The only column that passes true as its second argument; the event key is the field
            // name id.
            super("id", true, MHWatch4Session.eventTypesByField.get("id"));
        }

        @Override
        public void writeValue(@NonNull ContentValues cv, MHSession instance) {
            cv.put(getName(), instance.getId());
        }

        @Override
        public void readValue(@NonNull Cursor cursor, MHSession instance) {

        }
    }

    static class DbColumn_contact_id extends Column.TypeLong<MHSession> {

        DbColumn_contact_id() {
            // The event key is the field name contactId, not the column name; a key absent from
            // the map gives null.
            super("contact_id", false, MHWatch4Session.eventTypesByField.get("contactId"));
        }

        @Override
        public void writeValue(@NonNull ContentValues cv, MHSession instance) {
            // MHSessionPersistence.putContactId decides what value goes into the column.
            MHSessionPersistence.putContactId(this, cv, instance);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, MHSession instance) {
        }
    }

    static class DbColumn_group_id extends Column.TypeString<MHSession> {
        DbColumn_group_id() {
            // Stored as a string column, with the value supplied by
            // MHSessionPersistence.putGroupId.
            super("group_id", false, MHWatch4Session.eventTypesByField.get("groupId"));
        }

        @Override
        public void writeValue(@NonNull ContentValues cv, MHSession instance) {
            MHSessionPersistence.putGroupId(this, cv, instance);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, MHSession instance) {

        }

    }


    static class DbColumn_conf_start_time extends Column.TypeLong<MHSession> {
        DbColumn_conf_start_time() {
            // Here the event key matches the column name, unlike contact_id, group_id and
            // recent_log.
            super("conf_start_time", false, MHWatch4Session.eventTypesByField.get("conf_start_time"));
        }

        @Override
        public void writeValue(@NonNull ContentValues cv, MHSession instance) {
            MHSessionPersistence.putConfStartTime(this, cv, instance);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, MHSession instance) {
        }
    }

    static class DbColumn_op_number extends Column.TypeString<MHSession> {
        DbColumn_op_number() {
            super("op_number", false, MHWatch4Session.eventTypesByField.get("op_number"));
        }

        @Override
        public void writeValue(@NonNull ContentValues cv, MHSession instance) {
            MHSessionPersistence.putOpNumber(this, cv, instance);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, MHSession instance) {
        }
    }

    static class DbColumn_recent_log extends Column.TypeLong<MHSession> {
        DbColumn_recent_log() {
            // Event key recentLogId; the value comes from MHSessionPersistence.putRecentLog.
            super("recent_log", false, MHWatch4Session.eventTypesByField.get("recentLogId"));
        }

        @Override
        public void writeValue(@NonNull ContentValues cv, MHSession instance) {
            MHSessionPersistence.putRecentLog(this, cv, instance);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, MHSession instance) {
        }
    }

    static class DbColumn_conf_meeting_length extends Column.TypeLong<MHSession> {
        DbColumn_conf_meeting_length() {
            super("conf_meeting_length", false, MHWatch4Session.eventTypesByField.get("conf_meeting_length"));
        }

        @Override
        public void writeValue(@NonNull ContentValues cv, MHSession instance) {
            MHSessionPersistence.putConfMeetingLength(this, cv, instance);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, MHSession instance) {
        }
    }

    static class DbColumn_draft extends Column.TypeString<MHSession> {
        DbColumn_draft() {
            super("draft", false, MHWatch4Session.eventTypesByField.get("draft"));
        }

        @Override
        public void writeValue(@NonNull ContentValues cv, MHSession instance) {
            // Writes the draft as is, so a null draft is stored as NULL.
            cv.put(getName(), instance.getDraft());
        }

        @Override
        public void readValue(@NonNull Cursor cursor, MHSession instance) {
            // A NULL cell reads as null, which is passed to setDraft.
            String value = getValue(cursor, (String) null);
            instance.setDraft(value);
        }
    }




    static class DbColumn_unread extends Column.TypeInteger<MHSession> {
        DbColumn_unread() {
            super("unread", false, MHWatch4Session.eventTypesByField.get("unread"));
        }

        @Override
        public void writeValue(@NonNull ContentValues cv, MHSession instance) {
            // Writes the unread count; readValue below restores it.
            cv.put(getName(), instance.getUnread());
        }

        @Override
        public void readValue(@NonNull Cursor cursor, MHSession instance) {
            // A NULL cell reads as no unread messages.
            int value = getValue(cursor, 0);
            instance.setUnread(value);
        }
    }

}
