package com.telvilix.mhsdk.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import com.telvilix.mhsdk.util.LoaderUtil;
import com.telvilix.mhsdk.util.MxLog;

import java.util.List;

/**
 * Base of the stores of one module (contacts, groups, polls, cameras ...) in the user's database,
 * DB. A module has a name and a schema version, kept in the settings table. The first time a
 * module is used on an opened database its tables are made ready: onCreateTables when the
 * database has never held the module, onUpgrade when it held an older version; then
 * onOpenDatabase and onLoad run. Writes are buffered by DB; a query first flushes the writes
 * buffered for its tables, and commit flushes them all.
 */
public abstract class MHPersistence implements LoaderUtil.IProgressive {

    private final String name;
    /**
     * Must be above 0, because a stored version of 0 or less counts as never created.
     */
    private final int version;
    /**
     * The database this module was made ready on; a new one (after logout and login) makes it
     * ready again.
     */
    private DB readyOn;

    protected MHPersistence(String name, int version) {
        this.name = name;
        this.version = version;
    }

    /**
     * The name of the logged-in user's database file, under the app's database directory.
     */
    public static String getPersistencePath() {
        return MHPersistenceManager.getDb().getDatabaseName();
    }

    private synchronized DB db() {
        DB db = MHPersistenceManager.getDb();
        // Identity compare: a new DB instance after logout and login makes the module ready again,
        // even for the same user.
        if (db != readyOn) {
            // Set before open so that calls to db() from inside the hooks do not run open again.
            readyOn = db;
            open();
        }
        return db;
    }

    private void open() {
        final String key = "persistence_version_" + name;
        final int stored = MHPersistenceManager.getInstance().getIntSetting(key);
        MxLog.info(name, stored, "->", version);
        // Example: stored 2 and version 3 run onUpgrade(2, 3); stored 3 runs neither.
        if (stored <= 0) {
            onCreateTables();
        } else if (stored != version) {
            onUpgrade(stored, version);
        }
        // Written only after create or upgrade has returned, so a throw in either leaves the old
        // version stored.
        if (stored != version) {
            MHPersistenceManager.getInstance().putIntSetting(key, version);
        }
        // These run on every open, even when the version is unchanged.
        onOpenDatabase();
        onLoad();
    }

    // region hooks

    /**
     * Creates the module's tables in a database that has never held the module.
     */
    protected void onCreateTables() {
    }

    /**
     * Brings the module's tables from oldVersion to newVersion.
     */
    protected abstract void onUpgrade(int oldVersion, int newVersion);

    /**
     * Runs each time the module is made ready on a database, after create or upgrade.
     */
    protected void onOpenDatabase() {
    }

    /**
     * Loads the module's state from its tables, last of all.
     */
    protected void onLoad() {
    }

    // endregion

    /**
     * Called by DB before each query: the writes buffered for the queried tables are written
     * first, so the query sees them.
     */
    void beforeQuery(OperationParas.OperationSet pending, String tbl, String[] cols, String where, String[] wargs) {
        // Only buffered writes on the queried table force a flush, but the flush then writes every
        // buffered write.
        if (!pending.isEmpty() && tbl != null && pending.touches(tbl)) {
            MHPersistenceManager.getDb().flush();
        }
    }

    List<String> getTableColumns(String table) {
        return db().getColumnNames(table);
    }

    // region queries and writes

    public Cursor query(String table, String[] columns, Column.WhereCondition where,
                        String groupBy, String having, String orderBy, Integer limit) {
        // A null condition passes a null clause and null args.
        return query(table, columns, where == null ? null : where.clause, where == null ? null : where.args,
                groupBy, having, orderBy, limit);
    }

    public Cursor query(String table, String[] columns, String where, String[] whereArgs,
                        String groupBy, String having, String orderBy, Integer limit) {
        return db().query2(this, table, columns, where, whereArgs, groupBy, having, orderBy, limit);
    }

    /**
     * The int value of the expression (a column, max(...), count(*)) in the first row; def when
     * there is no row.
     */
    public int queryInt(String table, String expression, int def) {
        return db().queryInt(this, table, expression, null, null, def);
    }

    public int queryInt(String table, String expression, Column.WhereCondition where, int def) {
        return db().queryInt(this, table, expression, where == null ? null : where.clause,
                where == null ? null : where.args, def);
    }

    /**
     * Updates the rows the condition matches, or inserts the values when it matches none.
     */
    public void insertOrUpdate(String table, ContentValues values, Column.WhereCondition where) {
        db().insertOrUpdate(table, values, where == null ? null : where.clause, where == null ? null : where.args);
    }

    public void update(String table, ContentValues values, Column.WhereCondition where) {
        db().update2(table, values, where == null ? null : where.clause, where == null ? null : where.args);
    }

    public void delete(String table, Column.WhereCondition where) {
        db().delete2(table, where == null ? null : where.clause, where == null ? null : where.args);
    }

    /**
     * Writes every buffered write now.
     */
    public void commit() {
        db().flush();
    }

    protected void execSql(String sql) {
        db().execSql(sql);
    }

    protected void createIndex(String table, Column<?, ?> column, boolean unique) {
        createIndex(table, new Column<?, ?>[]{column}, unique);
    }

    protected void createIndex(String table, Column<?, ?>[] columns, boolean unique) {
        // The names keep the array order, which sets the column order of a multi-column index.
        String[] names = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            names[i] = columns[i].getName();
        }
        db().createIndex(null, table, names, unique);
    }

    // endregion

    @Override
    public String toString() {
        // Example: name "contacts" and version 3 give the simple class name followed by "(contacts
        // v3)".
        return getClass().getSimpleName() + "(" + name + " v" + version + ")";
    }
}
