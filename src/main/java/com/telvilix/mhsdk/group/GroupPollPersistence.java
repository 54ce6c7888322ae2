/*
 * Stores group polls in the TBL_GROUP_POLL table and reads them back. Reads select a group's rows
 * by group id, and can keep only one poll type. Writes turn a poll into ContentValues through a
 * shared DbColumn4GroupPoll, then insert or update by id. New polls get ids from an in-memory
 * counter that onLoad sets from the table's largest id, so onLoad must run before insertPoll for
 * new ids to follow the existing rows. One instance is built through a holder class.
 */
package com.telvilix.mhsdk.group;

import android.content.ContentValues;
import android.database.Cursor;

import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.util.DbUtil;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.List;

class GroupPollPersistence extends MHPersistence {
    //  ======================================================================================================
    //  Singleton
    private static class SingletonInstance {
        private static final GroupPollPersistence instance = new GroupPollPersistence();

    }
    static GroupPollPersistence getInstance() {
        return SingletonInstance.instance;
    }

    //  ======================================================================================================

    private static final DbColumn4GroupPoll pollColumns = new DbColumn4GroupPoll("TBL_GROUP_POLL");

    /**
     * The highest id handed out so far. It is 0 until onLoad runs, and only nextId raises it.
     */
    private int maxId;

    private GroupPollPersistence() {
        super("group_poll", 1);
    }

    List<GroupPoll> queryPolls(MHIGroup group, Integer pollType) {
        ArrayList<GroupPoll> result = new ArrayList<>();
        // A null group gives an empty list, not null.
        if (group == null) {
            MxLog.warn("invalid group, return null");
            return result;
        }

        Column.WhereCondition whereCondition;

        // When pollType is given, the rows of this group are further filtered by the type column
        // while reading.
        if (pollType != null) {
            whereCondition = Column.where("TBL_GROUP_POLL", DbColumn4GroupPoll.groupIdColumn,
                    group.getId());
        } else {
            if (group != null) {
                whereCondition = Column.where("TBL_GROUP_POLL", DbColumn4GroupPoll.groupIdColumn,
                        group.getId());
            } else {
                throw new UnsupportedOperationException();
            }
        }

        Cursor cursor = query("TBL_GROUP_POLL",
                null,
                whereCondition,
                null,
                null, null, null);
        try {
            if (cursor == null) {
                MxLog.warn("invalid cursor, return null", group, pollType);
            } else {
                while (cursor.moveToNext()) {
                    // pollType is known to be non-null here, so comparing it with the int unboxes
                    // safely. DbUtil gets -1 as the default for the type. For example, pollType 2
                    // keeps type-2 rows and drops rows whose type reads as 3 or -1.
                    if (pollType != null && DbUtil.getInt(cursor,
                            DbColumn4GroupPoll.typeColumn.getName(), -1) != pollType) {
                        continue;
                    }
                    result.add(readPoll(cursor));
                }
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Fills a new GroupPoll field by field from the current row, passing -1 as the default for
     * numeric columns. queryPolls never passes a null cursor, so that branch is not reached from
     * there.
     */
    private static GroupPoll readPoll(Cursor cursor) {
        if (cursor == null) {
            MxLog.warn("invalid cursor, return null");
            return null;
        }

        GroupPoll poll = new GroupPoll();
        poll.setStatus(DbUtil.getInt(cursor, DbColumn4GroupPoll.statusColumn.getName(), -1));
        poll.setId(DbUtil.getLong(cursor, DbColumn4GroupPoll.idColumn.getName(), -1L));
        poll.setGroupId(DbUtil.getString(cursor, DbColumn4GroupPoll.groupIdColumn.getName()));
        poll.setType(DbUtil.getInt(cursor, DbColumn4GroupPoll.typeColumn.getName(), -1));
        poll.setPollId(DbUtil.getInt(cursor, DbColumn4GroupPoll.pollIdColumn.getName(), -1));
        poll.setTime(DbUtil.getLong(cursor, DbColumn4GroupPoll.timeColumn.getName(), -1L));
        poll.setTitle(DbUtil.getString(cursor, DbColumn4GroupPoll.titleColumn.getName()));
        poll.setContent(DbUtil.getString(cursor, DbColumn4GroupPoll.contentColumn.getName()));
        poll.setCreator(DbUtil.getString(cursor, DbColumn4GroupPoll.creatorColumn.getName()));
        poll.setOptions(DbUtil.getString(cursor, DbColumn4GroupPoll.optionsColumn.getName()));
        poll.setResult(DbUtil.getString(cursor, DbColumn4GroupPoll.resultColumn.getName()));
        poll.setExtra(DbUtil.getString(cursor, DbColumn4GroupPoll.extraColumn.getName()));
        return poll;
    }

    void updatePoll(GroupPoll poll) {
        if (poll == null) {
            return;
        }

        ContentValues cv = toContentValues(poll);

        // The where condition matches on the poll's own id, so a poll read from the table writes
        // back over its own row.
        insertOrUpdate("TBL_GROUP_POLL", cv,
                Column.where(DbColumn4GroupPoll.idColumn, poll.getId()));
    }

    private int nextId() {
        // Pre-increment: with maxId 7, this returns 8 and leaves maxId at 8.
        return ++maxId;
    }

    void insertPoll(GroupPoll poll) {

        // Any id or pollId already on the poll is overwritten, and both get the same new value.
        int newID = nextId();
        poll.setId((long) newID);
        poll.setPollId(newID);

        ContentValues cv = toContentValues(poll);

        insertOrUpdate("TBL_GROUP_POLL", cv, Column.where(DbColumn4GroupPoll.idColumn, poll.getId()));
    }

    void deletePoll(GroupPoll poll) {
        // Unlike updatePoll, there is no null check, so poll must not be null.
        delete("TBL_GROUP_POLL", Column.where(DbColumn4GroupPoll.idColumn, poll.getId()));
    }

    //  ======================================================================================================
    //
    //  MHPersistence Inheritance
    //
    @Override
    protected void onCreateTables() {
        ensureTable();
    }

    @Override
    protected void onUpgrade(int oldVersion, int newVersion) {
    }

    private void ensureTable() {
        // onTableReady runs only when the column-name lookup returns non-null.
        if (pollColumns.getColumnNames(this) != null) {
            onTableReady();
        }
    }

    @Override
    protected void onLoad() {
        // Sets the counter with the SQL max() aggregate over the id column, passing 1 as the last
        // argument of queryInt.
        maxId = queryInt("TBL_GROUP_POLL", "max(" + DbColumn4GroupPoll.idColumn + ")", 1);
    }

    private void onTableReady() {
    }

    //  ======================================================================================================

    private ContentValues toContentValues(GroupPoll poll) {
        return pollColumns.toContentValues(poll);
    }

    //  ======================================================================================================
}
