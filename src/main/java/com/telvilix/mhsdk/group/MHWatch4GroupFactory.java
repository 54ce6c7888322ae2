package com.telvilix.mhsdk.group;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventCollection;
import com.telvilix.mhsdk.watch.WatchEventSetAdded;
import com.telvilix.mhsdk.watch.WatchEventSetCleared;
import com.telvilix.mhsdk.watch.WatchEventSetRemoved;

/**
 * Watcher API of the group factory. Every cached group has the factory as watch parent, so group
 * watchers registered on the factory see the changes of all cached groups, and factory watchers
 * see the cache itself grow, shrink and clear.
 */
public class MHWatch4GroupFactory {

    /**
     * Marker of the events in this file, so notifyWatchers accepts only them.
     */
    interface IUnifiedEvent {
    }

    /**
     * This is the only watchable here that takes a thread mode and initial delay for factory
     * watchers.
     */
    public interface MHIGroupFactoryWatchable extends IMHWatchable {

        void addWatcher(GroupFactoryWatcher watcher, MHThreadModeEnum threadMode, long initialDelayInMs);

        void addWatcher(MHWatch4Group.GroupWatcher watcher, MHThreadModeEnum threadMode, long initialDelayInMs);
    }

    /**
     * Turns the cache events into typed callbacks. onChanged sees every event first; returning
     * true there ends the dispatch.
     */
    public static abstract class GroupFactoryWatcher extends MHSimpleWatcher {

        @Override
        public void onEvent(@NonNull IMHWatchable watchable, @NonNull WatchEvent event) {
            // Only events whose source is a factory are dispatched. Any other source ends the call
            // with no callback.
            if (!(watchable instanceof MHIGroupFactory)) {
                return;
            }
            MHIGroupFactory factory = (MHIGroupFactory) watchable;
            // Returning true from onChanged suppresses the typed callback below for this event.
            if (onChanged(factory, event)) {
                return;
            }
            // Events of other kinds get no typed callback; only onChanged sees them.
            if (event instanceof CachedGroups.Added) {
                onGroupAdded(factory, (CachedGroups.Added) event);
            } else if (event instanceof CachedGroups.Removed) {
                onGroupRemoved(factory, (CachedGroups.Removed) event);
            } else if (event instanceof CachedGroups.Cleared) {
                onGroupsCleared(factory, (CachedGroups.Cleared) event);
            }
        }

        public boolean onChanged(@NonNull MHIGroupFactory factory, @NonNull WatchEvent event) {
            return false;
        }

        public abstract void onGroupAdded(@NonNull MHIGroupFactory factory, @NonNull CachedGroups.Added event);

        public abstract void onGroupRemoved(@NonNull MHIGroupFactory factory, @NonNull CachedGroups.Removed event);

        public abstract void onGroupsCleared(@NonNull MHIGroupFactory factory, @NonNull CachedGroups.Cleared event);
    }

    /**
     * The empty bodies let a subclass override only the callbacks it needs.
     */
    public static class SimpleGroupFactoryWatcher extends GroupFactoryWatcher {
        @Override
        public void onGroupAdded(@NonNull MHIGroupFactory factory, @NonNull CachedGroups.Added event) {
        }

        @Override
        public void onGroupRemoved(@NonNull MHIGroupFactory factory, @NonNull CachedGroups.Removed event) {
        }

        @Override
        public void onGroupsCleared(@NonNull MHIGroupFactory factory, @NonNull CachedGroups.Cleared event) {
        }
    }

    /**
     * Events of the factory's "allCachedGroups" set.
     */
    public static class CachedGroups {
        public static class Added extends WatchEventSetAdded<MHIGroup> implements IUnifiedEvent {
            @Keep
            public Added(MHIGroup group) {
                // All three event kinds name the same set, "allCachedGroups", so watchers can
                // match them. Passing null means no cause is given.
                super("allCachedGroups", group, null);
            }

            @Keep
            public Added(MHIGroup group, WatchEventCollection.Cause cause) {
                super("allCachedGroups", group, cause);
            }
        }

        public static class Removed extends WatchEventSetRemoved<MHIGroup> implements IUnifiedEvent {
            @Keep
            public Removed(MHIGroup group) {
                super("allCachedGroups", group, null);
            }

            @Keep
            public Removed(MHIGroup group, WatchEventCollection.Cause cause) {
                super("allCachedGroups", group, cause);
            }
        }

        public static class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
            @Keep
            public Cleared() {
                super("allCachedGroups", null);
            }

            @Keep
            public Cleared(WatchEventCollection.Cause cause) {
                super("allCachedGroups", cause);
            }
        }
    }

    static class WatchableGroupFactory extends MHWatchableObject implements MHIGroupFactory {

        @Override
        public void addWatcher(GroupFactoryWatcher watcher, MHThreadModeEnum threadMode, long initialDelayInMs) {
            getWatchInfo().addWatcherWithMode(watcher, threadMode, initialDelayInMs);
        }

        @Override
        public void addWatcher(MHWatch4Group.GroupWatcher watcher, MHThreadModeEnum threadMode, long initialDelayInMs) {
            getWatchInfo().addWatcherWithMode(watcher, threadMode, initialDelayInMs);
        }

        /**
         * Registers a group watcher that runs on the posting thread, so the factory's own
         * bookkeeping is done before other watchers run.
         */
        void watch4Group(MHWatch4Group.GroupWatcher watcher) {
            // POSTING with no delay runs this watcher synchronously inside notifyEvent.
            addWatcher(watcher, MHThreadModeEnum.POSTING, 0L);
        }

        /**
         * The bound lets only events of this file, which implement IUnifiedEvent, compile here.
         */
        protected <T extends WatchEvent & IUnifiedEvent> void notifyWatchers(@NonNull T event) {
            getWatchInfo().notifyEvent(event);
        }
    }
}
