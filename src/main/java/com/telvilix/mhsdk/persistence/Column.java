package com.telvilix.mhsdk.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One column of an object's table: its name, its SQL type, whether it is the key, and the watch
 * event that tells a change of the object's field behind it. Subclasses write the field into a
 * row (writeValue) and read it back (readValue). The static helpers build a table from a column
 * list and the where conditions of the queries.
 *
 * @param <V> the column's value type
 * @param <T> the object type
 */
public abstract class Column<V, T> {

    private final String name;
    private final boolean primaryKey;
    /**
     * Null means no watch event affects this column.
     */
    @Nullable
    private final Class<? extends WatchEventField> eventClass;

    /**
     * @param eventClass the event told when the field behind the column changes; null when none is
     *                   told
     */
    protected Column(String name, boolean primaryKey, @Nullable Class<? extends WatchEventField> eventClass) {
        this.name = name;
        this.primaryKey = primaryKey;
        this.eventClass = eventClass;
    }

    public String getName() {
        return name;
    }

    /**
     * The name, so a column can stand in SQL text.
     */
    @Override
    public String toString() {
        return name;
    }

    abstract String sqlType();

    /**
     * Writes the object's field into the row values.
     */
    public abstract void writeValue(@NonNull ContentValues out, T in);

    /**
     * Sets the object's field from the cursor's current row.
     */
    public abstract void readValue(@NonNull Cursor in, T out);

    /**
     * The value of this column in the cursor's current row; def when the cursor has no such column
     * or the cell is NULL.
     */
    public V getValue(@NonNull Cursor cursor, V def) {
        // getColumnIndex gives -1 when the cursor lacks the column, for example when the query did
        // not select it.
        int index = cursor.getColumnIndex(name);
        // NULL is checked before reading because the typed getters do not tell NULL apart from 0.
        if (index < 0 || cursor.isNull(index)) {
            return def;
        }
        return read(cursor, index);
    }

    abstract V read(Cursor cursor, int index);

    /**
     * Puts the value under this column's name; null puts NULL.
     */
    public void put(@NonNull ContentValues values, V value) {
        // Subclasses may unbox the value (TypeBoolean does), so a null must never reach
        // putNonNull.
        if (value == null) {
            values.putNull(name);
        } else {
            putNonNull(values, value);
        }
    }

    abstract void putNonNull(ContentValues values, V value);

    /**
     * Whether the event tells a change of the field behind this column.
     */
    public boolean isAffectedBy(WatchEvent event) {
        // A column without an event class is affected by no event.
        return eventClass != null && eventClass.isInstance(event);
    }

    String definition() {
        // Example: a key TEXT column named id gives "id TEXT PRIMARY KEY".
        return name + " " + sqlType() + (primaryKey ? " PRIMARY KEY" : "");
    }

    /**
     * Booleans become "1" or "0", the way TypeBoolean stores them; any other value uses
     * String.valueOf, so a null element becomes "null".
     */
    static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return String.valueOf(value);
    }

    // region column types

    public abstract static class TypeLong<T> extends Column<Long, T> {
        protected TypeLong(String name, boolean primaryKey, @Nullable Class<? extends WatchEventField> eventClass) {
            super(name, primaryKey, eventClass);
        }

        @Override
        String sqlType() {
            return "INTEGER";
        }

        @Override
        Long read(Cursor cursor, int index) {
            return cursor.getLong(index);
        }

        @Override
        void putNonNull(ContentValues values, Long value) {
            values.put(getName(), value);
        }
    }

    public abstract static class TypeInteger<T> extends Column<Integer, T> {
        protected TypeInteger(String name, boolean primaryKey, @Nullable Class<? extends WatchEventField> eventClass) {
            super(name, primaryKey, eventClass);
        }

        @Override
        String sqlType() {
            return "INTEGER";
        }

        @Override
        Integer read(Cursor cursor, int index) {
            return cursor.getInt(index);
        }

        @Override
        void putNonNull(ContentValues values, Integer value) {
            values.put(getName(), value);
        }
    }

    public abstract static class TypeString<T> extends Column<String, T> {
        protected TypeString(String name, boolean primaryKey, @Nullable Class<? extends WatchEventField> eventClass) {
            super(name, primaryKey, eventClass);
        }

        @Override
        String sqlType() {
            return "TEXT";
        }

        @Override
        String read(Cursor cursor, int index) {
            return cursor.getString(index);
        }

        @Override
        void putNonNull(ContentValues values, String value) {
            values.put(getName(), value);
        }
    }

    /**
     * Stored as INTEGER 1 or 0.
     */
    public abstract static class TypeBoolean<T> extends Column<Boolean, T> {
        protected TypeBoolean(String name, boolean primaryKey, @Nullable Class<? extends WatchEventField> eventClass) {
            super(name, primaryKey, eventClass);
        }

        @Override
        String sqlType() {
            return "INTEGER";
        }

        @Override
        Boolean read(Cursor cursor, int index) {
            // Any nonzero value reads as true, not only 1.
            return cursor.getInt(index) != 0;
        }

        @Override
        void putNonNull(ContentValues values, Boolean value) {
            values.put(getName(), value ? 1 : 0);
        }
    }

    // endregion

    // region table

    /**
     * Changes the SQL definition of one column when its table is built, for example to add a
     * foreign key.
     */
    public abstract static class ColumnHook {
        /**
         * The column whose definition this hook changes; it is matched by identity, not by name.
         */
        final Column<?, ?> column;

        public ColumnHook(Column<?, ?> column) {
            this.column = column;
        }

        /**
         * @param str the column's definition, such as "id TEXT"
         */
        public abstract String apply(String str);
    }

    private static String definition(Column<?, ?> column, ColumnHook[] hooks) {
        String def = column.definition();
        if (hooks != null) {
            for (ColumnHook hook : hooks) {
                // Identity compare: the hook must hold the same Column instance that is in the
                // table's list.
                if (hook.column == column) {
                    // Several hooks on one column apply in array order, each to the result of the
                    // one before.
                    def = hook.apply(def);
                }
            }
        }
        return def;
    }

    /**
     * Makes the table hold the columns: creates it when it is missing, else adds the columns it
     * lacks.
     *
     * @return the table's column names before columns were added to it; null when the table was
     * created or already had every column
     */
    public static <T> List<String> getColumnNames(MHPersistence persistence, String table,
                                                  List<? extends Column<?, T>> columns, ColumnHook... hooks) {
        // Null means the table does not exist yet.
        List<String> existing = persistence.getTableColumns(table);
        if (existing == null) {
            // Example: a key TEXT column id and an INTEGER column n give "CREATE TABLE t(id TEXT
            // PRIMARY KEY, n INTEGER)".
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append("(");
            for (int i = 0; i < columns.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(definition(columns.get(i), hooks));
            }
            sql.append(")");
            persistence.execSql(sql.toString());
            // A new table has no earlier columns to report.
            return null;
        }
        boolean added = false;
        for (Column<?, T> column : columns) {
            // Only missing columns are added; extra columns in the table stay, and an existing
            // column's type is never changed.
            if (!existing.contains(column.getName())) {
                // One statement per column. SQLite cannot add a PRIMARY KEY column this way, so a
                // key column must be there when the table is created.
                persistence.execSql("ALTER TABLE " + table + " ADD " + definition(column, hooks));
                added = true;
            }
        }
        // The names read before the ALTERs: a listed column missing from them was added just now.
        return added ? new ArrayList<>(existing) : null;
    }

    /**
     * Whether the event tells a change of a field behind one of the columns.
     */
    public static boolean affectsEvent(WatchEvent event, List<? extends Column<?, ?>> columns) {
        for (Column<?, ?> column : columns) {
            if (column.isAffectedBy(event)) {
                return true;
            }
        }
        return false;
    }

    public static <T> ContentValues toContentValues(T obj, List<? extends Column<?, T>> columns) {
        ContentValues values = new ContentValues();
        for (Column<?, T> column : columns) {
            // Each column writes its own field, so the row holds only the listed columns.
            column.writeValue(values, obj);
        }
        return values;
    }

    public static <T> void readFromCursor(Cursor cursor, T obj, List<? extends Column<?, T>> columns) {
        for (Column<?, T> column : columns) {
            column.readValue(cursor, obj);
        }
    }

    // endregion

    // region where

    /**
     * A where clause with its arguments.
     */
    public static class WhereCondition {
        final String clause;
        /**
         * Null when the clause has no ? placeholders.
         */
        final String[] args;

        WhereCondition(String clause, String[] args) {
            this.clause = clause;
            this.args = args;
        }

        @Override
        public String toString() {
            // For logs only; this is not SQL to run.
            return clause + " " + java.util.Arrays.toString(args);
        }
    }

    /**
     * column = value, or column IN (...) when the value is a collection.
     */
    public static WhereCondition where(Column<?, ?> column, Object value) {
        return where(null, column, value);
    }

    /**
     * As where(column, value), with the column named as table.column, for joins.
     */
    public static WhereCondition where(String table, Column<?, ?> column, Object value) {
        // table is put into the SQL text as is.
        String name = table == null ? column.getName() : table + "." + column.getName();
        // Checked before null: a collection becomes IN, and an empty one matches nothing.
        if (value instanceof Collection) {
            return in(name, (Collection<?>) value, false);
        }
        if (value == null) {
            // "=?" never matches NULL in SQL, so a null value becomes IS NULL with no argument.
            return new WhereCondition(name + " IS NULL", null);
        }
        // Example: a TypeBoolean column active with value true gives "active=?" and args ["1"].
        return new WhereCondition(name + "=?", new String[]{toArg(value)});
    }

    /**
     * Each column equals the value at its index.
     */
    public static WhereCondition where(Column<?, ?>[] columns, Object[] values) {
        WhereCondition result = null;
        // values needs at least columns.length entries; empty arrays give null, meaning no
        // condition.
        for (int i = 0; i < columns.length; i++) {
            // Each pair is ANDed onto the result so far: for three columns, "((a) AND (b)) AND
            // (c)".
            result = combine(true, result, where(columns[i], values[i]));
        }
        return result;
    }

    /**
     * column NOT IN (...); no condition for a null or empty collection.
     */
    public static WhereCondition whereNotIn(Column<?, ?> column, Collection<?> values) {
        // Null means no condition, so every row matches, as NOT IN an empty set would.
        if (values == null || values.isEmpty()) {
            return null;
        }
        return in(column.getName(), values, true);
    }

    private static WhereCondition in(String name, Collection<?> values, boolean not) {
        // An empty set gives a constant clause with no args: "0" never matches and "1" always
        // does.
        if (values.isEmpty()) {
            // Nothing is in an empty set.
            return new WhereCondition(not ? "1" : "0", null);
        }
        StringBuilder clause = new StringBuilder(name).append(not ? " NOT IN (" : " IN (");
        // One ? per value: three values give "name IN (?,?,?)" and three args, in iteration order.
        String[] args = new String[values.size()];
        int i = 0;
        for (Object value : values) {
            clause.append(i == 0 ? "?" : ",?");
            args[i++] = toArg(value);
        }
        clause.append(")");
        return new WhereCondition(clause.toString(), args);
    }

    /**
     * The conditions joined by AND (and == true) or OR; null ones are left out.
     */
    public static WhereCondition combine(boolean and, WhereCondition... conditions) {
        StringBuilder clause = new StringBuilder();
        List<String> args = new ArrayList<>();
        int count = 0;
        WhereCondition single = null;
        // Null entries are skipped and are not counted.
        for (WhereCondition c : conditions) {
            if (c == null) {
                continue;
            }
            single = c;
            // Each condition is wrapped in parentheses so an OR inside it does not mix with an
            // outer AND.
            if (count++ > 0) {
                clause.append(and ? " AND " : " OR ");
            }
            clause.append("(").append(c.clause).append(")");
            if (c.args != null) {
                java.util.Collections.addAll(args, c.args);
            }
        }
        // No conditions give null; exactly one is returned unchanged, without parentheses.
        if (count <= 1) {
            return single;
        }
        // The args follow the order of the placeholders in the clause.
        return new WhereCondition(clause.toString(), args.toArray(new String[0]));
    }

    // endregion
}
