package com.telvilix.mhsdk.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.LinkedList;
import java.util.List;

/**
 * Column set of the device columns of TBL_CONTACT: the device data of a device contact is kept in
 * the contact's own row, found by the contact's id.
 */
class DbColumn4MHDeviceInfo {
    /**
     * The id must be in this set as well: the device columns go into the contact's own row and are
     * found by its id.
     */
    static DbColumn_id       idColumn       = new DbColumn_id();
    static DbColumn_boxAdmin boxAdminColumn = new DbColumn_boxAdmin();
    static DbColumn_boxUsers boxUsersColumn = new DbColumn_boxUsers();
    static DbColumn_boxSN    boxSNColumn    = new DbColumn_boxSN();
    static DbColumn_boxModel boxModelColumn = new DbColumn_boxModel();

    private final String tableName;

    DbColumn4MHDeviceInfo(String tableName) {
        this.tableName = tableName;
    }

    List<Column<?, MHDeviceInfo>> allColumns() {
        List<Column<?, MHDeviceInfo>> result = new LinkedList<>();
        result.add(idColumn);
        result.add(boxAdminColumn);
        result.add(boxUsersColumn);
        result.add(boxSNColumn);
        result.add(boxModelColumn);
        return result;
    }

    /**
     * Creates the table, or adds the device columns it lacks.
     */
    List<String> ensureTable(MHPersistence persistence) {
        // Runs against the same table as DbColumn4MHContact and adds only the box columns.
        return Column.getColumnNames(persistence, tableName, allColumns());
    }

    boolean isAffectedBy(WatchEvent event) {
        return Column.affectsEvent(event, allColumns());
    }

    ContentValues toContentValues(MHDeviceInfo deviceInfo) {
        return Column.toContentValues(deviceInfo, allColumns());
    }

    void readFrom(Cursor cursor, MHDeviceInfo deviceInfo) {
        Column.readFromCursor(cursor, deviceInfo, allColumns());
    }

    /**
     * The id of the device's contact, the row's key; written with the device columns so that a
     * row is never made without it, and not read back.
     */
    static class DbColumn_id extends Column.TypeLong<MHDeviceInfo> {
        DbColumn_id() {
            // Same "id" column as the contact set, so both sets write to one row.
            super("id", true, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHDeviceInfo in) {
            // Needs the device info's contact. getDeviceInfoImpl builds the info with its contact.
            out.put(getName(), in.getContact().getId());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHDeviceInfo out) {
        }
    }

    static class DbColumn_boxAdmin extends Column.TypeLong<MHDeviceInfo> {
        DbColumn_boxAdmin() {
            super("boxAdmin", false, MHWatch4DeviceInfo.fieldEventClasses.get("adminId"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHDeviceInfo in) {
            out.put(getName(), in.getAdminId());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHDeviceInfo out) {
            // A NULL column reads as -1, not 0, so an unknown admin is never taken for an id of 0.
            out.setAdminId(getValue(in, -1L));
        }
    }

    /**
     * The user ids joined with ";"; changed by the users set's events.
     */
    static class DbColumn_boxUsers extends Column.TypeString<MHDeviceInfo> {
        DbColumn_boxUsers() {
            // No field event class, because the users are a set rather than one field.
            // isAffectedBy matches the set's events instead.
            super("boxUsers", false, null);
        }

        @Override
        public boolean isAffectedBy(WatchEvent event) {
            // Any addition or removal rewrites the whole joined string. For example, users {3, 7}
            // plus 9 stores all three ids again.
            return event instanceof MHWatch4DeviceInfo.USERS_SET.Added
                    || event instanceof MHWatch4DeviceInfo.USERS_SET.Removed;
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHDeviceInfo in) {
            MHContactPersistence.putBoxUsers(this, out, in);
        }

        @Override
        public void readValue(@NonNull Cursor in, MHDeviceInfo out) {
            MHContactPersistence.readBoxUsers(this, in, out);
        }
    }

    static class DbColumn_boxSN extends Column.TypeString<MHDeviceInfo> {
        DbColumn_boxSN() {
            super("boxSN", false, MHWatch4DeviceInfo.fieldEventClasses.get("sn"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHDeviceInfo in) {
            out.put(getName(), in.getSn());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHDeviceInfo out) {
            out.setSn(getValue(in, (String) null));
        }
    }

    static class DbColumn_boxModel extends Column.TypeString<MHDeviceInfo> {
        DbColumn_boxModel() {
            super("boxModel", false, MHWatch4DeviceInfo.fieldEventClasses.get("model"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHDeviceInfo in) {
            out.put(getName(), in.getModel());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHDeviceInfo out) {
            out.setModel(getValue(in, (String) null));
        }
    }
}
