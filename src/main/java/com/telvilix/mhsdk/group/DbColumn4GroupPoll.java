package com.telvilix.mhsdk.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;

import java.util.LinkedList;
import java.util.List;

/**
 * Column set for TBL_GROUP_POLL; every column maps one GroupPoll property to a database column.
 * GroupPoll is not watched, so no column names a watch event.
 */
public class DbColumn4GroupPoll {
    /**
     * The column objects are shared by every instance and are used both for writing and for
     * reading polls.
     */
    static DbColumn_id idColumn = new DbColumn_id();
    static DbColumn_group_id groupIdColumn = new DbColumn_group_id();
    static DbColumn_type typeColumn = new DbColumn_type();
    static DbColumn_poll_id pollIdColumn = new DbColumn_poll_id();
    static DbColumn_status statusColumn = new DbColumn_status();
    static DbColumn_time timeColumn = new DbColumn_time();
    static DbColumn_title titleColumn = new DbColumn_title();
    static DbColumn_content contentColumn = new DbColumn_content();
    static DbColumn_creator creatorColumn = new DbColumn_creator();
    static DbColumn_options optionsColumn = new DbColumn_options();
    static DbColumn_result resultColumn = new DbColumn_result();
    static DbColumn_extra extraColumn = new DbColumn_extra();

    /**
     * Only the table name differs between instances; the columns are the same for all.
     */
    private final String tableName;

    public DbColumn4GroupPoll(String tableName) {
        this.tableName = tableName;
    }

    /**
     * A fresh list on each call, the id column first.
     */
    List<Column<?, GroupPoll>> getColumns() {
        // List order is the order in which the Column helpers write values and name columns, with
        // the id first.
        List<Column<?, GroupPoll>> result = new LinkedList<>();
        result.add(idColumn);
        result.add(groupIdColumn);
        result.add(typeColumn);
        result.add(pollIdColumn);
        result.add(statusColumn);
        result.add(timeColumn);
        result.add(titleColumn);
        result.add(contentColumn);
        result.add(creatorColumn);
        result.add(optionsColumn);
        result.add(resultColumn);
        result.add(extraColumn);
        return result;
    }

    List<String> getColumnNames(MHPersistence persistence, Column.ColumnHook... columnFilters) {
        // The filters are passed through unchanged, and the table name ties the names to this
        // instance's table.
        return Column.getColumnNames(persistence, tableName, getColumns(), columnFilters);
    }

    ContentValues toContentValues(GroupPoll poll) {
        // Each column's writeValue runs in list order on the same ContentValues.
        return Column.toContentValues(poll, getColumns());
    }

    /**
     * The id is handed out by GroupPollPersistence and never read back into a poll.
     */
    static class DbColumn_id extends Column.TypeLong<GroupPoll> {
        DbColumn_id() {
            super("id", true, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, GroupPoll in) {
            out.put(getName(), in.getId());
        }

        @Override
        public void readValue(@NonNull Cursor in, GroupPoll out) {
        }
    }

    static class DbColumn_group_id extends Column.TypeString<GroupPoll> {
        DbColumn_group_id() {
            super("group_id", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, GroupPoll in) {
            out.put(getName(), in.getGroupId());
        }

        @Override
        public void readValue(@NonNull Cursor in, GroupPoll out) {
            out.setGroupId(getValue(in, (String) null));
        }
    }

    static class DbColumn_type extends Column.TypeInteger<GroupPoll> {
        DbColumn_type() {
            super("type", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, GroupPoll in) {
            out.put(getName(), in.getLayoutType());
        }

        @Override
        public void readValue(@NonNull Cursor in, GroupPoll out) {
            // -1 is the default passed for type, poll id and status.
            out.setType(getValue(in, Integer.valueOf(-1)));
        }
    }

    static class DbColumn_poll_id extends Column.TypeInteger<GroupPoll> {
        DbColumn_poll_id() {
            super("poll_id", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, GroupPoll in) {
            out.put(getName(), in.getPollId());
        }

        @Override
        public void readValue(@NonNull Cursor in, GroupPoll out) {
            out.setPollId(getValue(in, Integer.valueOf(-1)));
        }
    }

    static class DbColumn_status extends Column.TypeInteger<GroupPoll> {
        DbColumn_status() {
            super("status", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, GroupPoll in) {
            out.put(getName(), in.getStatus());
        }

        @Override
        public void readValue(@NonNull Cursor in, GroupPoll out) {
            out.setStatus(getValue(in, Integer.valueOf(-1)));
        }
    }

    static class DbColumn_time extends Column.TypeLong<GroupPoll> {
        DbColumn_time() {
            super("time", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, GroupPoll in) {
            out.put(getName(), in.getTime());
        }

        @Override
        public void readValue(@NonNull Cursor in, GroupPoll out) {
            // Time takes -1L as its default, as a Long to match the long column.
            out.setTime(getValue(in, Long.valueOf(-1L)));
        }
    }

    static class DbColumn_title extends Column.TypeString<GroupPoll> {
        DbColumn_title() {
            super("title", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, GroupPoll in) {
            out.put(getName(), in.getTitle());
        }

        @Override
        public void readValue(@NonNull Cursor in, GroupPoll out) {
            // The cast types the null default as a String for the text columns.
            out.setTitle(getValue(in, (String) null));
        }
    }

    static class DbColumn_content extends Column.TypeString<GroupPoll> {
        DbColumn_content() {
            super("content", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, GroupPoll in) {
            out.put(getName(), in.getMembersText());
        }

        @Override
        public void readValue(@NonNull Cursor in, GroupPoll out) {
            out.setContent(getValue(in, (String) null));
        }
    }

    static class DbColumn_creator extends Column.TypeString<GroupPoll> {
        DbColumn_creator() {
            super("creator", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, GroupPoll in) {
            out.put(getName(), in.getCreator());
        }

        @Override
        public void readValue(@NonNull Cursor in, GroupPoll out) {
            out.setCreator(getValue(in, (String) null));
        }
    }

    static class DbColumn_options extends Column.TypeString<GroupPoll> {
        DbColumn_options() {
            super("options", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, GroupPoll in) {
            out.put(getName(), in.getOptions());
        }

        @Override
        public void readValue(@NonNull Cursor in, GroupPoll out) {
            out.setOptions(getValue(in, (String) null));
        }
    }

    static class DbColumn_result extends Column.TypeString<GroupPoll> {
        DbColumn_result() {
            super("result", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, GroupPoll in) {
            out.put(getName(), in.getResult());
        }

        @Override
        public void readValue(@NonNull Cursor in, GroupPoll out) {
            out.setResult(getValue(in, (String) null));
        }
    }

    static class DbColumn_extra extends Column.TypeString<GroupPoll> {
        DbColumn_extra() {
            super("extra", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, GroupPoll in) {
            out.put(getName(), in.getExtra());
        }

        @Override
        public void readValue(@NonNull Cursor in, GroupPoll out) {
            out.setExtra(getValue(in, (String) null));
        }
    }
}
