package com.telvilix.mhsdk.watch;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.MxLog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The watch state of one watchable object: its watchers, each with the thread mode and delay it
 * was added with, and its parents, the infos its events are passed on to. An event told here goes
 * to the watchers here and then to the watchers of every parent, up the chain, always with the
 * object that told it as the subject. A watcher sees only subjects of the type it handles (see
 * MHWatcherBase), so a group's watcher is not handed the events of the group's contacts.
 */
public class MHWatchedInfo {

    /**
     * One watcher with the mode and delay it was added with.
     */
    static final class Registration {
        final MHWatcherBase watcher;
        final MHThreadModeEnum mode;
        final long marginMillis;

        Registration(MHWatcherBase watcher, MHThreadModeEnum mode, long marginMillis) {
            this.watcher = watcher;
            // A null mode means MAIN.
            this.mode = mode == null ? MHThreadModeEnum.MAIN : mode;
            this.marginMillis = marginMillis;
        }
    }

    private final IMHWatchable owner;
    /**
     * The copy-on-write lists let a dispatch run while watchers or parents are added or removed.
     * The dispatch walks the lists as they stood when it began.
     */
    private final CopyOnWriteArrayList<Registration> registrations = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<MHWatchedInfo> parents = new CopyOnWriteArrayList<>();

    public MHWatchedInfo(@NonNull IMHWatchable owner) {
        this.owner = owner;
    }

    @NonNull
    public IMHWatchable getOwner() {
        return owner;
    }

    /**
     * Adds a watcher called on the main thread.
     */
    public void addWatcher(IMHWatcher watcher) {
        addWatcherWithMode(watcher, MHThreadModeEnum.MAIN, 0);
    }

    /**
     * @param marginMillis how long a call waits after the event; a composited watcher gathers the
     *                     events of that time into one call
     */
    public void addWatcherWithMode(IMHWatcher watcher, MHThreadModeEnum mode, long marginMillis) {
        if (watcher == null) {
            MxLog.warn("null watcher");
            return;
        }
        // Only subclasses of MHSimpleWatcher or MHWatcherComposited can be added. Any other
        // IMHWatcher throws ClassCastException here.
        MHWatcherBase base = (MHWatcherBase) watcher;
        // A watcher already added here keeps its first mode and delay.
        for (Registration r : registrations) {
            if (r.watcher == base) {
                return;
            }
        }
        registrations.add(new Registration(base, mode, marginMillis));
        // The watcher records this info so that removeAll can find it later.
        base.attached(this);
    }

    public void removeWatcher(IMHWatcher watcher) {
        // Removing while iterating is allowed because the iterator walks a snapshot.
        for (Registration r : registrations) {
            if (r.watcher == watcher) {
                registrations.remove(r);
            }
        }
        // The watcher stops listing this info even when it was never registered here.
        if (watcher instanceof MHWatcherBase) {
            ((MHWatcherBase) watcher).detached(this);
        }
    }

    /**
     * Passes this object's events on to the parent, for example a contact's to its group.
     */
    public void addParent(MHWatchedInfo parent) {
        // Adding self, or null, is ignored. Adding the same parent twice keeps one entry.
        if (parent == null || parent == this) {
            return;
        }
        parents.addIfAbsent(parent);
    }

    public void removeParent(MHWatchedInfo parent) {
        parents.remove(parent);
    }

    /**
     * Tells the event, with this info's object as the subject.
     */
    public void notifyEvent(@NonNull WatchEvent event) {
        // Every watcher up the chain receives this owner as the subject, not its own object.
        dispatch(owner, event, new HashSet<MHWatchedInfo>());
    }

    /**
     * Order: this info's watchers first, then each parent depth-first, in the order the parents
     * were added.
     */
    private void dispatch(IMHWatchable subject, WatchEvent event, Set<MHWatchedInfo> visited) {
        // An info reached twice through two paths tells its watchers once.
        if (!visited.add(this)) {
            return;
        }
        // Watchers whose subject type does not match are skipped here, but their parents are still
        // reached.
        for (Registration r : registrations) {
            if (r.watcher.accepts(subject)) {
                r.watcher.deliver(subject, event, r.mode, r.marginMillis);
            }
        }
        // Parent cycles end here too, because the visited set stops the second visit.
        for (MHWatchedInfo parent : parents) {
            parent.dispatch(subject, event, visited);
        }
    }

    @Override
    public String toString() {
        return "MHWatchedInfo(" + owner.getClass().getSimpleName() + ", watchers=" + registrations.size()
                + ", parents=" + parents.size() + ")";
    }
}
