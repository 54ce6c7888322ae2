/*
 * Holds the process-wide cache of MHContact objects keyed by id. Each lookup either serves the
 * cached object, loads it through MHContactPersistence, or creates a placeholder and asks
 * MHContactService to refresh it from the server. Persistence is created lazily once a login is
 * reported and dropped by reset; both steps clear the cache and the static self state. Cached
 * contacts take the factory's watch info as parent, and watchers hear of additions and clears.
 * Server list, detail and device responses arrive through the apply and sync methods, which reuse
 * the same lookups.
 */
package com.telvilix.mhsdk.contact;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.login.MyInfo;
import com.telvilix.mhsdk.util.LoaderUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectCreatingInfo;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.NotifiableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/* package */ class MHContactFactory extends MHWatch4ContactFactory.WatchableContactFactory implements LoaderUtil.IProgressive {
    /**
     * Holder class: the JVM creates the single instance the first time getInstance touches this
     * class.
     */
    private static class SingletonInstance {
        private final static MHContactFactory instance = new MHContactFactory();
    }

    /* package */
    static MHContactFactory getInstance() {
        return MHContactFactory.SingletonInstance.instance;
    }

    private MHContactFactory() {
    }

    /**
     * Maps a contact id to its one shared MHContact. Writes and snapshot reads synchronize on this
     * array.
     */
    @NotifiableSet
    private final LongSparseArray<MHContact> allCachedContacts = new LongSparseArray<>();


    /**
     * Static self id, -1 while unknown. It must be set before the self contact is created so that
     * createContact can recognise it.
     */
    private static long myId = -1;

    /**
     * Set only by createContact for myId; cleared on release or when the self id changes.
     */
    private static MHContact myContact;

    /**
     * Null until a logged-in user exists, and null again after releasePersistence. Callers go
     * through ensurePersistence first.
     */
    @Nullable
    private MHContactPersistence persistence;

    /* package */
    private void initPersistence() {
        // Both checks are repeated inside the callable because another caller may have created
        // persistence, or logged out, in between. persistence is assigned before loadContact runs,
        // so the nested ensurePersistence calls in fetchContact return at once instead of
        // re-entering here. myId is read before loading so createContact can bind myContact.
        if (persistence != null) return;
        if (!MHCore.getInstance().getLoginService().isLoggedIn()) return;
        ThreadUtil.runAndWait(new Callable<Object>() {
            @Override
            public Object call() {
                if (persistence != null) return null;
                if (!MHCore.getInstance().getLoginService().isLoggedIn()) return null;
                MxLog.info();
                clearAllCachedContacts();
                persistence = MHContactPersistence.create(MHContactFactory.this);
                myId = persistence.getMyId();
                loadContact(myId);
                loadAllContacts();
                return null;
            }
        });

    }

    /* package */
    private void releasePersistence() {
        // Self state is reset before the cache is cleared, so no stale self contact survives into
        // the next login.
        if (persistence == null) return;
        MxLog.info();
        myId = -1;
        myContact = null;
        clearAllCachedContacts();
        persistence = null;
    }

    /* package */
    private boolean ensurePersistence() {
        // False means no user is logged in; callers then return null or do nothing.
        initPersistence();
        return persistence != null;
    }

    /**
     * May return null even after persistence exists, since myContact is set only when a contact
     * with myId is created.
     */
    public static MHContact getMyContact() {
        getInstance().ensurePersistence();
        return myContact;
    }

    /* package */
    MHContact getContact(long id) {
        // Full lookup: cache, then persistence, then a new placeholder that is queued for a server
        // refresh. Cached and stored contacts are returned without a refresh.
        return fetchContact(id, true, true, -1L, null);
    }

    /* package */
    MHContact getCachedContact(long id) {
        // Cache only: never loads, creates or refreshes, so it is the way to test whether an id is
        // present.
        return allCachedContacts.get(id);
    }

    /* package */
    Set<MHContact> getAllCachedContacts() {
        // Copies under the lock so callers can iterate without holding it.
        Set<MHContact> contacts = new HashSet<>();
        synchronized (allCachedContacts) {
            for (int i = 0, n = allCachedContacts.size(); i < n; i++) {
                contacts.add(allCachedContacts.valueAt(i));
            }
        }
        return contacts;
    }

    /* package */
    MHContact loadContact(long id) {
        // Like getContact, but a newly created placeholder is not queued for refresh.
        return fetchContact(id, true, false, -1L, null);
    }

    /**
     * 清理资源
     */
    /* package */
    void reset() {
        MxLog.warn();
        releasePersistence();
    }

    /* package */
    @Nullable
    MHContact fetchContact(long id, boolean requestIconMissed, boolean refreshMissed,
                           long timeout,
                           final MHIContactService.AsyncGetCallback callback) {
        // requestIconMissed enables the persistence lookup, and refreshMissed forces a refresh of
        // anything not returned early. With a callback, needRefresh can turn a cached or stored
        // hit into a refresh, and the callback is then answered from the refresh result. An id of
        // zero or below gives onFail(-4). Without persistence, null is returned and the callback
        // is not called.
        if (!ensurePersistence()) return null;
        assert persistence != null;

        if (id <= 0) {
            MxLog.warn("invalid id:", id);
            if (callback != null) {
                callback.onFail(-4);
            }
            return null;
        }

        boolean fireEventNeeded = false;
        MHContact result = allCachedContacts.get(id);
        if (result != null) {
            if (callback != null) {
                fireEventNeeded = callback.needRefresh(result);
            }
            if (!fireEventNeeded) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
                return result;
            }
        }

        if (result == null && requestIconMissed) {
            result = persistence.getContactById(id);
            // Queues a refresh for a stored contact whose name and display name are both empty.
            fetchIfNameMissing(result);
            if (result != null) {
                if (callback != null) {
                    fireEventNeeded = callback.needRefresh(result);
                } else {
                    fireEventNeeded = false;
                }
                if (!fireEventNeeded) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    return result;
                }
            }
        }

        // 如果DB里也没有，那就创建一个，返回之
        if (result == null) {
            // createContact returns the already cached object if one appeared in the meantime, so
            // racing lookups share one instance.
            result = createContact(id, null);
        }

        // Without a callback, a timeout of zero or less only enqueues the refresh, and a positive
        // timeout uses the timed refresh with no completion handler. With a callback, the timed
        // refresh always runs and its outcome is forwarded.
        if (fireEventNeeded || refreshMissed) {
            if (callback == null) {
                if (timeout <= 0) MHContactService.getInstance().enqueueContactRefresh(result);
                else MHContactService.getInstance().refreshContactWithTimeout(result, null, timeout);
            } else {
                final MHContact target = result;
                MHContactService.getInstance().refreshContactWithTimeout(result, new MHOperationCallback.SimpleCallback() {
                    @Override
                    protected void onSuccess() {
                        callback.onSuccess(target);
                    }

                    @Override
                    protected void onFailure(int errorCode) {
                        callback.onFail(errorCode);
                    }
                }, timeout);
            }
        }

        return result;
    }

    /**
     * Unlike fetchContact, this returns null rather than an empty list for an empty id list. Ids
     * of zero or below and already cached ids are skipped up front. The rest are looked up in
     * persistence, and whatever is still missing is created as one batch.
     */
    @SuppressLint("UseSparseArrays")
    @Nullable/*package*/
    List<MHContact> fetchContacts(@NonNull List<Long> ids, boolean requestIconMissed, boolean refreshMissed, Long timeout) {
        if (!ensurePersistence()) return null;
        assert persistence != null;

        if (ids.isEmpty()) return null;

        Set<Long> idsLeft = new HashSet<>();
        for (long id : ids) {
            if (id <= 0) {
                MxLog.warn("invalid id:", id);
                continue;
            }
            MHContact result = allCachedContacts.get(id);
            if (result != null) {
                continue;
            }
            idsLeft.add(id);
        }


        if (requestIconMissed && !idsLeft.isEmpty()) {
            Set<MHContact> missed = persistence.loadContacts(idsLeft);
            // Stored contacts with no display name are queued for refresh. They are then dropped
            // from idsLeft, so only ids absent from both cache and store get placeholders.
            fetchMissingProfiles(missed);

            for (MHContact contact : missed) {
                idsLeft.remove(contact.getId());
            }
        }

        if (!idsLeft.isEmpty()) {

            List<MHContact> contactsLeft = new LinkedList<>();

            ObjectCreatingInfo.CreatedByBatch<MHContact> creationInfo = new ObjectCreatingInfo.CreatedByBatch<>(idsLeft);

            for (Long id : idsLeft) {
                contactsLeft.add(createContact(id, creationInfo));
            }

            if (refreshMissed) {
                if(timeout==null){
                    // With no timeout given, more than 20 new placeholders allow 2000 ms and up to
                    // 20 allow 1000 ms; 25 missing ids get 2000.
                    timeout = contactsLeft.size()>20? 2000L:1000L;
                }
                MHContactService.getInstance().refreshContactsWithTimeout(contactsLeft, null, timeout);
            }
        }

        // The result is read back from the cache in the order of ids. An id appears only if it is
        // cached by now, and an id listed twice appears twice.
        List<MHContact> result = new LinkedList<>();
        for (long id:ids){
            MHContact contact = allCachedContacts.get(id);
            if(contact != null){
                result.add(contact);
            }
        }

        return result;
    }

    /**
     * Drains pendingIds in batches of at most 200 through fetchContacts with refresh. It re-posts
     * itself after 500 ms while ids remain, so 450 queued ids take three runs of 200, 200 and 50.
     */
    private final Runnable loadQueuedTask = new Runnable() {

        @Override
        public void run() {
            MxLog.debug2("loading queued ids..., queue:%d, cached=%d",
                    pendingIds.size(), allCachedContacts.size()
            );
            LoaderUtil.reportProgress(MHContactFactory.this, Math.min(200, pendingIds.size()), pendingIds.size());
            List<Long> todoIds;
            synchronized (pendingIds) {
                // Clearing the subList view removes the taken ids from pendingIds itself, under
                // the same lock that queueContactLoad adds with.
                List<Long> subList = pendingIds.subList(0, Math.min(200, pendingIds.size()));
                todoIds = new ArrayList<>(subList);
                subList.clear();

            }
            fetchContacts(todoIds, true, true, -1L);
            // Re-posting only while ids remain leaves a drained queue idle until queueContactLoad
            // posts again.
            if (!pendingIds.isEmpty()) {
                ThreadUtil.postDelayed(500, Types.ThreadMode.SERVICE_THREAD, this);
            }
        }
    };
    /**
     * FIFO of ids awaiting batch loading. Adds and batch removal synchronize on the list itself.
     */
    private final LinkedList<Long> pendingIds = new LinkedList<>();

    /* package */
    void queueContactLoad(long id) {
        // already exists?
        if (getCachedContact(id) != null) return;

        // Already cached ids are skipped. The task is posted only when this add makes the queue
        // size one, so later ids within the 100 ms delay join the same batch. Repeated ids are not
        // filtered here, but they collapse in fetchContacts's id set.
        synchronized (pendingIds) {
            pendingIds.add(id);

            if (pendingIds.size() == 1) {
                ThreadUtil.postDelayed(100, Types.ThreadMode.SERVICE_THREAD, loadQueuedTask);
            }
        }
    }

    /**
     * Only friends are read from persistence here; other contacts are loaded on demand.
     */
    @SuppressLint("UseSparseArrays")
    private void loadAllContacts() {
        if (!ensurePersistence()) return;
        assert persistence != null;

        // The friends are cached as they are read; the friend manager picks them up.
        persistence.loadFriends();
    }

    /* package */
    MHDeviceInfo getDeviceInfo(final MHContact contact) {
        // Null without persistence; otherwise the lookup is delegated to persistence.
        if (!ensurePersistence()) return null;
        assert persistence != null;

        return persistence.loadDeviceInfo(contact);
    }

    /*package*/
    MHContact createContact(long id, @Nullable ObjectCreatingInfo<MHContact> creationInfo) {
        // A call off the service thread only logs a warning and continues. Lookup, creation and
        // the cache insert happen under one lock, so an existing id returns its cached object and
        // no id gets two instances. A new contact with myId becomes myContact. Watchers are
        // notified and the watch parent linked after the lock is released. Each creation reports
        // one unit of loading progress.
        if (!ThreadUtil.isServiceThread()) {
            MxLog.warn(id);
        }

        MHContact result;
        synchronized (allCachedContacts) {
            result = allCachedContacts.get(id);
            if (result != null) {
                MxLog.warn("exists id:", id);
                return result;
            }
            result = new MHContact(id);
            if (creationInfo == null) {
                MxLog.debug(result);
            } else {
                creationInfo.onCreated(result);
            }

            if (id == myId) {
                if (myContact != null) MxLog.error("internal error: myself != null");
                myContact = result;
            }
            allCachedContacts.put(id, result);
        }
        notifyWatchers(new MHWatch4ContactFactory.CachedContacts.Added(result, creationInfo == null ? null : creationInfo.source));
        result.getWatchInfo().addParent(getWatchInfo());
        LoaderUtil.reportProgress(this, 1, 1);

        return result;
    }

    private void clearAllCachedContacts() {
        // An empty cache returns before notifying, so watchers receive Cleared only when something
        // was removed.
        if (allCachedContacts.size() == 0) return;

        // Snapshot and clear under the lock, then detach watch parents and notify outside it.
        Set<MHContact> contacts = new HashSet<>();
        synchronized (allCachedContacts) {
            for (int i = 0, n = allCachedContacts.size(); i < n; i++) {
                contacts.add(allCachedContacts.valueAt(i));
            }
            allCachedContacts.clear();

        }
        for (MHContact contact : contacts) {
            contact.getWatchInfo().removeParent(getWatchInfo());
        }
        notifyWatchers(new MHWatch4ContactFactory.CachedContacts.Cleared());
    }

    /* package */
    void updateMyInfo(MyInfo myInfo) {
        // Ignored for null info or a negative user id. When the id changes, an event carrying both
        // ids is posted unless the old id was -1. The new id is stored, the old self record
        // deleted, the entry cached under the new id removed and the old self contact detached.
        // fetchContact then creates a fresh contact, which createContact binds to myContact and
        // which is queued for refresh. Profile fields are copied afterwards, and any exception is
        // only logged.
        if (!ensurePersistence()) {
            MxLog.error("internal error: validateData");
            return;
        }
        assert persistence != null;

        if (myInfo == null) return;
        if (myInfo.getUserId() < 0) return;

        try {
            final long newId = myInfo.getUserId();

            if (newId != myId) {
                MxLog.warn2("my id: %d -> %d", myId, newId);
                if (myId != -1) {
                    MHCore.getInstance().getEventBus().post(
                            new MHIContactService.MessageEventMyIdChanged(myId, newId)
                    );
                }
                myId = newId;
                persistence.setMyId(myId);
                persistence.deleteContact(myContact);

                synchronized (allCachedContacts) {
                    allCachedContacts.remove(myId);
                }
                if (myContact != null) {
                    myContact.getWatchInfo().removeParent(getWatchInfo());
                    myContact = null;
                }


                fetchContact(myId, false, true, -1L, null);
            }

            // 设置自己的电话号码
            myContact.setPhoneNumber(myInfo.getCountryCode(), myInfo.getMobile());

            // 设置自己的信息
            myContact.setName(myInfo.getRealName());
            myContact.setNickname(myInfo.getNickname());
            myContact.setAvatarUrl(myInfo.getAvatarUrl());
            myContact.setNickname(myInfo.getAlias());
            myContact.setEmail(myInfo.getEmail());
            myContact.setSignature(myInfo.getSignature());
            myContact.setProfession(myInfo.getTitle());
            myContact.setOrganization(myInfo.getDepartment());


        } catch (Exception e) {
            MxLog.info(null, e);
        }

    }

    /* package */
    void applyContactsDetail(RequestContactsDetail.SuccessRsp data) {
        // Ids are first fetched as one batch, so missing ones are loaded or created without
        // refresh. Each contact is then looked up again and updated from its bean. Unparsable ids
        // become -1 and are skipped by both steps.
        if (data == null || data.users == null) return;

        List<Long> ids = new LinkedList<>();

        for (RequestContactsDetail.SuccessRsp.UsersBean user : data.users) {
            ids.add(SundryUtil.parseLongOrDefault(user.id, -1));
        }
        fetchContacts(ids, true, false, -1L);

        for (RequestContactsDetail.SuccessRsp.UsersBean user : data.users) {
            long userId = SundryUtil.parseLongOrDefault(user.id, -1);
            MHContact contact = loadContact(userId);
            if (contact != null) {
                contact.update(user);
            }
        }
    }

    /* package */
    void applyDeviceDetail(RequestDevicesDetail.SuccessRsp data) {
        if (!ensurePersistence()) return;
        assert persistence != null;

        if (data == null || data.deviceInfos == null) return;

        for (RequestDevicesDetail.SuccessRsp.DeviceInfo device : data.deviceInfos) {
            // Contacts come from loadContact, so unknown device ids get new placeholder contacts.
            // Contacts without device info are skipped.
            MHContact contact = loadContact(device.id);
            if (contact != null) {
                MHDeviceInfo deviceInfo = contact.getDeviceInfoImpl();
                if (deviceInfo != null) {
                    deviceInfo.applyDeviceDetail(device);
                }
            }
        }
    }

    /* package */
    void syncContactList(RequestListContacts.SuccessRsp contactList) {
        // Friend and pending entries are applied first. Each friend known to the friend manager
        // that is absent from the new friend list then loses its friendship. The exception is a
        // friend marked REMOVED_BY_PEER that is still listed among the pending entries. The server
        // flag is stored only after all of this succeeds, and exceptions are only logged.
        if (!ensurePersistence()) return;
        assert persistence != null;

        if (contactList == null) return;

        try {
            Set<Long> friendIds = applyFriendEntries(contactList.contacts);
            Set<Long> appendingIds = applyPendingEntries(contactList.appendings);

            for (MHContact contact : friendManager.getFriends()) {
                if (!friendIds.contains(contact.getId()) &&
                        (contact.getFriendship() != MHIContact.MHFriendship.REMOVED_BY_PEER
                                || !(appendingIds.contains(contact.getId())))) {
                    contact.setFriendship(null);
                }
            }

            persistence.setContactListServerFlag(contactList.flag);

        } catch (Exception e) {
            MxLog.info(null, e);
        }
    }

    /**
     * Built from this factory when the factory is constructed; syncContactList reads its friends.
     */
    private final MHFriendManager friendManager = MHFriendManager.create(this);

    /**
     * Unknown ids are created and queued for refresh through getContact. star counts only when it
     * equals "true" ignoring case, so null or any other text clears it.
     */
    private Set<Long> applyFriendEntries(List<RequestListContacts.SuccessRsp.ContactInfo> entries) {
        Set<Long> ids = new HashSet<>();
        if (entries == null) return ids;
        for (RequestListContacts.SuccessRsp.ContactInfo entry : entries) {
            long contactId = entry.id;
            ids.add(contactId);
            MHContact contact = getContact(contactId);
            if (contact != null) {
                contact.setRemark(entry.remark);
                contact.setStar("true".equalsIgnoreCase(entry.star));
                contact.setFriendship(MHIContact.MHFriendship.FRIEND);
            }
        }

        return ids;
    }

    /**
     * A non-null action other than "break" marks SEND_PENDING; "break" or a null action marks
     * REMOVED_BY_PEER. All listed ids are returned, including those whose contact could not be
     * fetched.
     */
    private Set<Long> applyPendingEntries(List<RequestListContacts.SuccessRsp.AppendingInfo> appendings) {
        Set<Long> ids = new HashSet<>();
        if (appendings == null) return ids;
        for (RequestListContacts.SuccessRsp.AppendingInfo entry : appendings) {
            long contactId = entry.id;
            ids.add(contactId);
            MHContact contact = getContact(contactId);
            if (contact != null)  {
                if (entry.action != null && !entry.action.equals("break")) {
                    contact.setFriendship(MHIContact.MHFriendship.SEND_PENDING);
                } else {
                    contact.setFriendship(MHIContact.MHFriendship.REMOVED_BY_PEER);
                }
            }
        }

        return ids;
    }

    /* package */
    void applyAddContactNotify(MHContact contact, PushHandler.AddContactHandler.Notify notify) {
        // Both push handlers pass null as the mobile argument and then set the nickname from the
        // notification.
        contact.updateTypeAndMobile(notify.usertype, null);
        contact.setNickname(notify.nickname);
    }

    void applySelfAddContactNotify(MHContact contact, PushHandler.SelfAddContactHandler.Notify notify) {
        contact.updateTypeAndMobile(notify.usertype, null);
        contact.setNickname(notify.nickname);
    }

    private void fetchIfNameMissing(MHContact contact) {
        // Contacts that already have a name are left alone. Otherwise the display-name check in
        // fetchMissingProfiles decides whether a refresh is queued.
        if (contact == null) return;
        if (!StringUtil.isEmpty(contact.getName())) {
            return;
        }
        Set<MHContact> contacts = new HashSet<>(1);
        contacts.add(contact);
        fetchMissingProfiles(contacts);
    }

    private void fetchMissingProfiles(Collection<MHContact> contacts) {
        // Queues one refresh per contact with an empty display name, through the service queue
        // with no timeout.
        for (MHContact contact : contacts) {
            if (StringUtil.isEmpty(contact.getDisplayName())) {
                MHContactService.getInstance().enqueueContactRefresh(contact);
            }
        }
    }


}
