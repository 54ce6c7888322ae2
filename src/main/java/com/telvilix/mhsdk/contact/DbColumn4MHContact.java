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
 * Column set of the contact rows of TBL_CONTACT: each column maps one MHContact field to a column
 * and to the field's event in MHWatch4Contact.fieldEventClasses. The device columns of the same
 * rows are DbColumn4MHDeviceInfo's.
 */
class DbColumn4MHContact {
    /**
     * The column objects are static and shared by every instance. Only the table name differs
     * between instances.
     */
    static DbColumn_id               idColumn               = new DbColumn_id();
    static DbColumn_name             nameColumn             = new DbColumn_name();
    static DbColumn_nickname         nicknameColumn         = new DbColumn_nickname();
    static DbColumn_remark           remarkColumn           = new DbColumn_remark();
    static DbColumn_friendshipStatus friendshipColumn       = new DbColumn_friendshipStatus();
    static DbColumn_star             starColumn             = new DbColumn_star();
    static DbColumn_type             typeColumn             = new DbColumn_type();
    static DbColumn_mobile           mobileColumn           = new DbColumn_mobile();
    static DbColumn_sex              sexColumn              = new DbColumn_sex();
    static DbColumn_dn               dnColumn               = new DbColumn_dn();
    static DbColumn_organization     organizationColumn     = new DbColumn_organization();
    static DbColumn_profession       professionColumn       = new DbColumn_profession();
    static DbColumn_serverVerFlag    serverVerFlagColumn    = new DbColumn_serverVerFlag();
    static DbColumn_avatarUrl        avatarUrlColumn        = new DbColumn_avatarUrl();
    static DbColumn_imId             imIdColumn             = new DbColumn_imId();

    private final String tableName;

    DbColumn4MHContact(String tableName) {
        this.tableName = tableName;
    }

    /**
     * A new list on each call, the id column first.
     */
    List<Column<?, MHContact>> allColumns() {
        // Callers may change the returned list without touching the shared column order.
        List<Column<?, MHContact>> result = new LinkedList<>();
        result.add(idColumn);
        result.add(nameColumn);
        result.add(nicknameColumn);
        result.add(remarkColumn);
        result.add(friendshipColumn);
        result.add(starColumn);
        result.add(typeColumn);
        result.add(mobileColumn);
        result.add(sexColumn);
        result.add(dnColumn);
        result.add(organizationColumn);
        result.add(professionColumn);
        result.add(serverVerFlagColumn);
        result.add(avatarUrlColumn);
        result.add(imIdColumn);
        return result;
    }

    /**
     * Creates the table, or adds the columns it lacks.
     *
     * @return the columns the table had before columns were added; null when it was created or
     * had them all
     */
    List<String> ensureTable(MHPersistence persistence) {
        // Passes the full column set every time, so a column added to allColumns is also added to
        // an existing table.
        return Column.getColumnNames(persistence, tableName, allColumns());
    }

    boolean isAffectedBy(WatchEvent event) {
        return Column.affectsEvent(event, allColumns());
    }

    ContentValues toContentValues(MHContact contact) {
        return Column.toContentValues(contact, allColumns());
    }

    /**
     * Fills the contact from the cursor's current row; the id is the contact's own and is not
     * read.
     */
    void readFrom(Cursor cursor, MHContact contact) {
        Column.readFromCursor(cursor, contact, allColumns());
    }

    static class DbColumn_id extends Column.TypeLong<MHContact> {
        DbColumn_id() {
            // The row's key column. It has no event class because the id is final and no field
            // change can touch it.
            super("id", true, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHContact in) {
            out.put(getName(), in.getId());
        }

        /**
         * Left empty on purpose: the id is final and given to the MHContact constructor, so the
         * cursor's copy is never needed.
         */
        @Override
        public void readValue(@NonNull Cursor in, MHContact out) {
        }
    }

    static class DbColumn_name extends Column.TypeString<MHContact> {
        DbColumn_name() {
            // Event keys are MHContact field names, not column names. They differ for
            // friendshipStatus, type, sex and serverVerFlag, so the key must follow a field
            // rename.
            super("name", false, MHWatch4Contact.fieldEventClasses.get("name"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHContact in) {
            out.put(getName(), in.getName());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHContact out) {
            // The cast gives the null default the column's type. A NULL column is read back as a
            // null name.
            out.setName(getValue(in, (String) null));
        }
    }

    static class DbColumn_nickname extends Column.TypeString<MHContact> {
        DbColumn_nickname() {
            super("nickname", false, MHWatch4Contact.fieldEventClasses.get("nickname"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHContact in) {
            out.put(getName(), in.getNickname());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHContact out) {
            out.setNickname(getValue(in, (String) null));
        }
    }

    static class DbColumn_remark extends Column.TypeString<MHContact> {
        DbColumn_remark() {
            super("remark", false, MHWatch4Contact.fieldEventClasses.get("remark"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHContact in) {
            out.put(getName(), in.getRemark());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHContact out) {
            out.setRemark(getValue(in, (String) null));
        }
    }

    static class DbColumn_friendshipStatus extends Column.TypeInteger<MHContact> {
        DbColumn_friendshipStatus() {
            // Key "friendship" is the field's name; the column keeps the name friendshipStatus.
            super("friendshipStatus", false, MHWatch4Contact.fieldEventClasses.get("friendship"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHContact in) {
            // The enum goes through MHContactPersistence and comes back through
            // MHFriendship.fromValue. The stored integers of the two must agree.
            MHContactPersistence.putFriendshipStatus(this, out, in);
        }

        @Override
        public void readValue(@NonNull Cursor in, MHContact out) {
            // A NULL column passes a null Integer to fromValue, as for a contact whose friendship
            // was cleared by removeContact.
            out.setFriendship(MHIContact.MHFriendship.fromValue(getValue(in, (Integer) null)));
        }
    }

    static class DbColumn_star extends Column.TypeBoolean<MHContact> {
        DbColumn_star() {
            super("star", false, MHWatch4Contact.fieldEventClasses.get("star"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHContact in) {
            out.put(getName(), in.isStar());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHContact out) {
            // A NULL column reads as false, because star is a primitive boolean.
            out.setStar(getValue(in, false));
        }
    }

    static class DbColumn_type extends Column.TypeInteger<MHContact> {
        DbColumn_type() {
            super("type", false, MHWatch4Contact.fieldEventClasses.get("contactType"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHContact in) {
            // Written and read by the same helper pair, so the stored form of ContactType is kept
            // in one place.
            MHContactPersistence.putContactType(this, out, in);
        }

        @Override
        public void readValue(@NonNull Cursor in, MHContact out) {
            MHContactPersistence.readContactType(this, in, out);
        }
    }

    static class DbColumn_mobile extends Column.TypeString<MHContact> {
        DbColumn_mobile() {
            super("mobile", false, MHWatch4Contact.fieldEventClasses.get("mobile"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHContact in) {
            // Written from getPhoneNumber but read back with setMobile. Both must give the same
            // value, or a row changes on every round trip.
            out.put(getName(), in.getPhoneNumber());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHContact out) {
            out.setMobile(getValue(in, (String) null));
        }
    }

    static class DbColumn_sex extends Column.TypeInteger<MHContact> {
        DbColumn_sex() {
            super("sex", false, MHWatch4Contact.fieldEventClasses.get("gender"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHContact in) {
            out.put(getName(), in.getGender());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHContact out) {
            // A NULL column reads as 0, the same as a gender that was never set.
            out.setGender(getValue(in, 0));
        }
    }

    static class DbColumn_dn extends Column.TypeString<MHContact> {
        DbColumn_dn() {
            super("dn", false, MHWatch4Contact.fieldEventClasses.get("dn"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHContact in) {
            out.put(getName(), in.getDn());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHContact out) {
            out.setDn(getValue(in, (String) null));
        }
    }

    static class DbColumn_organization extends Column.TypeString<MHContact> {
        DbColumn_organization() {
            super("organization", false, MHWatch4Contact.fieldEventClasses.get("organization"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHContact in) {
            out.put(getName(), in.getOrganization());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHContact out) {
            out.setOrganization(getValue(in, (String) null));
        }
    }

    static class DbColumn_profession extends Column.TypeString<MHContact> {
        DbColumn_profession() {
            super("profession", false, MHWatch4Contact.fieldEventClasses.get("profession"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHContact in) {
            out.put(getName(), in.getProfession());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHContact out) {
            out.setProfession(getValue(in, (String) null));
        }
    }

    static class DbColumn_serverVerFlag extends Column.TypeString<MHContact> {
        DbColumn_serverVerFlag() {
            // Key "flag" is the field holding the server's detail version flag.
            super("serverVerFlag", false, MHWatch4Contact.fieldEventClasses.get("flag"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHContact in) {
            out.put(getName(), in.getFlag());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHContact out) {
            out.setFlag(getValue(in, (String) null));
        }
    }

    static class DbColumn_avatarUrl extends Column.TypeString<MHContact> {
        DbColumn_avatarUrl() {
            super("avatarUrl", false, MHWatch4Contact.fieldEventClasses.get("avatarUrl"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHContact in) {
            out.put(getName(), in.getAvatarUrl());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHContact out) {
            out.setAvatarUrl(getValue(in, (String) null));
        }
    }

    static class DbColumn_imId extends Column.TypeString<MHContact> {
        DbColumn_imId() {
            super("imId", false, MHWatch4Contact.fieldEventClasses.get("imId"));
        }

        @Override
        public void writeValue(@NonNull ContentValues out, MHContact in) {
            out.put(getName(), in.getImId());
        }

        @Override
        public void readValue(@NonNull Cursor in, MHContact out) {
            out.setImId(getValue(in, (String) null));
        }
    }
}
