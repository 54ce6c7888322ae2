/*
 * Wraps a per-user SQLite database in one shared helper and buffers writes so they are applied in
 * batches rather than one at a time. Updates, deletes and upserts are queued as entries and
 * applied later inside one transaction, either by a delayed background task, when the queue
 * reaches 2048 entries, or by an explicit flush. execSql and rebuildTable flush before they run.
 * query2 does not flush, and instead hands the live queue to the caller's persistence object.
 * While the constructor resolves the file name, files named by two older schemes are renamed to
 * the current one, and onUpgrade runs the fall-through schema migration only when the first of
 * those renames happened.
 */
package com.telvilix.mhsdk.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.LoaderUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;

/**
 * MHPersistence用的抽象层，规避直接操作SQLite的低效问题<br/>
 * 目前只针对写操作做了缓冲
 */
class DB extends SQLiteOpenHelper implements LoaderUtil.IProgressive {
    /**
     * Built by the first getInstance call and kept for the process; reset only clears this
     * reference, so the next getInstance builds a new helper and recomputes the file name.
     */
    private static DB instance;
    /**
     * Set by getHostDatabaseName, which runs inside the constructor's super call, and read later
     * by onUpgrade; it is true only when a file on the oldest naming scheme existed and its main
     * file was renamed successfully.
     */
    private static boolean renamed;
    /**
     * Current connection. setDatabase replaces it and closes the previous one, and close sets it
     * to null.
     */
    private SQLiteDatabase database = null;
    /**
     * Write operations not yet applied to SQLite. Every method here that touches it is
     * synchronized on this helper, and query2 passes it to beforeQuery.
     */
    private final OperationParas.OperationSet pending = new OperationParas.OperationSet();
    /**
     * Together with lastPendingSize, lets a timed flush postpone itself while the queue is still
     * growing quickly after a recent flush.
     */
    private long lastFlushTime = 0;
    private int lastPendingSize = 0;
    /**
     * Posted with a delay on a background thread by enqueue and by a postponed flush; it runs the
     * non-forced flush, which may postpone itself again.
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flushPending(false);
        }
    };
    /**
     * Turned off part way through a large flush so that per-row debug logging stops, and restored
     * when the batch completes.
     */
    private boolean logEnabled = true;
    private final MHPersistenceManager manager;

    private DB(MHPersistenceManager manager) {
        // resolveDatabaseName runs before the body, so file renames finish before SQLite opens the
        // file; the version given here is what SQLiteOpenHelper compares with the stored version
        // to pick onCreate or onUpgrade.
        super(MHAppRuntimeInfo.getApplication(), resolveDatabaseName(), null, 26);
        this.manager = manager;
        // manager is assigned first because opening here fires onCreate, onUpgrade and onOpen,
        // which call into it before the constructor returns; foreign key enforcement is then
        // enabled on the connection.
        getDatabase().execSQL("PRAGMA foreign_keys=ON");
    }

    /**
     * The manager argument only matters for the call that creates the instance; later calls return
     * the existing helper whatever manager they pass.
     */
    static DB getInstance(MHPersistenceManager manager) {
        if (instance == null) {
            instance = new DB(manager);
        }
        return instance;
    }

    void reset() {
        instance = null;
    }

    /**
     * Second naming scheme: user, an eight-digit hex hash of the main host and the host's last
     * four characters. If a file on the oldest scheme exists under a different name, it and its
     * side files are renamed to this name.
     */
    private static String getHostDatabaseName() {
        String number = MHSDKPreference.getInstance().loginUser.get();
        final String host = MHServerHosts.getCurrentHosts().getMainHost();
        // Math.max keeps the start index at zero for hosts shorter than four characters; for
        // example, "ab" stays "ab" and "abcdefgh" gives "efgh".
        final String alt = host.substring(Math.max(0, host.length() - 4));
        // Example: a host "ab" hashes to 97*31+98 = 3105, printed as 00000c21. A negative hash
        // prints as its unsigned 32-bit hex form.
        final String newName = toFileName(String.format("%s_%08x_%s", number, hashString(host), alt));
        // Cleared on every resolution so that a value left from an earlier instance cannot trigger
        // the migration for this one.
        renamed = false;
        final String existingName = resolveExistingName();

        if (!existingName.equals(newName)) {
            File old = MHAppRuntimeInfo.getApplication().getDatabasePath(existingName);
            if (old.exists()) {
                // rename old to new
                File newFile = new File(old.getParent() + "/" + newName);
                // Only the main file's rename decides renamed; failures on the side files below
                // are just logged.
                renamed = old.renameTo(newFile);
                MxLog.info("rename", renamed);
                try {
                    // Matches every file in the databases directory whose name starts with the old
                    // name. After the main file has moved, that is mostly side files such as the
                    // journal or WAL files, each given the same suffix after the new name.
                    File[] files = old.getParentFile().listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            // 以 host_name 开头者
                            return filename.startsWith(existingName);
                        }
                    });
                    if (files != null) {
                        for (File oldFile : files) {
                            // The suffix after the old name is kept; for example, "<old>-wal"
                            // becomes "<new>-wal" in the same directory.
                            String ext = oldFile.getName().substring(existingName.length());
                            File targetFile = new File(newFile.getCanonicalPath() + ext);
                            boolean success = oldFile.renameTo(targetFile);
                            MxLog.info(oldFile.getName(), success);
                        }
                    }
                } catch (Exception e) {
                    // A failure while listing or renaming side files is logged only, and the new
                    // name is still returned.
                    MxLog.error(null, e);
                }
            }
        }
        MxLog.info(newName);

        return newName;
    }

    /**
     * Current naming scheme: user, main host and app id, turned into a file name.
     * getHostDatabaseName runs first, so an old file is moved from the oldest scheme to the second
     * one and then, below, from the second one to this name.
     */
    static String resolveDatabaseName() {
        final String tobeName = toFileName(String.format("%s_%s_%s",
                MHSDKPreference.getInstance().loginUser.get(),
                MHServerHosts.getCurrentHosts().getMainHost(), MHConstants.getAppId()));
        final String hostName = getHostDatabaseName();
        // rename
        if (!hostName.equals(tobeName)) {
            File old = MHAppRuntimeInfo.getApplication().getDatabasePath(hostName);
            if (old.exists()) {
                // 改名
                File newFile = new File(old.getParent() + "/" + tobeName);
                // The result of this second rename is only logged and does not set renamed, so the
                // migration in onUpgrade depends only on the first step.
                boolean success = old.renameTo(newFile);
                MxLog.info("rename", success);
                try {
                    File[] files = old.getParentFile().listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            // 以 host_name 开头者
                            return filename.startsWith(hostName);
                        }
                    });
                    if (files != null) {
                        for (File oldFile : files) {
                            String ext = oldFile.getName().substring(hostName.length());
                            File newFile1 = new File(newFile.getCanonicalPath() + ext);
                            success = oldFile.renameTo(newFile1);
                            MxLog.info(oldFile.getName(), success);
                        }
                    }
                } catch (Exception e) {
                    MxLog.error(null, e);
                }
            }
        }
        MxLog.info(tobeName);
        return tobeName;
    }

    /**
     * Same polynomial as String.hashCode, with multiplier 31. Overflow wraps silently in int
     * arithmetic, so long hosts can give negative values.
     */
    private static int hashString(String s) {
        int hash = 0;
        for (int i = 0; i < s.length(); ++i)
            hash = hash * 31 + s.charAt(i);
        return hash;
    }

    /**
     * Oldest scheme: the file name is built from the login number alone. On TV with no login user,
     * the TV serial stands in. A copy of the name without the country code prefix is preferred
     * when that file exists.
     */
    private static String resolveExistingName() {
        String number = MHSDKPreference.getInstance().loginUser.get();

        if (MHConstants.isTv() && StringUtil.isEmpty(number)) {
            number = MHAppRuntimeInfo.getTvSerial();
        }
        // JUnit's assertTrue throws AssertionError when the number is empty, so name resolution
        // and construction of the helper stop there.
        Assert.assertTrue(number.length() > 0);
        // 名称兼容之前版本的，之前版本用的userName都不带国家代码。这边处理一下
        final String primaryCode = MHSDKPreference.getInstance().getCountryCode("86", true);
        // Example: with code "7" and number "7123", the candidate is built from "123" and returned
        // only if that database file already exists; otherwise the full number is used.
        if (number.startsWith(primaryCode)) {
            final String number2 = number.substring(primaryCode.length());
            final String name2 = toFileName(number2);
            if (MHAppRuntimeInfo.getApplication().getDatabasePath(name2).exists()) {
                MxLog.debug(name2);
                return name2;
            }
        }

        final String name1 = toFileName(number);
        MxLog.debug(name1);
        return name1;
    }

    /**
     * The "dev" and "test" environments add a suffix before ".db". "public", and any value with no
     * case here, add nothing, so "abc" in "dev" ends in "_abc.dev.db".
     */
    private static String toFileName(String number) {
        final String server = MHServerHosts.getCurrentEnvironment();
        String env = "";
        switch (server) {
            case "dev":
                env = ".dev";
                break;
            case "test":
                env = ".test";
                break;
            case "public":
                break;
        }
        return String.format("mingxin_%s" + env + ".db", number);
    }

    /**
     * The identity check keeps the same connection from being closed when it is set again. A null
     * argument just closes and drops the current one.
     */
    private synchronized void setDatabase(final SQLiteDatabase database) {
        if (this.database == database) {
            return;
        }
        MxLog.info(this.database, "->", database);

        // close previous
        if (this.database != null) {
            this.database.close();
        }

        this.database = database;
    }

    /**
     * getWritableDatabase may itself call onCreate or onOpen, which store the connection first;
     * setDatabase then sees the same object and returns without closing it.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null) {
            final SQLiteDatabase database = getWritableDatabase();
            setDatabase(database);
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Stored before the manager runs so that manager calls through this helper use this
        // connection and do not call getWritableDatabase again, which SQLiteOpenHelper rejects
        // while it is opening.
        setDatabase(db);
        manager.onDbCreate(this);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        setDatabase(db);
        // The step-by-step migration runs only after a rename in this process; either way the
        // manager gets its own upgrade callback afterwards.
        if (renamed) {
            upgradeSchema(oldVersion, newVersion);
        }
        manager.onDbUpgrade(this, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // WAL mode is requested on each open.
        db.enableWriteAheadLogging();
        if (this.database == null) {
            setDatabase(db);
        }
        // A connection stored earlier by onCreate or onUpgrade must be the one being opened;
        // otherwise AssertionError is thrown before the manager is told.
        Assert.assertSame(this.database, db);
        manager.onDbOpen(this);
    }

    @Override
    public synchronized void close() {
        MxLog.debug();
        setDatabase(null);
        super.close();
    }

    /**
     * @param onTemp 修改temp后，最终表发生改变前执行的操作
     */
    private synchronized void rebuildTable(String tbl, Runnable onTemp) {
        flush();
        final String tmp = tbl + "__temp";
        // rebuild schema, keep original data
        String sql = "ALTER TABLE " + tbl + " RENAME TO " + tmp;
        String sql2 = "INSERT INTO " + tbl + " SELECT * FROM " + tmp;
        String sql3 = "DROP TABLE " + tmp;

        MxLog.info(sql);
        getDatabase().execSQL(sql);
        if (onTemp != null) {
            onTemp.run();
        }
        MxLog.info(sql2);
        getDatabase().execSQL(sql2);
        MxLog.info(sql3);
        getDatabase().execSQL(sql3);
    }

    /**
     * 查询特定列的值
     *
     * @param def          默认值
     * @param fields       要查询的列名
     * @param selection    条件
     * @param selectionArg for example: new String[]{MHChat.ChatType.PRIVATE.ordinal() + "", MHChat.ChatType.GROUP.ordinal() + ""}
     */
    private <T> T queryValue(MHPersistence persistence, String tbl, String fields, String selection, String[] selectionArg, @NonNull T def) {
        // Reads the first column of the first row. The reader is chosen by the default's runtime
        // type: getString for String, getInt for Integer, getLong for Long; any other type returns
        // the default itself. No row, or any exception, also yields the default.
        Cursor c = null;
        try {
            // Passes the caller's persistence on, so beforeQuery sees the pending queue; a single
            // column and a limit of one row are enough for a scalar read.
            c = query2(persistence, tbl, new String[]{fields}, selection, selectionArg, null, null, null, 1);
            if (c.moveToNext()) {
                Object rst = def;
                if (rst instanceof String) {
                    rst = c.getString(0);
                } else if (def.getClass() == int.class || (rst instanceof Integer)) {
                    rst = c.getInt(0);
                } else if (def.getClass() == long.class || (rst instanceof Long)) {
                    rst = c.getLong(0);
                }
                return (T) rst;
            }
        } catch (Exception e) {
            MxLog.error(null, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return def;
    }

    int queryInt(MHPersistence persistence, String tbl, String fields, String selection, String[] selectionArg, int def) {
        // The int default is boxed to Integer, so the getInt branch of queryValue is taken.
        return queryValue(persistence, tbl, fields, selection, selectionArg, def);
    }

    String queryString(MHPersistence persistence, String tbl, String fields, String selection, String[] selectionArg) {
        // Returns "" when no row matches or the query fails. A matching row whose value is SQL
        // NULL gives null from getString.
        return queryValue(persistence, tbl, fields, selection, selectionArg, "");
    }

    /**
     * Example: table T with columns a and b gives the default name idx__T__a__b and the column
     * list "a, b". A null or empty indexName uses that default. IF NOT EXISTS makes repeated calls
     * harmless. The queue is not flushed first.
     */
    synchronized void createIndex(String indexName, String tableName, String[] columns, boolean unique) {
        // 默认索引名
        String autoIndexName = "idx__" + tableName;
        StringBuilder columnStr = new StringBuilder();
        for (String col : columns) {
            autoIndexName += "__" + col;
            if (columnStr.length() != 0) {
                columnStr.append(", ");
            }
            columnStr.append(col);
        }
        // 手动指定的索引名优先使用
        if ((indexName == null) || (indexName.length() == 0)) {
            indexName = autoIndexName;
        }
        String uniq = unique ? "UNIQUE" : "";
        final String sql = String.format("CREATE %s INDEX IF NOT EXISTS %s ON %s(%s); ",
                uniq, indexName, tableName, columnStr.toString());
        MxLog.info(sql);
        long t0 = SystemClock.elapsedRealtime();
        getDatabase().execSQL(sql);
        long t1 = SystemClock.elapsedRealtime();
        // A build longer than one second on the main thread reports progress once, as 1 of 1,
        // through LoaderUtil.
        if (ThreadUtil.isMainThread() && (t1 - t0) > 1000) {
            LoaderUtil.reportProgress(this, 1, 1);
        }
    }

    synchronized void execSql(String sql) {
        // Flushing first means the raw statement runs after all queued writes and sees their
        // effect.
        flush();
        if (isLogEnabled()) {
            MxLog.warn(sql);
        }
        try {
            getDatabase().execSQL(sql);
        } catch (Exception e) {
            MxLog.error(null, e, "");
            throw e;
        }
    }

    /**
     * Does not flush: beforeQuery receives the live queue before SQLite is read, so rows in the
     * result reflect only writes already applied. A null limit adds no LIMIT clause.
     */
    synchronized Cursor query2(MHPersistence persistence, String tbl, String[] cols, String where, String[] wargs, String group_by, String group_by_having, String order_by, Integer limit) {
        if (persistence != null)
            persistence.beforeQuery(getPendingOperations(), tbl, cols, where, wargs);
        try {
            final String limit1 = (limit == null) ? null : limit.toString();
            return getDatabase().query(tbl, cols, where, wargs, group_by,
                    group_by_having, order_by, limit1);
        } catch (Exception e) {
            MxLog.error(null, e);
            MxLog.error(tbl, cols, where, wargs, group_by, group_by_having, order_by);
            throw e;
        }
    }

    /**
     * Runs within the flush transaction. Any exception is logged and rethrown, which rolls back
     * the whole batch.
     */
    private synchronized long insert2(String tbl, String hack, ContentValues values) {
        if (isLogEnabled()) {
            MxLog.debug(tbl, hack, values);
        }
        try {
            return getDatabase().insert(tbl, hack, values);
        } catch (Exception e) {
            MxLog.error(null, e, "%s %s %s", tbl, hack, values);
            throw e;
        }
    }

    /**
     * 不存在时才插入，存在时直接丢弃
     */
    private synchronized long insertIfNotExists(String tbl, String hack, ContentValues values) {
        if (isLogEnabled()) {
            MxLog.debug(tbl, hack, values);
        }
        try {
            return getDatabase().insertWithOnConflict(tbl, hack, values, SQLiteDatabase.CONFLICT_FAIL);
        } catch (SQLiteConstraintException ignore) {
        } catch (Exception e) {
            MxLog.error(null, e, "%s %s %s", tbl, hack, values);
        }
        return -1;
    }

    void insertOrUpdate(String tbl, ContentValues values, String where, String[] wargs) {
        // Goes through enqueueMerged, so repeated upserts of the same row collapse into one queued
        // entry.
        enqueueMerged(OperationParas.Operation.INSERT_OR_UPDATE, tbl, null, values, where, wargs);
    }

    /**
     * Update first when a where clause is given; if nothing was updated, or there was no clause,
     * insert with CONFLICT_IGNORE. Example: "id=?" with no match inserts. If a unique key blocks
     * that insert, insert returns -1, a warning is logged and 0 is returned.
     */
    private synchronized long upsert(String tbl, ContentValues values, String where, String[] wargs) {
        long rows = 0;
        //noinspection TryWithIdenticalCatches
        try {
            // A null or blank where clause skips the update, so the values are always inserted.
            if (where != null && where.trim().length() != 0) {
                rows = updateRows(tbl, values, where, wargs);
            }
            if (rows == 0) {
                long rowId = getDatabase().insertWithOnConflict(tbl, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (rowId <= 0) {
                    MxLog.warn("row id:", rowId);
                } else {
                    rows = 1;
                }
                if (isLogEnabled())
                    MxLog.debug(rows + " rows inserted: ", tbl, values, where, Arrays.deepToString(wargs));
            }
        } catch (SQLiteConstraintException e) {
            MxLog.error(tbl, values, where, Arrays.deepToString(wargs));
            MxLog.error(null, e);
            throw e;
        } catch (Exception e) {
            MxLog.error(tbl, values, where, Arrays.deepToString(wargs));
            MxLog.error(null, e);
            throw e;
        }
        return rows;
    }

    void delete2(String tbl, String where, String[] wargs) {
        // Deletes are queued as separate entries and are never merged.
        enqueue(OperationParas.Operation.DELETE, tbl, null, null, where, wargs);
    }

    /**
     * Applied during a flush. A null where clause deletes every row of the table, following
     * SQLiteDatabase.delete.
     */
    private synchronized void deleteRows(String tbl, String where, String[] wargs) {
        try {
            int n = getDatabase().delete(tbl, where, wargs);
            if (isLogEnabled()) {
                MxLog.debug(n + " rows deleted: ", tbl, where, Arrays.deepToString(wargs));
            }
        } catch (Exception e) {
            MxLog.error(tbl, where, Arrays.deepToString(wargs));
            MxLog.error(null, e);
            throw e;
        }
    }

    void update2(String tbl, ContentValues values, String where, String[] wargs) {
        // Queued unmerged; a later insertOrUpdate of the same row cannot merge into this entry
        // because the operations differ.
        enqueue(OperationParas.Operation.UPDATE, tbl, null, values, where, wargs);
    }

    @SuppressWarnings("UnusedReturnValue")
    private synchronized int updateRows(String tbl, ContentValues values, String where, String[] wargs) {
        try {
            int rows = getDatabase().update(tbl, values, where, wargs);
            if (rows > 0 && isLogEnabled()) {
                MxLog.debug(rows + " rows updated: ", tbl, values, where, Arrays.deepToString(wargs));
            }
            return rows;
        } catch (Exception e) {
            MxLog.error(null, e);
            MxLog.error(tbl, values, where, Arrays.deepToString(wargs));
            throw e;
        }
    }

    /**
     * The entry holds the caller's where arguments and values object itself. The 2048th queued
     * entry forces a full flush on the caller's thread; smaller queues post flushTask again to run
     * one second later.
     */
    private synchronized void enqueue(OperationParas.Operation op, String tbl, String hack, ContentValues values, String where, String[] wargs) {
        OperationParas paras = new OperationParas();
        paras.operation = op;
        paras.table = tbl;
        paras.nullColumnHack = hack;
        paras.values = values;
        paras.whereClause = where;
        paras.whereArgs = wargs;
        try {
            pending.add(paras);
            if (pending.size() >= 2048) {
                flush();
            } else {
                final long flushDelay = 1000;
                ThreadUtil.postDelayed(flushDelay, Types.ThreadMode.BACKGROUND_THREAD, flushTask);
            }
        } catch (Exception e) {
            MxLog.error(null, e);
            MxLog.error(tbl, where, wargs);
            throw e;
        }
    }

    synchronized void flush() {
        // Forced: the growth check in flushPending is bypassed, so every queued entry is applied
        // now.
        flushPending(true);
    }

    /**
     * Applies every queued entry in one transaction, in queue order. The timed, non-forced call
     * may postpone itself instead; on failure the batch rolls back and is re-queued, and the
     * exception reaches the caller.
     */
    private synchronized void flushPending(boolean all) {
        MxLog.debug(all, pending.size(), lastPendingSize);
        if (pending.isEmpty()) {
            MxLog.debug("empty");
            return;
        }
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            MxLog.error("db == null");
            return;
        }
        long now = SystemClock.elapsedRealtime();
        final int pendingSize = pending.size();
        // Example: two seconds after the last flush, with lastPendingSize 0 and 30 entries, 30 >
        // 0+20, so the flush is skipped, 30 is recorded and a retry is posted. If 40 are pending a
        // second later, 40 is not above 50, so it flushes.
        if (!all && ((now - lastFlushTime) < 5000) && ((pendingSize) > lastPendingSize + 20)) {
            MxLog.debug2("skip: time=%d, pendingSize=%d, last size=%d", now - lastFlushTime, pendingSize, lastPendingSize);
            lastPendingSize = pendingSize;
            ThreadUtil.postDelayed(1000, Types.ThreadMode.BACKGROUND_THREAD, flushTask);
            return;
        }
        lastFlushTime = now;
        // Resetting to zero after a real flush means the next timed call is postponed only if more
        // than 20 entries pile up within five seconds.
        lastPendingSize = 0;
        final ArrayList<OperationParas> polled = new ArrayList<>();
        try {
            // The writes of all entries commit together, and only if setTransactionSuccessful is
            // reached.
            db.beginTransaction();
            OperationParas p;
            int n = 0;
            final boolean origLogEnabled = isLogEnabled();
            boolean logEnabled = isLogEnabled();
            final long t0 = SystemClock.elapsedRealtime();
            long lastProgUpdateTime = t0;
            while (!pending.isEmpty()) {
                p = pending.poll();
                switch (p.operation) {
                    case INSERT:
                        insert2(p.table, p.nullColumnHack, p.values);
                        break;
                    case INSERT_OR_UPDATE:
                        upsert(p.table, p.values, p.whereClause, p.whereArgs);
                        break;
                    case INSERT_IF_NOT_EXISTS:
                        insertIfNotExists(p.table, p.nullColumnHack, p.values);
                        break;
                    case UPDATE:
                        updateRows(p.table, p.values, p.whereClause, p.whereArgs);
                        break;
                    case DELETE:
                        deleteRows(p.table, p.whereClause, p.whereArgs);
                        break;
                }
                // Kept only once it ran: the entry that throws is not put back, or it would fail
                // every later flush.
                polled.add(p);
                ++n;
                //noinspection PointlessBooleanExpression
                if (logEnabled && (n > 9)) {
                    MxLog.info("too many operations, disable log", pending.size());
                    logEnabled = false;
                    setLogEnabled(false);
                }
                // Progress is reported only when the flush runs on the main thread, at most about
                // once per second.
                if (ThreadUtil.isMainThread()) {
                    long now1 = SystemClock.elapsedRealtime();
                    if ((now1 - lastProgUpdateTime) > 1000) {
                        LoaderUtil.reportProgress(this, n, pendingSize);
                        lastProgUpdateTime = now1;
                    }
                }
            }
            if (origLogEnabled != logEnabled) {
                MxLog.info("restore log enabled");
                setLogEnabled(origLogEnabled);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MxLog.debug(new Object[]{null, e});
            // Without setTransactionSuccessful, endTransaction rolls back, so the re-queued
            // entries that had already run will be applied again on the next flush.
            while (!pending.isEmpty()) {
                polled.add(pending.poll());
            }
            for (OperationParas q : polled) {
                pending.add(q);
            }
            throw e;
        } finally {
            // Runs on success and failure alike; it commits or rolls back depending on whether
            // setTransactionSuccessful was called.
            db.endTransaction();
        }
        // Reached only after a commit. A thrown exception skips this, and every entry of the
        // batch but the one that threw is put back in the queue in its original order.
        pending.clear();
        MxLog.debug("done");
    }

    private synchronized OperationParas.OperationSet getPendingOperations() {
        // Returns the live queue, not a snapshot; it changes as entries are added and flushed.
        return pending;
    }

    /**
     * 与队尾相同的操作合并，否则入队
     */
    private synchronized void enqueueMerged(OperationParas.Operation op, String tbl, String hack, ContentValues values, String where, String[] wargs) {
        OperationParas last = pending.isEmpty() ? null : pending.peekLast();
        if (last != null) {
            if ((last.operation == op)
                    && StringUtil.isEqual(last.table, tbl)
                    && StringUtil.isEqual(last.whereClause, where)
                    && Arrays.deepEquals(last.whereArgs, wargs)) {
                last.nullColumnHack = hack;
                last.values.putAll(values);
                return;
            }
        }
        enqueue(op, tbl, hack, values, where, wargs);
    }

    private void clearDatabaseFiles() {
        // The path of a dummy database name is used only to find the databases directory. Every
        // file in that directory is then deleted, whatever user or scheme it belongs to.
        final File databasePath = MHAppRuntimeInfo.getApplication().getDatabasePath("1").getParentFile();
        if (databasePath != null && databasePath.exists() && databasePath.isDirectory()) {
            for (File f : databasePath.listFiles()) {
                boolean result = f.delete();
                if (!result) {
                    MxLog.warn("deleted failed:", f);
                }
            }
        }
    }

    private boolean isLogEnabled() {
        return logEnabled;
    }

    private void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    boolean hasTable(String tblName) {
        // The name is trimmed before use; a blank name returns false without a query.
        tblName = tblName.trim();
        if (StringUtil.isEmpty(tblName)) {
            return false;
        }
        // Counts sqlite_master entries of type table with that name. A null persistence skips
        // beforeQuery, and a failed query falls back to 0, which gives false.
        int cnt = queryValue(null, "sqlite_master", "count(*)", "type=? and name=? ", new String[]{"table", tblName}, 0);
        return cnt > 0;
    }

    /**
     * 表中是否含有指定字段
     */
    boolean hasColumn(String tblName, String colName) {
        Cursor c = null;
        try {
            c = getDatabase().rawQuery("SELECT * FROM " + tblName + " LIMIT 0", null);
            return (c != null) && (c.getColumnIndex(colName) != -1);
        } catch (Exception e) {
            MxLog.error(null, e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return false;
    }

    List<String> getColumnNames(String tblName) {
        // Returns null for a missing table, and also when the query fails; otherwise the names
        // come in the order SELECT * lists them.
        if (!hasTable(tblName)) {
            return null;
        }
        Cursor c = null;
        try {
            c = getDatabase().rawQuery("SELECT * FROM " + tblName + " LIMIT 0", null);
            return (c == null) ? null : Arrays.asList(c.getColumnNames());
        } catch (Exception e) {
            MxLog.error(null, e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return null;
    }

    //region upgradeSchema
    private synchronized void upgradeSchema(int oldVersion, int newVersion) {
        //noinspection StringFormatInvalidVersion
        MxLog.error("%d -> %d", oldVersion, newVersion);
        // On TV builds of that flavor, versions below 20 are not migrated: all database files are
        // deleted and the method returns, and onUpgrade still calls the manager afterwards.
        if (oldVersion < 20) {
            if (MHConstants.isTv() && MHAppRuntimeInfo.isSifaFlavor()) {
                clearDatabaseFiles();
                return;
            }
        }
        String sql;
        SQLiteDatabase db = getDatabase();
        switch (oldVersion) {
            case 1:
                // Group chatid 字段
                sql = "ALTER TABLE TBL_GROUP ADD chatid TEXT;";
                MxLog.info(sql);
                db.execSQL(sql);
            // Case 1 has no break, so version 1 also gets the chatlog_id column below.
            case 2:
            case 3:
                // 群内邀请chatlogId 字段
                sql = "ALTER TABLE TBL_GROUP_INVITE_APPLICATION ADD chatlog_id INTEGER REFERENCES " +
                        "TBL_CHAT_LOG(id) ON DELETE CASCADE ON UPDATE CASCADE;";
                MxLog.info(sql);
                db.execSQL(sql);
                //noinspection fallthrough
            case 4:
                // Contact 盒子相关字段
                sql = "ALTER TABLE TBL_CONTACT ADD boxAdmin INTEGER;";
                MxLog.info(sql);
                db.execSQL(sql);
                sql = "ALTER TABLE TBL_CONTACT ADD boxUsers TEXT;";
                MxLog.info(sql);
                db.execSQL(sql);
                //noinspection fallthrough
            case 5:
                // Settings 表 TABLE_SETTINGS
                sql = "CREATE TABLE TABLE_SETTINGS("
                        + "setting TEXT primary key, "
                        + "value TEXT);";
                MxLog.info(sql);
                db.execSQL(sql);
                //noinspection fallthrough
            case 6:
                // Session 表 草稿字段
                sql = "ALTER TABLE TBL_SESSION ADD draft TEXT;";
                MxLog.info(sql);
                db.execSQL(sql);
                //noinspection fallthrough
            case 7:
                // GroupMember 群内成员备注
                sql = "ALTER TABLE TBL_GROUP_MEMBER ADD remark TEXT;";
                MxLog.info(sql);
                db.execSQL(sql);
                //noinspection fallthrough
            case 8:
            case 9:
                // ChatLog ex 字段
                sql = "ALTER TABLE TBL_CHAT_LOG ADD ex0 INTEGER;";
                MxLog.info(sql);
                db.execSQL(sql);
                sql = "ALTER TABLE TBL_CHAT_LOG ADD ex1 INTEGER;";
                MxLog.info(sql);
                db.execSQL(sql);
                sql = "ALTER TABLE TBL_CHAT_LOG ADD ex2 INTEGER;";
                MxLog.info(sql);
                db.execSQL(sql);
                sql = "ALTER TABLE TBL_CHAT_LOG ADD ex3 INTEGER;";
                MxLog.info(sql);
                db.execSQL(sql);

                //noinspection fallthrough
            case 10:
                // Contact 盒子序列号
                sql = "ALTER TABLE TBL_CONTACT ADD boxSN TEXT;";
                MxLog.info(sql);
                db.execSQL(sql);
                //noinspection fallthrough
            case 11:
                // Contact box模式
                sql = "ALTER TABLE TBL_CONTACT ADD boxModel TEXT;";
                MxLog.info(sql);
                db.execSQL(sql);
                //noinspection fallthrough
            case 12:
                // group openId
                sql = "ALTER TABLE TBL_GROUP ADD openid TEXT;";
                MxLog.info(sql);
                db.execSQL(sql);
                // GroupMember attacher
                sql = "ALTER TABLE TBL_GROUP_MEMBER ADD attacher INTEGER;";
                MxLog.info(sql);
                db.execSQL(sql);
                //noinspection fallthrough
            case 13:
                // Contact organization:  部门,单位名字段
                sql = "ALTER TABLE TBL_CONTACT ADD organization TEXT;";
                MxLog.info(sql);
                db.execSQL(sql);
                //noinspection fallthrough
            case 14:
                // migrate entities
                db.execSQL("PRAGMA foreign_keys=OFF");
                // Each rebuild flushes the write queue and keeps the table's rows by copying them
                // through a __temp table.
                rebuildTable("TBL_CHAT_LOG", null);
                rebuildTable("TBL_SESSION", null);
                rebuildTable("TBL_GROUP_INVITE_APPLICATION", null);
                db.execSQL("PRAGMA foreign_keys=ON");
                //noinspection fallthrough
            case 15:
                sql = "ALTER TABLE TBL_CONTACT ADD serverVerFlag TEXT;";
                MxLog.info(sql);
                db.execSQL(sql);
                sql = "ALTER TABLE TBL_GROUP ADD shareid TEXT;";
                MxLog.info(sql);
                db.execSQL(sql);
                sql = "ALTER TABLE TBL_GROUP ADD membersCount INTEGER;";
                MxLog.info(sql);
                db.execSQL(sql);
                sql = "ALTER TABLE TBL_GROUP ADD inviteesCount INTEGER;";
                MxLog.info(sql);
                db.execSQL(sql);
                sql = "ALTER TABLE TBL_GROUP ADD membersServerVerFlag TEXT;";
                MxLog.info(sql);
                db.execSQL(sql);
                //noinspection fallthrough
            case 16:
                sql = "ALTER TABLE TBL_GROUP ADD mainclassid TEXT;";
                MxLog.info(sql);
                db.execSQL(sql);
                sql = "ALTER TABLE TBL_GROUP ADD mainlecturid TEXT;";
                MxLog.info(sql);
                db.execSQL(sql);
            // Case 16 also falls through, so version 16 continues into the profession column step.
            case 17:
            case 18:
            case 19:
                // An SQLiteException here, for example one from a column that already exists, is
                // logged and ignored, so the upgrade goes on to the next step.
                try {
                    // tbl_contact profession字段
                    sql = "ALTER TABLE TBL_CONTACT ADD profession TEXT;";
                    MxLog.info(sql);
                    db.execSQL(sql);
                } catch (SQLiteException ignore) {
                    MxLog.error(new Object[]{null, ignore});
                }
            case 20:
                try {
                    // TBL_GROUP 字段
                    sql = "ALTER TABLE TBL_GROUP ADD grouptype TEXT;";
                    MxLog.info(sql);
                    db.execSQL(sql);
                    sql = "ALTER TABLE TBL_GROUP ADD isPttGroup INTEGER;";
                    MxLog.info(sql);
                    db.execSQL(sql);
                } catch (SQLiteException ignore) {
                    MxLog.error(new Object[]{null, ignore});
                }
                // Versions 1 to 20 stop here and fall to the final done log.
                break;
            // Versions 21 to 23 need no schema change here.
            case 21:
            case 22:
            case 23:
                MxLog.error("Upgrade done.");
                return;
            case 999:
                break;
            default:
                // Any version with no case here, such as 24 or 25, reaches ensureCondition with a
                // false condition and makes no schema change.
                SundryUtil.ensureCondition(false, "upgrade path missed!");
                return;
        }
        MxLog.error("Upgrade done.");
    }
    //endregion
}
