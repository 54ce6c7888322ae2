package com.telvilix.mhsdk.persistence;

import android.content.ContentValues;

import java.util.ArrayDeque;

/**
 * One buffered write of DB, kept until DB flushes its queue.
 */
class OperationParas {

    enum Operation {
        INSERT,
        INSERT_OR_UPDATE,
        INSERT_IF_NOT_EXISTS,
        UPDATE,
        DELETE,
    }

    /**
     * The queue of buffered writes, oldest first.
     */
    static class OperationSet extends ArrayDeque<OperationParas> {
        /**
         * Whether a buffered write goes to a table named in the given table expression, a table
         * name or a join.
         */
        boolean touches(String tables) {
            for (OperationParas p : this) {
                // The table is quoted and bounded by \b, so TBL_CHAT_LOG matches "TBL_CHAT_LOG a
                // JOIN x" but not "TBL_CHAT_LOG2". The (?s) flag lets the expression span lines.
                if (tables.matches("(?s).*\\b" + java.util.regex.Pattern.quote(p.table) + "\\b.*")) {
                    return true;
                }
            }
            return false;
        }
    }

    Operation operation;
    String table;
    String nullColumnHack;
    ContentValues values;
    String whereClause;
    String[] whereArgs;

    @Override
    public String toString() {
        // This is for logs only; values and whereArgs are left out.
        return operation + " " + table + " " + whereClause;
    }
}
