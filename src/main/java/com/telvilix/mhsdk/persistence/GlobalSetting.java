package com.telvilix.mhsdk.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import com.telvilix.mhsdk.util.MxLog;

import java.util.HashMap;

/**
 * The key/value settings of the user's database, in TABLE_SETTINGS(setting, value). They are read
 * into memory when the database opens; a put is written through DB's buffered writes.
 */
class GlobalSetting {
    private static final String TABLE = "TABLE_SETTINGS";

    /**
     * Holds the whole table; get reads only from here, never from the database.
     */
    private final HashMap<String, String> values = new HashMap<>();
    private DB db;

    static GlobalSetting create() {
        return new GlobalSetting();
    }

    private GlobalSetting() {
    }

    void onCreate(DB db) {
        this.db = db;
        createTable();
    }

    /**
     * A database older than the table gets it here; DB.upgradeSchema creates it only for renamed
     * files.
     */
    void onUpgrade(DB db, int oldVersion, int newVersion) {
        this.db = db;
        if (!db.hasTable(TABLE)) {
            createTable();
        }
    }

    synchronized void onOpen(DB db) {
        this.db = db;
        // Cleared first so no setting of a previously opened database remains.
        values.clear();
        Cursor c = db.query2(null, TABLE, new String[]{"setting", "value"}, null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                // setting is the primary key, so each key appears once.
                values.put(c.getString(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        MxLog.info(values.size());
    }

    private void createTable() {
        db.execSql("CREATE TABLE IF NOT EXISTS " + TABLE + "(setting TEXT primary key, value TEXT);");
    }

    synchronized void put(String key, String value) {
        // The cache changes at once, while the row goes through DB's buffered writes.
        values.put(key, value);
        ContentValues row = new ContentValues();
        row.put("setting", key);
        row.put("value", value);
        // Updates this key's row, or inserts one when the key has none.
        db.insertOrUpdate(TABLE, row, "setting=?", new String[]{key});
    }

    synchronized String get(String key) {
        return values.get(key);
    }

    void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }

    /**
     * -1 when the key is missing or its value is not a number.
     */
    int getInt(String key) {
        String value = get(key);
        try {
            // Example: "12" gives 12, while "" or "x" gives -1; a stored -1 looks the same as a
            // missing key.
            return value == null ? -1 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
