/*
 * Stores contacts and their device details as rows of one contact table, keyed by contact id, and
 * keeps that table in step with the in-memory contact factory. On construction it registers three
 * watchers on the factory, so added contacts, changed contact fields and changed device fields are
 * written back through insertOrUpdate, with an immediate commit only when the contact asks for
 * one. Reads go through contactFromCursor, which prefers the factory's cached object and otherwise
 * has the factory build one from the current cursor row. When the database opens and ensureTable
 * reports old columns, stored friendship codes are rewritten from an older bit-packed encoding to
 * MHFriendship values.
 */
package com.telvilix.mhsdk.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.persistence.MHPersistenceManager;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectCreatingInfo;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventCollection;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Assert;

class MHContactPersistence extends MHPersistence implements ObjectCreatingInfo.IPersistence<MHContact> {
    /**
     * Both column sets name TBL_CONTACT, so device fields live in the same row as the contact they
     * belong to, and every read or write below selects that row by contact id.
     */
    private static final DbColumn4MHContact contactColumns = new DbColumn4MHContact("TBL_CONTACT");
    private static final DbColumn4MHDeviceInfo deviceInfoColumns = new DbColumn4MHDeviceInfo("TBL_CONTACT");
    /**
     * Filled by rebuildFriendshipStatus with the old status of each converted row, keyed by
     * contact id; it is cleared at the start of every rebuild, so it holds only the last run's
     * entries.
     */
    static final LongSparseArray<PreRebuild2_FriendshipStatus> friendshipStatuses = new LongSparseArray<>();

    static MHContactPersistence create(MHContactFactory contactFactory) {
        return new MHContactPersistence(contactFactory);
    }

    private final MHWatch4ContactFactory.ContactFactoryWatcher contactFactoryWatcher = new MHWatch4ContactFactory.SimpleContactFactoryWatcher() {
        @Override
        public void onContactsAdded(@NonNull MHContactFactory mhContactFactory, MHWatch4ContactFactory.CachedContacts.Added added) {
            // Contacts added with cause LOAD were just read from this table, so writing them back
            // would only repeat the row; every other addition is saved.
            if (added.cause != WatchEventCollection.Cause.LOAD)
                saveContact(added.item);
        }

        @Override
        public void onContactsRemoved(@NonNull MHContactFactory mhContactFactory, @NonNull MHWatch4ContactFactory.CachedContacts.Removed removed) {

        }
    };

    private final MHWatch4Contact.ContactWatcher contactWatcher = new MHWatch4Contact.SimpleContactWatcher() {
        @Override
        public boolean onContactChanged(@NonNull MHIContact item, @NonNull WatchEvent event) {
            // Only events that touch a column of the contact table cause a write; other field
            // changes leave the row as it is.
            if (contactColumns.isAffectedBy(event))
                saveContact((MHContact) item);
            return true;
        }
    };

    private final MHWatch4DeviceInfo.DeviceInfoWatcher deviceInfoWatcher = new MHWatch4DeviceInfo.SimpleDeviceInfoWatcher() {
        @Override
        public boolean onDeviceInfoChanged(@NonNull MHIDeviceInfo item, @NonNull WatchEvent event) {
            if (deviceInfoColumns.isAffectedBy(event)) {
                MHDeviceInfo deviceInfo = (MHDeviceInfo) item;
                // Device fields are saved into the owning contact's row, so the contact is taken
                // from the device info itself.
                saveDeviceInfo(deviceInfo.getContact(), deviceInfo);
            }
            return true;
        }
    };

    private MHContactFactory contactFactory;

    private MHContactPersistence(MHContactFactory contactFactory) {
        super("contact", 1);
        this.contactFactory = contactFactory;
        // The watcher fields are set by their initializers before this body runs, so they are
        // already non-null when registered here.
        contactFactory.addContactFactoryWatcher(contactFactoryWatcher, MHThreadModeEnum.POSTING, 0);
        contactFactory.addContactWatcher(contactWatcher, MHThreadModeEnum.POSTING, 0);
        contactFactory.addDeviceInfoWatcher(deviceInfoWatcher, MHThreadModeEnum.POSTING, 0);
    }

    private MHContact contactFromCursor(Cursor cursor) {
        if (cursor == null) {
            MxLog.warn("invalid cursor, return null");
            return null;
        } else {
            // Reads the id with -1 as the fallback when the row has no id value.
            long contactId = DbColumn4MHContact.idColumn.getValue(cursor, -1L);
            // A contact already in the factory's cache is returned unchanged, and the values in
            // this row are not applied to it.
            MHContact contact = contactFactory.getCachedContact(contactId);
            if (contact != null) {
                return contact;
            } else {
                // The factory receives this object and the still-open cursor, which lets the new
                // contact be filled through fillContact; callers close the cursor right after this
                // returns, so any reading of the row has to happen inside createContact.
                ObjectCreatingInfo.CreatedByCursor creatingInfo = new ObjectCreatingInfo.CreatedByCursor<>(this, cursor);
                return contactFactory.createContact(contactId, creatingInfo);
            }
        }
    }

    @Override
    public void fillContact(MHContact contact, Cursor cursor) {
        // Device columns are read from the same row only for device contacts, and
        // deviceInfoFromCursor keeps any device info the contact already has.
        contactColumns.readFrom(cursor, contact);
        if (contact.isDevice())
            contact.setDeviceInfo(deviceInfoFromCursor(contact, cursor));
    }

    /**
     * Ids are sent in batches of at most 500 to meet the limit asserted in queryContacts; for 1200
     * ids this runs queries of 500, 500 and 200. Duplicate ids collapse inside a batch, and an
     * empty collection runs no query and returns an empty set.
     */
    Set<MHContact> loadContacts(@NonNull Collection<Long> ids) {
        Set<MHContact> ret = new HashSet<>();
        Set<Long> batch = new HashSet<>();
        for (Long id : ids) {
            batch.add(id);
            if (batch.size() == 500) {
                ret.addAll(queryContacts(batch));
                batch.clear();
            }
        }
        // Sends the last partial batch, which the loop never flushes.
        if (!batch.isEmpty()) {
            ret.addAll(queryContacts(batch));
            batch.clear();
        }
        return ret;
    }

    private Set<MHContact> queryContacts(@NonNull Collection<Long> ids) {
        Assert.assertTrue(ids.size() <= 500);
        Cursor cursor = query("TBL_CONTACT", null,
                Column.where(DbColumn4MHContact.idColumn, ids), null, null, null, null);
        Set<MHContact> ret = new HashSet<>();
        try {
            // A null cursor counts as no rows; rows whose contact cannot be built are logged and
            // dropped, and the finally block closes the cursor even if building throws.
            while (cursor != null && cursor.moveToNext()) {
                MHContact contact = contactFromCursor(cursor);
                if (contact == null)
                    MxLog.warn("invalid contact");
                else
                    ret.add(contact);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }

    Set<MHContact> loadFriends() {
        // Friends here are rows whose friendship value is either FRIEND or REMOVED_BY_PEER.
        Cursor cursor = query("TBL_CONTACT", null,
                Column.where(DbColumn4MHContact.friendshipColumn, Arrays.asList(MHIContact.MHFriendship.FRIEND.getValue(), MHIContact.MHFriendship.REMOVED_BY_PEER.getValue())),
                null, null, null, null);
        Set<MHContact> ret = new HashSet<>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                MHContact contact = contactFromCursor(cursor);
                if (contact == null)
                    MxLog.warn("invalid contact");
                else
                    ret.add(contact);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }

    MHContact getContactById(long id) {
        // Negative ids are rejected before any query and give null.
        if (id < 0) {
            MxLog.warn("invalid id, return null", id);
            return null;
        } else {
            Cursor cursor = query("TBL_CONTACT", null,
                    Column.where(DbColumn4MHContact.idColumn, id), null, null, null, null);
            try {
                if (cursor == null) {
                    MxLog.warn("invalid cursor, return null", id);
                    return null;
                } else if (!cursor.moveToNext()) {
                    return null;
                } else {
                    return contactFromCursor(cursor);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    //联系人已有设备信息时直接返回，否则从游标新建一个
    private MHDeviceInfo deviceInfoFromCursor(@NonNull MHContact contact, Cursor cursor) {
        if (cursor == null) {
            MxLog.warn("invalid cursor, return null");
            return null;
        } else {
            long id = DbColumn4MHContact.idColumn.getValue(cursor, -1L);
            // Fails when the cursor row's id differs from the contact; a row lacking an id reads
            // -1 and fails it as well.
            Assert.assertEquals(id, contact.getId());
            MHDeviceInfo deviceInfo = contact.getDeviceInfo();
            // An existing device info is returned as is and the row's device columns are not read.
            if (deviceInfo != null)
                return deviceInfo;
            deviceInfo = new MHDeviceInfo(contact);
            deviceInfoColumns.readFrom(cursor, deviceInfo);
            return deviceInfo;
        }
    }

    MHDeviceInfo loadDeviceInfo(MHContact contact) {
        if (contact == null) {
            MxLog.warn("invalid contact");
            return null;
        } else {
            // Reads the contact's own row, which is where the device columns are stored.
            Cursor cursor = query("TBL_CONTACT", null,
                    Column.where(DbColumn4MHContact.idColumn, contact.getId()),
                    null, null, null, null);
            try {
                if (cursor == null) {
                    MxLog.warn("invalid cursor, return null", contact);
                    return null;
                } else if (!cursor.moveToNext()) {
                    return null;
                } else {
                    return deviceInfoFromCursor(contact, cursor);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    private void saveContact(MHContact contact) {
        if (contact == null)
            return;
        // Writes every contact column to the row matching this contact's id.
        insertOrUpdate("TBL_CONTACT", contactValues(contact), Column.where(DbColumn4MHContact.idColumn, contact.getId()));
        // Commits at once only for contacts that ask for it; otherwise no commit is issued here.
        if (contact.needsImmediateCommit())
            commit();
    }

    private void saveDeviceInfo(MHContact contact, MHDeviceInfo deviceInfo) {
        if (deviceInfo == null)
            return;
        // Writes only the device columns, matching the row by the owning contact's id.
        insertOrUpdate("TBL_CONTACT", deviceInfoValues(deviceInfo), Column.where(DbColumn4MHContact.idColumn, contact.getId()));
        // The commit decision follows the owning contact, not the device info.
        if (contact.needsImmediateCommit())
            commit();
    }

    void deleteContact(MHContact contact) {
        if (contact == null)
            return;
        // Removes the whole row, device fields included, and issues no commit here.
        delete("TBL_CONTACT", Column.where(DbColumn4MHContact.idColumn, contact.getId()));
    }

    void setMyId(long id) {
        MxLog.info("set myid to:", id);
        // The id is kept as a string setting, which getMyId parses back.
        MHPersistenceManager.getInstance().putSetting("myself_id", String.valueOf(id));
    }

    long getMyId() {
        String myId = MHPersistenceManager.getInstance().getSetting("myself_id");
        MxLog.info("myid is:", myId);
        // -1 is passed as the value to use when the stored string cannot be read as a long,
        // including when no setting exists.
        return SundryUtil.parseLongOrDefault(myId, -1);
    }

    void setContactListServerFlag(String flag) {
        MHPersistenceManager.getInstance().putSetting("contactListServerFlag", flag);
    }

    static void putContactType(DbColumn4MHContact.DbColumn_type column, ContentValues values, MHContact contact) {
        MHIContact.ContactType contactType = contact.getContactType();
        // A missing contact type is stored as null rather than as a default value.
        column.put(values, contactType == null ? null : contactType.getValue());
    }

    public static void readContactType(DbColumn4MHContact.DbColumn_type column, Cursor cursor, MHContact contact) {
        // A missing value is read as MOBILE's value before conversion, so rows without a type fall
        // back to MOBILE.
        contact.setContactType(MHIContact.ContactType.fromValue(column.getValue(cursor, MHIContact.ContactType.MOBILE.getValue())));
    }

    static void putFriendshipStatus(DbColumn4MHContact.DbColumn_friendshipStatus column, ContentValues values, MHContact contact) {
        MHIContact.MHFriendship friendship = contact.getFriendship();
        // A null friendship is likewise stored as null.
        column.put(values, friendship == null ? null : friendship.getValue());
    }

    static void putBoxUsers(DbColumn4MHDeviceInfo.DbColumn_boxUsers column, ContentValues values, MHDeviceInfo deviceInfo) {
        // Users are stored as one semicolon-joined string of ids, for example "12;34", which
        // readBoxUsers parses back.
        column.put(values, deviceInfo.getUserIdsString());
    }

    public static void readBoxUsers(DbColumn4MHDeviceInfo.DbColumn_boxUsers column, Cursor cursor, MHDeviceInfo deviceInfo) {
        // A missing value is passed on as null, which setUserIdsFromString treats as an empty
        // list.
        deviceInfo.setUserIdsFromString(column.getValue(cursor, (String) null));
    }

    @Override
    protected void onOpenDatabase() {
        // A non-null list of old columns is what triggers the friendship conversion, and it runs
        // only after both column sets have been ensured.
        List<String> oldColumns = contactColumns.ensureTable(this);
        deviceInfoColumns.ensureTable(this);

        if (oldColumns != null)
            rebuildFriendshipStatus(oldColumns);
    }

    @Override
    protected void onCreateTables() {
        // The base class step runs before this class ensures its own columns.
        super.onCreateTables();
        contactColumns.ensureTable(this);
        deviceInfoColumns.ensureTable(this);
    }

    @Override
    protected void onUpgrade(int oldVersion, int newVersion) {

    }

    private ContentValues contactValues(MHContact contact) {
        return contactColumns.toContentValues(contact);
    }

    private ContentValues deviceInfoValues(MHDeviceInfo deviceInfo) {
        return deviceInfoColumns.toContentValues(deviceInfo);
    }

    // 重建前的旧版好友状态编码，升级数据库时转换为 MHFriendship
    enum PreRebuild2_FriendshipStatus {
        /*
         * bit0~3: 联系人的状态
         * bit4~7: request way
         * bit8 是否已读
         */
        PENDING(257),
        ACCEPTED(258),
        REJECTED(259),
        /**
         * Following the bit layout, SEND_PENDING (273) is READ (256) plus REQUEST_WAY_SEND (16)
         * plus STATUS_PENDING (1), while RECV_PENDING_UNREAD (33) is REQUEST_WAY_RECV (32) plus
         * STATUS_PENDING with no read bit.
         */
        SEND_PENDING(273),
        SEND_ACCEPTED(274),
        SEND_REJECTED(275),
        RECV_PENDING_UNREAD(33),
        RECV_PENDING_READ(289),
        RECV_ACCEPTED(290),
        RECV_REJECTED(291),
        PEER_REMOVED(256);

        int status;

        PreRebuild2_FriendshipStatus(int status) {
            this.status = status;
        }

        /**
         * Scans every constant for an exact code match. An unknown positive code fails the
         * assertion, while zero or a negative code returns null, which rebuildFriendshipStatus
         * skips.
         */
        public static PreRebuild2_FriendshipStatus fromStatus(int status) {
            for (PreRebuild2_FriendshipStatus nextStatus : values())
                if (nextStatus.status == status)
                    return nextStatus;
            Assert.assertTrue(status <= 0);
            return null;
        }

        public boolean isPending() {
            // Only the low two bits are compared, so ACCEPTED (258) gives 2 and is not pending.
            return (status & 0x03) == STATUS_PENDING;
        }

        public boolean isRequestWaySend() {
            // Both way bits are masked, so a code with neither or both set does not count as send.
            return (status & (REQUEST_WAY_SEND | REQUEST_WAY_RECV)) == REQUEST_WAY_SEND;
        }

        public boolean isRead() {
            return (status & READ) == READ;
        }

        private static final int REQUEST_WAY_SEND = 1 << 4;
        private static final int REQUEST_WAY_RECV = 1 << 5;

        private static final int STATUS_PENDING = 1;
        private static final int STATUS_ACCEPTED = 2;
        private static final int STATUS_REJECTED = 3;
        private static final int STATUS_REMOVED = 0;

        private static final int READ = 1 << 8;
    }

    private void rebuildFriendshipStatus(List<String> oldColumns) {
        // Clearing first keeps statuses from an earlier run out of this one.
        friendshipStatuses.clear();

        // Reads every row of the contact table with no filter.
        Cursor cursor = query("TBL_CONTACT", null, null, null, null, null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                long id = DbColumn4MHContact.idColumn.getValue(cursor, -1L);
                // A missing friendship value reads 0, which fromStatus turns into null, so such
                // rows are neither recorded nor rewritten.
                PreRebuild2_FriendshipStatus status = PreRebuild2_FriendshipStatus.fromStatus(DbColumn4MHContact.friendshipColumn.getValue(cursor, 0));
                if (status == null)
                    continue;
                else
                    friendshipStatuses.put(id, status);
                // FRIEND is only the starting value; the switch below lists all eleven constants
                // and sets it in each case.
                int nextStatus = MHIContact.MHFriendship.FRIEND.getValue();
                // Pending and rejected codes of any direction become STRANGER, accepted ones
                // become FRIEND, and PEER_REMOVED becomes REMOVED_BY_PEER; a row holding 290
                // (RECV_ACCEPTED) is rewritten to FRIEND's value.
                switch (status) {
                    case PENDING:
                    case REJECTED:
                    case SEND_PENDING:
                    case SEND_REJECTED:
                    case RECV_PENDING_UNREAD:
                    case RECV_PENDING_READ:
                    case RECV_REJECTED:
                        nextStatus = MHIContact.MHFriendship.STRANGER.getValue();
                        break;
                    case ACCEPTED:
                    case SEND_ACCEPTED:
                    case RECV_ACCEPTED:
                        nextStatus = MHIContact.MHFriendship.FRIEND.getValue();
                        break;
                    case PEER_REMOVED:
                        nextStatus = MHIContact.MHFriendship.REMOVED_BY_PEER.getValue();
                        break;
                }
                ContentValues values = new ContentValues();
                DbColumn4MHContact.friendshipColumn.put(values, nextStatus);
                // Each row is updated by its own id and nothing is inserted.
                update("TBL_CONTACT", values, Column.where(DbColumn4MHContact.idColumn, id));
            }
            // One commit covers all the updates, and it is reached only when the loop finishes
            // without throwing.
            commit();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
