package com.telvilix.mhsdk.util;

import android.database.Cursor;

/**
 * Reading cursor cells by column name, and SQL pieces for table definitions.
 */
public class DbUtil {

    /**
     * The value, or def when the cursor has no such column or the cell is NULL.
     */
    public static int getInt(Cursor cursor, String column, int def) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for an unknown column. isNull is checked first because getInt
        // on a NULL cell does not give def.
        return (index < 0 || cursor.isNull(index)) ? def : cursor.getInt(index);
    }

    public static long getLong(Cursor cursor, String column, long def) {
        int index = cursor.getColumnIndex(column);
        return (index < 0 || cursor.isNull(index)) ? def : cursor.getLong(index);
    }

    /**
     * The value, or null when the cursor has no such column or the cell is NULL.
     */
    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return (index < 0 || cursor.isNull(index)) ? null : cursor.getString(index);
    }

    /**
     * The clause appended to a column definition to make it refer to a column of another table;
     * rows go with the row they refer to when it is deleted or its key changes.
     */
    public static String foreignKey(String table, String column) {
        // table and column go in unquoted, so they must be plain identifiers. SQLite enforces the
        // clause only while foreign keys are enabled on the connection.
        return " REFERENCES " + table + "(" + column + ") ON DELETE CASCADE ON UPDATE CASCADE";
    }
}
