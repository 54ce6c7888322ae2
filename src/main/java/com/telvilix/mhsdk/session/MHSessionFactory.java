/*
 * Keeps at most one MHSession object per session id for the signed-in user. Sessions are loaded
 * from MHSessionPersistence on demand, or created for a contact or a group when asked.
 * ensurePersistence() opens the store lazily, and only while someone is logged in; reset() drops
 * both the cache and the store. Lookups by contact or group hold sessionLock across find, load and
 * create, and take the instance lock inside it, never the other way round. Watchers hear of
 * additions and removals only after the instance lock is released.
 */
package com.telvilix.mhsdk.session;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The sessions of the signed-in user, one object per session: made on first use for a contact or
 * a group, stored through MHSessionPersistence and read back from it. Every cached session passes
 * its events on to the factory.
 */
class MHSessionFactory extends MHWatch4SessionFactory.WatchableSessionFactory {

    /**
     * Holder class: the class loader makes the instance once, on the first getInstance() call.
     */
    private static class SingletonInstance {
        private static final MHSessionFactory instance = new MHSessionFactory();
    }

    static MHSessionFactory getInstance() {
        return SingletonInstance.instance;
    }

    private MHSessionFactory() {
    }

    private final SparseArray<MHSession> cachedSessions = new SparseArray<>();

    /** Held while a session is looked up or made, so one contact or group never gets two. */
    private final Object sessionLock = new Object();

    @Nullable
    private MHSessionPersistence persistence;

    /**
     * Returns false while nobody is logged in, so every lookup then gives null or an empty list;
     * once opened, the store stays until reset().
     */
    private synchronized boolean ensurePersistence() {
        if (persistence == null && MHCore.getInstance().getLoginService().isLoggedIn()) {
            persistence = MHSessionPersistence.create(this);
        }
        return persistence != null;
    }

    /**
     * Drops the cache and the store of the user who signed out.
     */
    void reset() {
        // Sessions are copied out under the lock and detached after it, so removeParent and
        // notifyWatchers run without the lock held.
        List<MHSession> sessions = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < cachedSessions.size(); i++) {
                sessions.add(cachedSessions.valueAt(i));
            }
            cachedSessions.clear();
            persistence = null;
        }
        for (MHSession session : sessions) {
            session.getWatchInfo().removeParent(getWatchInfo());
        }
        // No Cleared event when the cache was already empty.
        if (!sessions.isEmpty()) {
            notifyWatchers(new MHWatch4SessionFactory.CachedSessions.Cleared());
        }
    }

    /**
     * If a session with the same id is already cached, that one wins and the argument is dropped,
     * so two loads of one id still end in one object; only a newly cached session is linked to the
     * factory and announced.
     */
    private MHSession cache(MHSession session) {
        synchronized (this) {
            MHSession existing = cachedSessions.get(session.getId());
            if (existing != null) {
                return existing;
            }
            cachedSessions.put(session.getId(), session);
        }
        session.getWatchInfo().addParent(getWatchInfo());
        notifyWatchers(new MHWatch4SessionFactory.CachedSessions.Added(session));
        return session;
    }

    @Nullable
    private synchronized MHSession findCached(long contactId, String groupId) {
        for (int i = 0; i < cachedSessions.size(); i++) {
            MHSession session = cachedSessions.valueAt(i);
            // A non-null groupId matches on group id alone; otherwise the contact id must match,
            // e.g. findCached(42, null) finds the session whose contactId is 42.
            if (groupId != null ? groupId.equals(session.getGroupId()) : session.getContactId() == contactId) {
                return session;
            }
        }
        return null;
    }

    @Nullable
    MHSession getSession(int id) {
        if (!ensurePersistence()) return null;
        synchronized (this) {
            // Cache first; only a miss reads the store, and cache() settles a race with another
            // load of the same id.
            MHSession session = cachedSessions.get(id);
            if (session != null) return session;
        }
        MHSession loaded = persistence.loadById(id);
        return loaded == null ? null : cache(loaded);
    }

    /**
     * The stored sessions, the one with the latest log first, from offset on, count at most.
     */
    List<MHISession> getSessions(int offset, int count) {
        List<MHISession> sessions = new ArrayList<>();
        if (!ensurePersistence()) return sessions;
        // Each id goes through getSession(int), so cached objects are reused; ids that no longer
        // load are skipped, and the list can hold fewer than count.
        for (int id : persistence.loadIds(offset, count)) {
            MHSession session = getSession(id);
            if (session != null) {
                sessions.add(session);
            }
        }
        return sessions;
    }

    /**
     * The session with the contact; made and stored when there is none and create is set.
     */
    @Nullable
    MHSession getSession(@Nullable MHIContact contact, boolean create) {
        if (contact == null || contact.getId() <= 0 || !ensurePersistence()) return null;
        // Find, load and create stay under one lock, so two callers asking for the same contact
        // cannot both create a session.
        synchronized (sessionLock) {
            MHSession session = findCached(contact.getId(), null);
            if (session != null) return session;
            MHSession loaded = persistence.loadByContact(contact.getId());
            if (loaded != null) return cache(loaded);
            if (!create) return null;
            MxLog.debug("new session", contact);
            // Contact sessions carry a null group id, and the new id comes from the store's
            // nextSessionId().
            return add(new MHSession(persistence.nextSessionId(), contact.getId(), null));
        }
    }

    /**
     * The session of the group; made and stored when there is none and create is set.
     */
    @Nullable
    MHSession getSession(@Nullable MHIGroup group, boolean create) {
        if (group == null || group.getId() == null || group.getId().length() == 0 || !ensurePersistence()) return null;
        synchronized (sessionLock) {
            MHSession session = findCached(-1, group.getId());
            if (session != null) return session;
            MHSession loaded = persistence.loadByGroup(group.getId());
            if (loaded != null) return cache(loaded);
            if (!create) return null;
            MxLog.debug("new session", group.getId());
            // Group sessions use -1 as their contact id.
            return add(new MHSession(persistence.nextSessionId(), -1, group.getId()));
        }
    }

    private MHSession add(MHSession session) {
        if (persistence != null) {
            // The session is saved before it is cached and announced.
            persistence.save(session);
        }
        return cache(session);
    }

    /**
     * Deletes the session with its chat logs.
     */
    void deleteSession(MHISession session) {
        if (session == null || !ensurePersistence()) return;
        // Logs go first, before the session leaves the cache or the store.
        MHChatLogService.getInstance().deleteSessionLogs(session);
        boolean removed;
        synchronized (this) {
            // Only the very object held in the cache counts as removed; for any other object with
            // that id the row is still deleted, but no watcher hears of it.
            removed = cachedSessions.get(session.getId()) == session;
            if (removed) {
                cachedSessions.remove(session.getId());
            }
        }
        persistence.delete(session);
        if (removed) {
            session.getWatchInfo().removeParent(getWatchInfo());
            notifyWatchers(new MHWatch4SessionFactory.CachedSessions.Removed(session));
        }
    }
}
