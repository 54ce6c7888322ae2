/*
 * Maps IPCCameraDbInfo fields to database columns: each nested class is a typed Column that copies
 * one field into ContentValues when writing and back from a Cursor when reading. The eighteen
 * column objects are static and shared by every instance, while each instance keeps its own table
 * name and its own extra columns. getColumns assembles the full ordered list, and getColumnNames
 * hands it with the table name to Column.getColumnNames. Each column's watch field type comes from
 * MHWatch4IPCCameraDbInfo.watchFieldTypes, looked up by the matching IPCCameraDbInfo field name.
 */
package com.telvilix.mhsdk.video;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;

import java.util.LinkedList;
import java.util.List;

public class DbColumn4IPCCameraDbInfo {

    /**
     * The only column built with true as its second constructor argument;
     * IPCCameraDbInfoPersistence also uses this object when building its max() query.
     */
    static DbColumn_ipcCameraInfoId ipcCameraInfoIdColumn = new DbColumn_ipcCameraInfoId();

    static  DbColumn_cameraId cameraIdColumn = new DbColumn_cameraId();
    static  DbColumn_deviceName deviceNameColumn = new DbColumn_deviceName();

    static  DbColumn_dType dTypeColumn = new DbColumn_dType();
    static  DbColumn_localIp localIpColumn = new DbColumn_localIp();
    static  DbColumn_protocl protoclColumn = new DbColumn_protocl();
    static  DbColumn_usrAccount usrAccountColumn = new DbColumn_usrAccount();
    static  DbColumn_passwd passwdColumn = new DbColumn_passwd();
    static  DbColumn_endpoint endpointColumn = new DbColumn_endpoint();
    static  DbColumn_host hostColumn = new DbColumn_host();
    static  DbColumn_port portColumn = new DbColumn_port();
    static  DbColumn_devUrl devUrlColumn = new DbColumn_devUrl();
    static  DbColumn_dURL dURLColumn = new DbColumn_dURL();
    static  DbColumn_videoStreamInfosStr videoStreamInfosStrColumn = new DbColumn_videoStreamInfosStr();
    static  DbColumn_audioStreamInfosStr audioStreamInfosStrColumn = new DbColumn_audioStreamInfosStr();

    static  DbColumn_superStreamIndex superStreamIndexColumn = new DbColumn_superStreamIndex();
    static  DbColumn_highStreamIndex highStreamIndexColumn = new DbColumn_highStreamIndex();
    static  DbColumn_lowStreamIndex lowStreamIndexColumn = new DbColumn_lowStreamIndex();

    /**
     * Per-instance columns appended after the fixed ones by getColumns; package-private, so code
     * in this package adds to it directly.
     */
    final List<Column<?, IPCCameraDbInfo>> extraColumns = new LinkedList<>();

    /**
     * Set once in the constructor and passed to Column.getColumnNames on every call.
     */
    private final String tableName;

    public DbColumn4IPCCameraDbInfo(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Builds a new list on each call, so callers can change it without touching the shared
     * columns; the eighteen fixed columns come first in this order, followed by extraColumns in
     * their own order.
     */
    List<Column<?,IPCCameraDbInfo>> getColumns() {
        List<Column<?,IPCCameraDbInfo>> cols = new LinkedList<>();

        cols.add(ipcCameraInfoIdColumn);
        cols.add(cameraIdColumn);
        cols.add(deviceNameColumn);
        cols.add(dTypeColumn);
        cols.add(localIpColumn);
        cols.add(protoclColumn);
        cols.add(usrAccountColumn);
        cols.add(passwdColumn);
        cols.add(endpointColumn);
        cols.add(hostColumn);
        cols.add(portColumn);
        cols.add(devUrlColumn);
        cols.add(dURLColumn);
        cols.add(videoStreamInfosStrColumn);
        cols.add(audioStreamInfosStrColumn);
        cols.add(superStreamIndexColumn);
        cols.add(highStreamIndexColumn);
        cols.add(lowStreamIndexColumn);

        cols.addAll(extraColumns);
        return cols;
    }

    /**
     * Prepares the named table from the full column list and returns what Column.getColumnNames
     * gives back.
     */
    List<String> getColumnNames(MHPersistence persistence, Column.ColumnHook... hooks) { return Column.getColumnNames(persistence, tableName, getColumns(), hooks);}

    static class DbColumn_ipcCameraInfoId extends Column.TypeLong<IPCCameraDbInfo> {

        DbColumn_ipcCameraInfoId() {
            // The column name is "ipcCameraInfoId" while the watch type is looked up under "id",
            // the field name in IPCCameraDbInfo.
            super("ipcCameraInfoId", true, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("id"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            long val = ipcCameraDbInfo.getId();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
        }
    }

    /**
     * Its setter is protected in IPCCameraDbInfo and can be called from readValue because both
     * classes share a package.
     */
    static class DbColumn_cameraId extends Column.TypeInteger<IPCCameraDbInfo> {

        DbColumn_cameraId() {
            super("cameraId", false, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("cameraId"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            int val = ipcCameraDbInfo.getCameraId();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
            // The cast null selects the Integer overload of getValue as the fallback; calling
            // intValue on the result means a null return would throw NullPointerException, and
            // every integer column below follows the same pattern.
            ipcCameraDbInfo.setCameraId(getValue(cursor, (Integer)null).intValue());
        }
    }

    static class DbColumn_deviceName extends Column.TypeString<IPCCameraDbInfo> {

        DbColumn_deviceName() {
            super("deviceName", false, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("deviceName"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            String val = ipcCameraDbInfo.getDeviceName();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
            // String columns hand the value straight to the setter with no unboxing, so a null
            // result is stored as null.
            ipcCameraDbInfo.setDeviceName(getValue(cursor, (String)null));
        }
    }

    static class DbColumn_dType extends Column.TypeInteger<IPCCameraDbInfo> {

        DbColumn_dType() {
            // The column and watch key are "dType" while the accessors are getDeviceType and
            // setDeviceType.
            super("dType", false, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("dType"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            int val = ipcCameraDbInfo.getDeviceType();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
            ipcCameraDbInfo.setDeviceType(getValue(cursor, (Integer)null).intValue());
        }
    }

    /**
     * The value goes in and out as a plain int; this class does no conversion to or from a text
     * address.
     */
    static class DbColumn_localIp extends Column.TypeInteger<IPCCameraDbInfo> {

        DbColumn_localIp() {
            super("localIp", false, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("localIp"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            int val = ipcCameraDbInfo.getLocalIp();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
            ipcCameraDbInfo.setLocalIp(getValue(cursor, (Integer)null).intValue());
        }
    }

    static class DbColumn_protocl extends Column.TypeString<IPCCameraDbInfo> {

        DbColumn_protocl() {
            // The column and watch key are "protocl", matching the field in IPCCameraDbInfo, while
            // the accessors are getProtocol and setProtocol.
            super("protocl", false, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("protocl"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            String val = ipcCameraDbInfo.getProtocol();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
            ipcCameraDbInfo.setProtocol(getValue(cursor, (String)null));
        }
    }

    static class DbColumn_usrAccount extends Column.TypeString<IPCCameraDbInfo> {

        DbColumn_usrAccount() {
            super("usrAccount", false, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("usrAccount"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            String val = ipcCameraDbInfo.getUsrAccount();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
            ipcCameraDbInfo.setUsrAccount(getValue(cursor, (String)null));
        }
    }

    static class DbColumn_passwd extends Column.TypeString<IPCCameraDbInfo> {

        DbColumn_passwd() {
            super("passwd", false, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("passwd"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            String val = ipcCameraDbInfo.getPasswd();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
            ipcCameraDbInfo.setPasswd(getValue(cursor, (String)null));
        }
    }

    /**
     * Like the other string columns, this one copies the value unchanged in both directions.
     */
    static class DbColumn_endpoint extends Column.TypeString<IPCCameraDbInfo> {

        DbColumn_endpoint() {
            super("endpoint", false, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("endpoint"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            String val = ipcCameraDbInfo.getEndpoint();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
            ipcCameraDbInfo.setEndpoint(getValue(cursor, (String)null));
        }
    }

    static class DbColumn_host extends Column.TypeString<IPCCameraDbInfo> {

        DbColumn_host() {
            super("host", false, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("host"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            String val = ipcCameraDbInfo.getHost();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
            ipcCameraDbInfo.setHost(getValue(cursor, (String)null));
        }
    }

    static class DbColumn_port extends Column.TypeInteger<IPCCameraDbInfo> {

        DbColumn_port() {
            super("port", false, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("port"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            // getPort returns an int that is boxed into Integer here before values.put, so the
            // stored number is the same as in the int columns.
            Integer val = ipcCameraDbInfo.getPort();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
            ipcCameraDbInfo.setPort(getValue(cursor, (Integer)null).intValue());
        }
    }

    static class DbColumn_devUrl extends Column.TypeString<IPCCameraDbInfo> {

        DbColumn_devUrl() {
            super("devUrl", false, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("devUrl"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            String val = ipcCameraDbInfo.getDevUrl();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
            ipcCameraDbInfo.setDevUrl(getValue(cursor, (String)null));
        }
    }

    /**
     * dURL and devUrl are separate columns backed by separate fields and accessors.
     */
    static class DbColumn_dURL extends Column.TypeString<IPCCameraDbInfo> {

        DbColumn_dURL() {
            super("dURL", false, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("dURL"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            String val = ipcCameraDbInfo.getDURL();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
            ipcCameraDbInfo.setDURL(getValue(cursor, (String)null));
        }
    }

    /**
     * Holds the raw JSON text; the setter used on read also rebuilds the parsed video list in
     * IPCCameraDbInfo, so reading this column refreshes both.
     */
    static class DbColumn_videoStreamInfosStr extends Column.TypeString<IPCCameraDbInfo> {

        DbColumn_videoStreamInfosStr() {
            super("videoStreamInfosStr", false, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("videoStreamInfosStr"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            String val = ipcCameraDbInfo.getVideoStreamInfosStr();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
            ipcCameraDbInfo.setVideoStreamInfosStr(getValue(cursor, (String)null));
        }
    }

    /**
     * Same as the video column: reading through setAudioStreamInfosStr also reparses the audio
     * stream list.
     */
    static class DbColumn_audioStreamInfosStr extends Column.TypeString<IPCCameraDbInfo> {

        DbColumn_audioStreamInfosStr() {
            super("audioStreamInfosStr", false, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("audioStreamInfosStr"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            String val = ipcCameraDbInfo.getAudioStreamInfosStr();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
            ipcCameraDbInfo.setAudioStreamInfosStr(getValue(cursor, (String)null));
        }
    }

    /**
     * The three stream index columns store ints that default to -1 in IPCCameraDbInfo; on read,
     * the cursor values replace those defaults.
     */
    static class DbColumn_superStreamIndex extends Column.TypeInteger<IPCCameraDbInfo> {

        DbColumn_superStreamIndex() {
            super("superStreamIndex", false, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("superStreamIndex"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            int val = ipcCameraDbInfo.getSuperStreamIndex();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
            ipcCameraDbInfo.setSuperStreamIndex(getValue(cursor, (Integer)null).intValue());
        }
    }

    static class DbColumn_highStreamIndex extends Column.TypeInteger<IPCCameraDbInfo> {

        DbColumn_highStreamIndex() {
            super("highStreamIndex", false, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("highStreamIndex"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            int val = ipcCameraDbInfo.getHighStreamIndex();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
            ipcCameraDbInfo.setHighStreamIndex(getValue(cursor, (Integer)null).intValue());
        }
    }

    static class DbColumn_lowStreamIndex extends Column.TypeInteger<IPCCameraDbInfo> {

        DbColumn_lowStreamIndex() {
            super("lowStreamIndex", false, MHWatch4IPCCameraDbInfo.watchFieldTypes.get("lowStreamIndex"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, IPCCameraDbInfo ipcCameraDbInfo) {
            int val = ipcCameraDbInfo.getLowStreamIndex();
            values.put(getName(), val);
        }

        @Override
        public void readValue(@NonNull Cursor cursor, IPCCameraDbInfo ipcCameraDbInfo) {
            ipcCameraDbInfo.setLowStreamIndex(getValue(cursor, (Integer)null).intValue());
        }
    }
}
