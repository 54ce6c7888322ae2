/*
 * Maps each stored field of an MHGroup to a database column, and converts a group to a
 * ContentValues row and reads a Cursor row back into a group. Each nested class extends a typed
 * Column. Its constructor gives the column name and links the column to the watch event class
 * stored under a field key in MHWatch4Group.fieldEventClasses. Its writeValue copies one value out
 * of the group, and its readValue copies one value in. The column objects are static and shared by
 * all instances, so an instance adds only its table name and its own extraColumns list. Each
 * operation rebuilds the ordered column list through allColumns and passes it to a static helper
 * on Column, which does the work.
 */
package com.telvilix.mhsdk.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.LinkedList;
import java.util.List;

public class DbColumn4MHGroup {
    /**
     * These are static, so each instance of this class uses the same column objects. A column that
     * belongs to only one table goes into that instance's extraColumns instead.
     */
    static DbColumn_id                        idColumn                     = new DbColumn_id();
    static DbColumn_name                      nameColumn                   = new DbColumn_name();
    static DbColumn_owner                     ownerColumn                  = new DbColumn_owner();
    static DbColumn_flags                     flagsColumn                  = new DbColumn_flags();
    static DbColumn_realname                  realnameColumn               = new DbColumn_realname();
    static DbColumn_dnd                       dndColumn                    = new DbColumn_dnd();
    static DbColumn_saved                     savedColumn                  = new DbColumn_saved();
    static DbColumn_dismissed                 dismissedColumn              = new DbColumn_dismissed();
    static DbColumn_system_group              systemGroupColumn            = new DbColumn_system_group();
    static DbColumn_favourite                 favouriteColumn              = new DbColumn_favourite();
    static DbColumn_chatid                    chatidColumn                 = new DbColumn_chatid();
    static DbColumn_openid                    openidColumn                 = new DbColumn_openid();
    static DbColumn_shareid                   shareidColumn                = new DbColumn_shareid();
    static DbColumn_membersCount              membersCountColumn           = new DbColumn_membersCount();
    static DbColumn_inviteesCount             inviteesCountColumn          = new DbColumn_inviteesCount();
    static DbColumn_membersServerVerFlag      membersServerVerFlagColumn   = new DbColumn_membersServerVerFlag();
    static DbColumn_mainclassid               mainclassidColumn            = new DbColumn_mainclassid();
    static DbColumn_mainlecturid              mainlecturidColumn           = new DbColumn_mainlecturid();
    static DbColumn_mainclasstouchscreenid    mainclasstouchscreenidColumn = new DbColumn_mainclasstouchscreenid();
    static DbColumn_grouptype                 grouptypeColumn              = new DbColumn_grouptype();
    static DbColumn_scheduleTag               scheduleTagColumn            = new DbColumn_scheduleTag();

    /**
     * Each later allColumns call appends these after the fixed columns, so an added column is used
     * by the next name lookup, event check, write or read without any other step. A column added
     * twice appears twice in the list.
     */
    final List<Column<?, MHGroup>> extraColumns = new LinkedList<>();

    /**
     * Only getColumnNames uses the table name. Conversion to and from ContentValues and Cursor is
     * the same for every table name.
     */
    private final String tableName;

    public DbColumn4MHGroup(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Builds a new list on every call: the 21 fixed columns in this order, then extraColumns in
     * insertion order. Callers may change the result without touching shared state. For example,
     * with one extra column the list holds 22 entries, and the extra one is last.
     */
    List<Column<?, MHGroup>> allColumns() {
        List<Column<?, MHGroup>> result = new LinkedList<>();
        result.add(idColumn);
        result.add(nameColumn);
        result.add(ownerColumn);
        result.add(flagsColumn);
        result.add(realnameColumn);
        result.add(dndColumn);
        result.add(savedColumn);
        result.add(dismissedColumn);
        result.add(systemGroupColumn);
        result.add(favouriteColumn);
        result.add(chatidColumn);
        result.add(openidColumn);
        result.add(shareidColumn);
        result.add(membersCountColumn);
        result.add(inviteesCountColumn);
        result.add(membersServerVerFlagColumn);
        result.add(mainclassidColumn);
        result.add(mainlecturidColumn);
        result.add(mainclasstouchscreenidColumn);
        result.add(grouptypeColumn);
        result.add(scheduleTagColumn);
        result.addAll(extraColumns);
        return result;
    }

    /**
     * The varargs hooks are passed on to Column.getColumnNames together with this instance's table
     * name, and any filtering with them happens there.
     */
    List<String> getColumnNames(MHPersistence persistence, Column.ColumnHook... columnFilters) {
        return Column.getColumnNames(persistence, tableName, allColumns(), columnFilters);
    }

    /**
     * The event is checked against the full list, so columns in extraColumns take part in the
     * check too.
     */
    boolean affectsEvent(WatchEvent event) {
        return Column.affectsEvent(event, allColumns());
    }

    /**
     * The full column list is passed on, so the writeValue overrides below decide each key and
     * value put into the row.
     */
    ContentValues toContentValues(MHGroup group) {
        return Column.toContentValues(group, allColumns());
    }

    /**
     * Fills the existing group in place. The id column's readValue does nothing, so after this
     * call the group still has the id it had before.
     */
    void readFromCursor(Cursor cursor, MHGroup group) {
        Column.readFromCursor(cursor, group, allColumns());
    }


    /**
     * A Long column whose column name and event key are both scheduleTag.
     */
    static class DbColumn_scheduleTag extends Column.TypeLong<MHGroup> {
        DbColumn_scheduleTag() {
            super("scheduleTag", false, MHWatch4Group.fieldEventClasses.get("scheduleTag"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.getScheduleTag());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            // The (Long) cast only selects the Long overload of getValue, and null is its second
            // argument. Every column below follows the same pattern with (String), (Integer) or
            // (Boolean).
            out.setScheduleTag(getValue(in, (Long) null));
        }
    }
    static class DbColumn_grouptype extends Column.TypeString<MHGroup> {
        DbColumn_grouptype() {
            // The column name is grouptype but the event key is groupType. The key string is
            // looked up exactly as written, so it must match the entry in
            // MHWatch4Group.fieldEventClasses.
            super("grouptype", false, MHWatch4Group.fieldEventClasses.get("groupType"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.getGroupType());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setGroupType(getValue(in, (String) null));
        }
    }
    static class DbColumn_mainclasstouchscreenid extends Column.TypeLong<MHGroup> {
        DbColumn_mainclasstouchscreenid() {
            // Column and event key differ in case here as well: mainclasstouchscreenid against
            // mainClassTouchScreenId.
            super("mainclasstouchscreenid", false, MHWatch4Group.fieldEventClasses.get("mainClassTouchScreenId"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.getMainClassTouchScreenId());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setMainClassTouchScreenId(getValue(in, (Long) null));
        }
    }
    static class DbColumn_mainlecturid extends Column.TypeLong<MHGroup> {
        DbColumn_mainlecturid() {
            // The column is spelled mainlecturid, while the event key, getter and setter use
            // mainLecturerId.
            super("mainlecturid", false, MHWatch4Group.fieldEventClasses.get("mainLecturerId"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.getMainLecturerId());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setMainLecturerId(getValue(in, (Long) null));
        }
    }
    static class DbColumn_mainclassid extends Column.TypeLong<MHGroup> {
        DbColumn_mainclassid() {
            // Column mainclassid, key mainClassId. Like the two columns above it, this column
            // holds a Long.
            super("mainclassid", false, MHWatch4Group.fieldEventClasses.get("mainClassId"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.getMainClassId());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setMainClassId(getValue(in, (Long) null));
        }
    }
    static class DbColumn_membersServerVerFlag extends Column.TypeString<MHGroup> {
        DbColumn_membersServerVerFlag() {
            // The column membersServerVerFlag holds the value of getMembersFlagInServer and is
            // linked to the membersFlagInServer key, so the column name, the key and the accessors
            // all differ.
            super("membersServerVerFlag", false, MHWatch4Group.fieldEventClasses.get("membersFlagInServer"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.getMembersFlagInServer());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setMembersFlagInServer(getValue(in, (String) null));
        }
    }
    static class DbColumn_inviteesCount extends Column.TypeInteger<MHGroup> {
        DbColumn_inviteesCount() {
            super("inviteesCount", false, MHWatch4Group.fieldEventClasses.get("inviteesCount"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.getInviteesCount());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setInviteesCount(getValue(in, (Integer) null));
        }
    }
    static class DbColumn_membersCount extends Column.TypeInteger<MHGroup> {
        DbColumn_membersCount() {
            // The column and key are membersCount, but the group accessors are getMemberCount and
            // setMemberCount.
            super("membersCount", false, MHWatch4Group.fieldEventClasses.get("membersCount"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.getMemberCount());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setMemberCount(getValue(in, (Integer) null));
        }
    }
    static class DbColumn_shareid extends Column.TypeString<MHGroup> {
        DbColumn_shareid() {
            // A String column. The key is spelled shareId, with different case from the column
            // name.
            super("shareid", false, MHWatch4Group.fieldEventClasses.get("shareId"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.getShareId());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setShareId(getValue(in, (String) null));
        }
    }
    static class DbColumn_openid extends Column.TypeString<MHGroup> {
        DbColumn_openid() {
            super("openid", false, MHWatch4Group.fieldEventClasses.get("openid"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.getOpenid());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setOpenid(getValue(in, (String) null));
        }
    }
    static class DbColumn_chatid extends Column.TypeString<MHGroup> {
        DbColumn_chatid() {
            // The getter is getChatId and the setter is setChatid. The column name and the key are
            // both chatid.
            super("chatid", false, MHWatch4Group.fieldEventClasses.get("chatid"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.getChatId());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setChatid(getValue(in, (String) null));
        }
    }
    static class DbColumn_favourite extends Column.TypeBoolean<MHGroup> {
        DbColumn_favourite() {
            // From here down to realname, the columns hold Booleans. Only favourite uses its bare
            // name as the event key. The others use keys that start with flag.
            super("favourite", false, MHWatch4Group.fieldEventClasses.get("favourite"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.isFavourite());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setFavourite(getValue(in, (Boolean) null));
        }
    }
    static class DbColumn_system_group extends Column.TypeBoolean<MHGroup> {
        DbColumn_system_group() {
            // The system_group column uses the key flagSysGroup, the getter isSystemGroup and the
            // setter setSysGroup.
            super("system_group", false, MHWatch4Group.fieldEventClasses.get("flagSysGroup"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.isSystemGroup());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setSysGroup(getValue(in, (Boolean) null));
        }
    }
    static class DbColumn_dismissed extends Column.TypeBoolean<MHGroup> {
        DbColumn_dismissed() {
            super("dismissed", false, MHWatch4Group.fieldEventClasses.get("flagDismissed"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.isDismissed());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setDismissed(getValue(in, (Boolean) null));
        }
    }
    static class DbColumn_saved extends Column.TypeBoolean<MHGroup> {
        DbColumn_saved() {
            super("saved", false, MHWatch4Group.fieldEventClasses.get("flagSaved"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.isSaved());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setSaved(getValue(in, (Boolean) null));
        }
    }
    static class DbColumn_dnd extends Column.TypeBoolean<MHGroup> {
        DbColumn_dnd() {
            super("dnd", false, MHWatch4Group.fieldEventClasses.get("flagDnd"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.isDnd());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setDnd(getValue(in, (Boolean) null));
        }
    }
    static class DbColumn_realname extends Column.TypeBoolean<MHGroup> {
        DbColumn_realname() {
            super("realname", false, MHWatch4Group.fieldEventClasses.get("flagRealname"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.isRealname());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setRealname(getValue(in, (Boolean) null));
        }
    }
    static class DbColumn_flags extends Column.TypeInteger<MHGroup> {
        DbColumn_flags() {
            // Flags are stored as one Integer column, separate from the Boolean flag columns
            // above.
            super("flags", false, MHWatch4Group.fieldEventClasses.get("flags"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            out.put(getName(), in.getFlags());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setFlags(getValue(in, (Integer) null));
        }
    }
    static class DbColumn_owner extends Column.TypeLong<MHGroup> {
        DbColumn_owner() {
            // The owner is stored as a Long, unlike the String id.
            super("owner", false, MHWatch4Group.fieldEventClasses.get("owner"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            // Writing goes through MHGroupPersistence.putOwner, which receives this column object.
            // It does not put a getter value directly like the other columns.
            MHGroupPersistence.putOwner(this, out, in);
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            // Reading takes the stored Long and hands it to setOwnerById, so writing and reading
            // use different code paths.
            out.setOwnerById(getValue(in, (Long) null));
        }
    }

    static class DbColumn_name extends Column.TypeString<MHGroup> {
        DbColumn_name() {
            super("name", false, MHWatch4Group.fieldEventClasses.get("name"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            // Unlike the other String columns, the value passes through String.valueOf. A null
            // name is therefore written as the text "null", not as SQL NULL.
            out.put(getName(), String.valueOf(in.getName()));
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            out.setName(getValue(in, (String) null));
        }
    }

    static class DbColumn_id extends Column.TypeString<MHGroup> {
        DbColumn_id() {
            // The only column built with true as the second constructor argument. All the others
            // pass false.
            super("id", true, MHWatch4Group.fieldEventClasses.get("id"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHGroup in) {
            // The id is written, so it ends up in the ContentValues, but readValue below leaves
            // the group as it is.
            out.put(getName(), in.getId());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHGroup out) {
            // the id is not read back into the group
        }
    }
}
