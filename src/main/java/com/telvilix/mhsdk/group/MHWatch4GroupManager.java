package com.telvilix.mhsdk.group;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventSetAdded;
import com.telvilix.mhsdk.watch.WatchEventSetCleared;
import com.telvilix.mhsdk.watch.WatchEventSetRemoved;

/**
 * Watcher API of GroupManager's derived sets: favourite, real-name and saved groups.
 */
public class MHWatch4GroupManager {

    /**
     * Marker of the events in this file, so fireEvent accepts only them.
     */
    interface IUnifiedEvent {
    }

    /**
     * Takes no thread mode, so the watcher is registered with the watch info's default mode.
     */
    public interface MHIGroupManagerWatchable extends IMHWatchable {
        void addWatcher(GroupManagerWatcher watcher);
    }

    /**
     * Dispatches the real-name set's events; the other sets' events pass by.
     */
    public static abstract class GroupManagerWatcher extends MHSimpleWatcher {

        @Override
        public void onEvent(@NonNull IMHWatchable watchable, @NonNull WatchEvent event) {
            // Only events whose source is a group manager are dispatched.
            if (!(watchable instanceof MHIGroupManager)) {
                return;
            }
            MHIGroupManager manager = (MHIGroupManager) watchable;
            // Favourite and saved set events match no branch and pass silently. Handling them
            // needs an onEvent override.
            if (event instanceof REALNAME_GROUPS_SET.Added) {
                onRealnameGroupsAdded(manager, (REALNAME_GROUPS_SET.Added) event);
            } else if (event instanceof REALNAME_GROUPS_SET.Removed) {
                onRealnameGroupsRemoved(manager, (REALNAME_GROUPS_SET.Removed) event);
            } else if (event instanceof REALNAME_GROUPS_SET.Cleared) {
                onRealnameGroupsCleared(manager, (REALNAME_GROUPS_SET.Cleared) event);
            }
        }

        public abstract void onRealnameGroupsAdded(@NonNull MHIGroupManager manager, @NonNull REALNAME_GROUPS_SET.Added added);

        public abstract void onRealnameGroupsRemoved(@NonNull MHIGroupManager manager, @NonNull REALNAME_GROUPS_SET.Removed removed);

        public abstract void onRealnameGroupsCleared(@NonNull MHIGroupManager manager, @NonNull REALNAME_GROUPS_SET.Cleared cleared);
    }

    /**
     * The empty bodies let a subclass override only the callbacks it needs.
     */
    public static class SimpleGroupManagerWatcher extends GroupManagerWatcher {
        @Override
        public void onRealnameGroupsAdded(@NonNull MHIGroupManager manager, @NonNull REALNAME_GROUPS_SET.Added added) {
        }

        @Override
        public void onRealnameGroupsRemoved(@NonNull MHIGroupManager manager, @NonNull REALNAME_GROUPS_SET.Removed removed) {
        }

        @Override
        public void onRealnameGroupsCleared(@NonNull MHIGroupManager manager, @NonNull REALNAME_GROUPS_SET.Cleared cleared) {
        }
    }

    /**
     * Events of the "favoriteGroups" set.
     */
    public static class FAVORITE_GROUPS_SET {
        /**
         * The favourite set has Added and Removed events but no Cleared event.
         */
        public static class Added extends WatchEventSetAdded<MHIGroup> implements IUnifiedEvent {
            @Keep
            public Added(MHIGroup group) {
                // The set name string is what tells these events apart from the realname and saved
                // events.
                super("favoriteGroups", group, null);
            }
        }

        public static class Removed extends WatchEventSetRemoved<MHIGroup> implements IUnifiedEvent {
            @Keep
            public Removed(MHIGroup group) {
                super("favoriteGroups", group, null);
            }
        }
    }

    /**
     * Events of the "realnameGroups" set.
     */
    public static class REALNAME_GROUPS_SET {
        public static class Added extends WatchEventSetAdded<MHIGroup> implements IUnifiedEvent {
            @Keep
            public Added(MHIGroup group) {
                super("realnameGroups", group, null);
            }
        }

        public static class Removed extends WatchEventSetRemoved<MHIGroup> implements IUnifiedEvent {
            @Keep
            public Removed(MHIGroup group) {
                super("realnameGroups", group, null);
            }
        }

        /**
         * Only the realname set defines a Cleared event.
         */
        public static class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
            @Keep
            public Cleared() {
                super("realnameGroups", null);
            }
        }
    }

    /**
     * Events of the "savedGroups" set.
     */
    public static class SAVED_GROUPS_SET {
        /**
         * Like the favourite set, the saved set has no Cleared event.
         */
        public static class Added extends WatchEventSetAdded<MHIGroup> implements IUnifiedEvent {
            @Keep
            public Added(MHIGroup group) {
                super("savedGroups", group, null);
            }
        }

        public static class Removed extends WatchEventSetRemoved<MHIGroup> implements IUnifiedEvent {
            @Keep
            public Removed(MHIGroup group) {
                super("savedGroups", group, null);
            }
        }
    }

    static class WatchableGroupManager extends MHWatchableObject implements MHIGroupManager {

        @Override
        public void addWatcher(GroupManagerWatcher watcher) {
            // Registers with the default thread mode, with no mode or delay argument.
            getWatchInfo().addWatcher(watcher);
        }

        /**
         * The bound lets only events declared in this file, which implement IUnifiedEvent, be
         * fired.
         */
        protected <T extends WatchEvent & IUnifiedEvent> void fireEvent(@NonNull T event) {
            getWatchInfo().notifyEvent(event);
        }
    }
}
