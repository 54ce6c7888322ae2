package com.telvilix.mhsdk.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.util.DbUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Stores real-name group applications in TBL_GROUP_INVITE_APPLICATION, one row per application:
 * its group, applicant, status and invitees. The invitees are kept in one text column as
 * "uid:accepted" pairs joined by commas, e.g. "1001:1,1002:0". Ids are handed out locally from
 * maxId, which onLoad reads from the table.
 */
class RealnameGroupApplicationPersistence extends MHPersistence {

    /**
     * Holder class: the instance is built on the first getInstance call, and Java class
     * initialisation makes that thread-safe without a lock.
     */
    private static class SingletonInstance {
        private static final RealnameGroupApplicationPersistence instance = new RealnameGroupApplicationPersistence();
    }

    static RealnameGroupApplicationPersistence getInstance() {
        return SingletonInstance.instance;
    }

    private static final String TABLE = "TBL_GROUP_INVITE_APPLICATION";

    static final DbColumn_id idColumn = new DbColumn_id();
    static final DbColumn_group_id groupIdColumn = new DbColumn_group_id();
    static final DbColumn_applicant applicantColumn = new DbColumn_applicant();
    static final DbColumn_status statusColumn = new DbColumn_status();
    static final DbColumn_invites invitesColumn = new DbColumn_invites();

    /**
     * Highest id stored or handed out. onLoad leaves it 0 on an empty table, so the first insert
     * gets id 1.
     */
    private int maxId;

    private RealnameGroupApplicationPersistence() {
        super("group_invite_application", 1);
    }

    /**
     * Applications of a group that is not cached cannot be rebuilt and are skipped.
     */
    @NonNull
    List<RealnameGroupApplication> loadByGroupId(String groupId) {
        List<RealnameGroupApplication> result = new ArrayList<>();
        // The group must be cached because each application holds the MHGroup object itself, not
        // just its id. The result is then empty, never null.
        MHGroup group = MHGroupFactory.getInstance().getCachedGroup(groupId);
        if (group == null) {
            MxLog.warn("group not cached", groupId);
            return result;
        }

        // The cursor may be null; both the loop and the close check for that.
        Cursor cursor = query(TABLE, null, Column.where(groupIdColumn, groupId), null, null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                // The id and applicant go to the constructor because their columns' readValue does
                // nothing. -1 is the fallback for a missing value.
                int id = DbUtil.getInt(cursor, idColumn.getName(), -1);
                MHIContact applicant = ContactUtil.getContactById(DbUtil.getLong(cursor, applicantColumn.getName(), -1L));
                RealnameGroupApplication application = new RealnameGroupApplication(id, group, applicant, null);
                // Only status and invites are read back here; the other columns skip reading.
                Column.readFromCursor(cursor, application, columns());
                result.add(application);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Gives the application the next local id and stores it.
     */
    void insert(RealnameGroupApplication application) {
        // Pre-increment: with maxId 5, the application gets id 6 and maxId stays at 6.
        application.setId(++maxId);
        update(application);
    }

    /**
     * The row is matched by id, so the id must already be set, as insert does.
     */
    void update(RealnameGroupApplication application) {
        insertOrUpdate(TABLE, Column.toContentValues(application, columns()),
                Column.where(idColumn, application.getId()));
    }

    static String formatInvites(List<RealnameGroupInviteEvent> events) {
        StringBuilder sb = new StringBuilder();
        for (RealnameGroupInviteEvent event : events) {
            // Invites with no invitee are left out. An empty list, or one holding only such
            // invites, gives "".
            if (event.getInvitee() == null) continue;
            // A comma goes only before the second and later pairs, so there is no trailing comma.
            if (sb.length() > 0) sb.append(',');
            sb.append(event.getInvitee().getId()).append(':').append(event.isAccepted() ? 1 : 0);
        }
        return sb.toString();
    }

    /**
     * Pairs whose uid does not parse, or whose contact is unknown, are dropped.
     */
    static List<RealnameGroupInviteEvent> parseInvites(String text) {
        List<RealnameGroupInviteEvent> events = new ArrayList<>();
        // Null or empty text gives an empty list, not null.
        if (StringUtil.isEmpty(text)) return events;
        for (String pair : text.split(",")) {
            // A pair without ":" keeps the whole pair as the uid and reads as not accepted. An
            // empty pair, as in "1001:1,,1002:0", parses as -1 and is dropped.
            String[] parts = pair.split(":");
            long uid = SundryUtil.parseLongOrDefault(parts[0].trim(), -1);
            // Only positive uids are looked up; 0 and the -1 fallback are dropped.
            MHIContact contact = uid > 0 ? ContactUtil.getContactById(uid) : null;
            if (contact == null) continue;
            RealnameGroupInviteEvent event = new RealnameGroupInviteEvent(contact);
            // Only exactly "1" means accepted. "0", "true" or a missing part read as false.
            event.setAccepted(parts.length > 1 && "1".equals(parts[1].trim()));
            events.add(event);
        }
        return events;
    }

    //  MHPersistence Inheritance

    @Override
    protected void onCreateTables() {
        Column.getColumnNames(this, TABLE, columns());
    }

    @Override
    protected void onUpgrade(int oldVersion, int newVersion) {
    }

    @Override
    protected void onLoad() {
        // The default 0 covers an empty table, where SQL max() yields NULL.
        maxId = queryInt(TABLE, "max(" + idColumn + ")", 0);
    }

    /**
     * A new list on every call, so a caller that changes it cannot alter the set used by others.
     */
    private static List<Column<?, RealnameGroupApplication>> columns() {
        List<Column<?, RealnameGroupApplication>> list = new LinkedList<>();
        list.add(idColumn);
        list.add(groupIdColumn);
        list.add(applicantColumn);
        list.add(statusColumn);
        list.add(invitesColumn);
        return list;
    }

    static class DbColumn_id extends Column.TypeInteger<RealnameGroupApplication> {
        DbColumn_id() {
            super("id", true, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, RealnameGroupApplication in) {
            out.put(getName(), in.getId());
        }

        /**
         * The id is given to the constructor, never read back into an existing application.
         */
        @Override
        public void readValue(@NonNull Cursor in, RealnameGroupApplication out) {
        }
    }

    static class DbColumn_group_id extends Column.TypeString<RealnameGroupApplication> {
        DbColumn_group_id() {
            super("group_id", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, RealnameGroupApplication in) {
            out.put(getName(), in.getGroup().getId());
        }

        /**
         * The group is given to the constructor by loadByGroupId, so nothing is read back here.
         */
        @Override
        public void readValue(@NonNull Cursor in, RealnameGroupApplication out) {
        }
    }

    static class DbColumn_applicant extends Column.TypeLong<RealnameGroupApplication> {
        DbColumn_applicant() {
            super("applicant", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, RealnameGroupApplication in) {
            // A null applicant is stored as NULL, and loadByGroupId then falls back to -1.
            out.put(getName(), in.getApplicant() == null ? null : in.getApplicant().getId());
        }

        /**
         * The applicant is resolved in loadByGroupId and passed to the constructor.
         */
        @Override
        public void readValue(@NonNull Cursor in, RealnameGroupApplication out) {
        }
    }

    static class DbColumn_status extends Column.TypeInteger<RealnameGroupApplication> {
        DbColumn_status() {
            super("status", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, RealnameGroupApplication in) {
            out.put(getName(), in.getStatus());
        }

        @Override
        public void readValue(@NonNull Cursor in, RealnameGroupApplication out) {
            // A NULL status reads as STATUS_PENDING.
            out.setStatus(getValue(in, (Integer) RealnameGroupApplication.STATUS_PENDING));
        }
    }

    static class DbColumn_invites extends Column.TypeString<RealnameGroupApplication> {
        DbColumn_invites() {
            super("invites", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, RealnameGroupApplication in) {
            out.put(getName(), formatInvites(in.getInviteEvents()));
        }

        @Override
        public void readValue(@NonNull Cursor in, RealnameGroupApplication out) {
            // A NULL column gives an empty invite list, not null.
            out.setInviteEvents(parseInvites(getValue(in, (String) null)));
        }
    }
}
