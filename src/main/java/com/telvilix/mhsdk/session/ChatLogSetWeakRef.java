package com.telvilix.mhsdk.session;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The chat logs the factory has handed out, by id, held weakly: a log nobody holds any more may
 * go, and is read again from the database when it is asked for. Callers lock the set itself
 * around changes that must be seen together.
 */
class ChatLogSetWeakRef {
    private final LinkedHashMap<Long, WeakReference<ChatLog>> logs = new LinkedHashMap<>();

    /**
     * @return false when a log of that id is held already
     */
    synchronized boolean add(@NonNull ChatLog log) {
        // find also drops an entry whose log was collected, so a log read again under the same id
        // can be added.
        if (find(log.getId()) != null) {
            return false;
        }
        logs.put(log.getId(), new WeakReference<>(log));
        return true;
    }

    synchronized ChatLog find(long id) {
        WeakReference<ChatLog> ref = logs.get(id);
        ChatLog log = ref == null ? null : ref.get();
        // A reference whose log was collected is dropped here, so the map does not fill with empty
        // entries.
        if (ref != null && log == null) {
            logs.remove(id);
        }
        return log;
    }

    synchronized ChatLog find(int id) {
        return find((long) id);
    }

    synchronized void remove(ChatLog log) {
        if (log == null) return;
        WeakReference<ChatLog> ref = logs.get(log.getId());
        // Only the very object held is removed; another object with the same id, such as one read
        // again after the first was collected, stays.
        if (ref != null && ref.get() == log) {
            logs.remove(log.getId());
        }
    }

    @NonNull
    synchronized Set<ChatLog> findBySession(MHISession session) {
        Set<ChatLog> result = new HashSet<>();
        // getAll drops collected entries first; sessions are compared by identity, not by id.
        for (ChatLog log : getAll()) {
            if (log.getSession() == session) {
                result.add(log);
            }
        }
        return result;
    }

    synchronized void removeBySession(MHISession session) {
        for (Iterator<Map.Entry<Long, WeakReference<ChatLog>>> it = logs.entrySet().iterator(); it.hasNext(); ) {
            ChatLog log = it.next().getValue().get();
            // Entries whose log was collected go as well.
            if (log == null || log.getSession() == session) {
                it.remove();
            }
        }
    }

    /**
     * The logs still held, in the order they were added.
     */
    @NonNull
    synchronized Set<ChatLog> getAll() {
        Set<ChatLog> result = new LinkedHashSet<>();
        for (Iterator<WeakReference<ChatLog>> it = logs.values().iterator(); it.hasNext(); ) {
            ChatLog log = it.next().get();
            if (log == null) {
                it.remove();
            } else {
                result.add(log);
            }
        }
        return result;
    }

    synchronized void clear() {
        logs.clear();
    }

    synchronized int size() {
        // Counts only logs still held, after dropping collected entries, so it can be smaller than
        // the map was.
        return getAll().size();
    }
}
