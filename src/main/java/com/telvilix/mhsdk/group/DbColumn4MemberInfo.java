package com.telvilix.mhsdk.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Column set for the group member tables (TBL_GROUP_MEMBER and TBL_GROUP_MEMBER_PENDING); every
 * column maps one MemberInfo property, plus the group it belongs to, to a database column.
 * MHGroupPersistence writes the rows column by column and reads them back with fromCursor, since
 * a MemberInfo is immutable and is rebuilt through MHGroup.updateMember.
 */
public class DbColumn4MemberInfo {

    /**
     * The column objects are shared by every instance and by both member tables.
     */
    static DbColumn_groupid   groupIdColumn = new DbColumn_groupid();
    static DbColumn_uid       uidColumn     = new DbColumn_uid();
    static DbColumn_alias     aliasColumn   = new DbColumn_alias();
    static DbColumn_remark    remarkColumn  = new DbColumn_remark();
    static DbColumn_attacher  mutedColumn   = new DbColumn_attacher();

    /**
     * Columns both member tables carry after group id and uid; the pending table keeps only
     * these, so it has no alias, remark or attacher values.
     */
    static final List<Column<?, MemberInfo>> commonColumns = Collections.emptyList();

    private final String tableName;

    public DbColumn4MemberInfo(String tableName) {
        this.tableName = tableName;
    }

    /**
     * A fresh list on each call: group id, uid, alias, remark, attacher, then the common
     * columns.
     */
    List<Column<?, MemberInfo>> getColumns() {
        List<Column<?, MemberInfo>> result = new LinkedList<>();
        result.add(groupIdColumn);
        result.add(uidColumn);
        result.add(aliasColumn);
        result.add(remarkColumn);
        result.add(mutedColumn);
        // commonColumns is empty, so this adds nothing. Anything put there lands after the
        // attacher column.
        result.addAll(commonColumns);
        return result;
    }

    List<String> getColumnNames(MHPersistence persistence, Column.ColumnHook... columnFilters) {
        return Column.getColumnNames(persistence, tableName, getColumns(), columnFilters);
    }

    /**
     * The group id is not a MemberInfo property: MHGroupPersistence puts it into the row itself.
     */
    static class DbColumn_groupid extends Column.TypeString<MemberInfo> {
        DbColumn_groupid() {
            // This column is "groupid" with no underscore, unlike the poll table's "group_id".
            super("groupid", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MemberInfo in) {
        }

        @Override
        public void readValue(@NonNull Cursor in, MemberInfo out) {
        }
    }

    static class DbColumn_uid extends Column.TypeLong<MemberInfo> {
        DbColumn_uid() {
            super("uid", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MemberInfo in) {
            // This reads the id through the member's contact, so a MemberInfo without a contact
            // throws here.
            out.put(getName(), in.contact.getId());
        }

        @Override
        public void readValue(@NonNull Cursor in, MemberInfo out) {
        }
    }

    /**
     * The member's nickname in the group.
     */
    static class DbColumn_alias extends Column.TypeString<MemberInfo> {
        DbColumn_alias() {
            super("alias", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MemberInfo in) {
            out.put(getName(), in.nickname);
        }

        @Override
        public void readValue(@NonNull Cursor in, MemberInfo out) {
        }
    }

    static class DbColumn_remark extends Column.TypeString<MemberInfo> {
        DbColumn_remark() {
            super("remark", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MemberInfo in) {
            out.put(getName(), in.remark);
        }

        @Override
        public void readValue(@NonNull Cursor in, MemberInfo out) {
        }
    }

    /**
     * True for a member that joined an open group as an attacher.
     */
    static class DbColumn_attacher extends Column.TypeBoolean<MemberInfo> {
        DbColumn_attacher() {
            super("attacher", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MemberInfo in) {
            // Only ATTACHER stores true; every other member type stores false, so the type itself
            // is not kept in this column.
            out.put(getName(), in.type == MemberInfo.MemberType.ATTACHER);
        }

        @Override
        public void readValue(@NonNull Cursor in, MemberInfo out) {
        }
    }
}
