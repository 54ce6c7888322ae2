package com.telvilix.mhsdk.group;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventFieldInt;

/**
 * Watcher API of real-name group applications. Watchers can be registered on an application or on
 * anything that holds applications (a group, the group service); events of an application reach
 * the watchers of its group through the watch parent link, and a watcher is only called for
 * application subjects (see MHWatcherBase.accepts).
 */
public class MHWatch4RealnameGroupApplication {

    /**
     * Marker of the events in this file, so fireEvent accepts only them.
     */
    interface IUnifiedEvent {
    }

    /**
     * Registration entry points shared by applications, groups and the group service.
     */
    public interface RealnameGroupApplicationWatchable extends IMHWatchable {

        void addRealnameGroupApplicationWatcher(RealnameGroupApplicationWatcher watcher);

        void addRealnameGroupApplicationCombinedWatcher(RealnameGroupApplicationWatcherCombined watcher);
    }

    /**
     * Hands the events an application fires to onApplicationEvent. Registered on a group (or the
     * group service), it sees the events of the group's applications, which have the group as
     * watch parent.
     */
    public static abstract class RealnameGroupApplicationWatcher extends MHSimpleWatcher {

        @Override
        public void onEvent(@NonNull IMHWatchable watchable, @NonNull WatchEvent event) {
            // There is no type check before this cast. It holds only because accepts limits calls
            // to application subjects.
            onApplicationEvent((RealnameGroupApplication) watchable, event);
        }

        /**
         * Returns whether the watcher handled the event; the simple watcher handles none.
         */
        public abstract boolean onApplicationEvent(@NonNull RealnameGroupApplication application, @NonNull WatchEvent event);
    }

    public static class SimpleRealnameGroupApplicationWatcher extends RealnameGroupApplicationWatcher {
        @Override
        public boolean onApplicationEvent(@NonNull RealnameGroupApplication application, @NonNull WatchEvent event) {
            // Returning false reports the event as unhandled.
            return false;
        }
    }

    /**
     * A composite watcher typed to application subjects.
     */
    public static abstract class RealnameGroupApplicationWatcherCombined extends MHWatcherComposited<RealnameGroupApplication> {
    }

    /**
     * The application's status went from pending to approved (or was loaded as rejected).
     */
    public static class STATUS extends WatchEventFieldInt implements IUnifiedEvent {
        @Keep
        public STATUS(int oldValue, int newValue) {
            // oldValue and newValue are STATUS_* values of RealnameGroupApplication, and "status"
            // names the field that changed.
            super("status", oldValue, newValue);
        }
    }

    static class WatchableRealnameGroupApplication extends MHWatchableObject implements RealnameGroupApplicationWatchable {

        @Override
        public void addRealnameGroupApplicationWatcher(RealnameGroupApplicationWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addRealnameGroupApplicationCombinedWatcher(RealnameGroupApplicationWatcherCombined watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        /**
         * The bound lets only events of this file, currently just STATUS, be fired.
         */
        protected <T extends WatchEvent & IUnifiedEvent> void fireEvent(@NonNull T event) {
            getWatchInfo().notifyEvent(event);
        }
    }
}
