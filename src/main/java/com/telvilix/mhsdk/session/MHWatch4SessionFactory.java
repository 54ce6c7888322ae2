package com.telvilix.mhsdk.session;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventSetAdded;
import com.telvilix.mhsdk.watch.WatchEventSetCleared;
import com.telvilix.mhsdk.watch.WatchEventSetRemoved;

/**
 * Watch support of MHSessionFactory: sessions joining and leaving its cache. Every cached
 * session passes its events (and those of its chat logs) on to the factory.
 */
public class MHWatch4SessionFactory {

    /**
     * Marker that limits notifyWatchers to the cache events in CachedSessions.
     */
    interface IUnifiedEvent {
    }

    /**
     * One overload takes a typed watcher, the other a composite watcher; both register with the
     * same watch info.
     */
    public interface MHISessionFactoryWatchable extends IMHWatchable {
        void addWatcher(SessionFactoryWatcher watcher);

        void addWatcher(SessionFactoryWatcherCombined watcher);
    }

    public abstract static class SessionFactoryWatcher extends MHSimpleWatcher<MHISessionFactory> {
        @Override
        public void onEvent(@NonNull MHISessionFactory factory, @NonNull WatchEvent event) {
            dispatch(factory, event);
        }

        /**
         * Only the three cache events have callbacks. Any other event reaching the factory, such
         * as one passed on from a session, gets no callback from this dispatch.
         */
        public final void dispatch(@NonNull MHISessionFactory factory, @NonNull WatchEvent event) {
            if (event instanceof CachedSessions.Added)
                onSessionAdded(factory, (CachedSessions.Added) event);
            else if (event instanceof CachedSessions.Removed)
                onSessionRemoved(factory, (CachedSessions.Removed) event);
            else if (event instanceof CachedSessions.Cleared)
                onSessionsCleared(factory, (CachedSessions.Cleared) event);
        }

        public abstract void onSessionAdded(MHISessionFactory factory, CachedSessions.Added event);

        public abstract void onSessionRemoved(MHISessionFactory factory, CachedSessions.Removed event);

        public abstract void onSessionsCleared(MHISessionFactory factory, CachedSessions.Cleared event);
    }

    /**
     * Every callback is empty; subclasses override only what they need.
     */
    public static class SimpleSessionFactoryWatcher extends SessionFactoryWatcher {
        @Override
        public void onSessionAdded(MHISessionFactory factory, CachedSessions.Added event) {
        }

        @Override
        public void onSessionRemoved(MHISessionFactory factory, CachedSessions.Removed event) {
        }

        @Override
        public void onSessionsCleared(MHISessionFactory factory, CachedSessions.Cleared event) {
        }
    }

    /**
     * A composite watcher of the factory, called with its changes gathered.
     */
    public abstract static class SessionFactoryWatcherCombined extends MHWatcherComposited<MHISessionFactory> {
    }

    static class WatchableSessionFactory extends MHWatchableObject implements MHISessionFactory, MHISessionFactoryWatchable {

        @Override
        public void addWatcher(SessionFactoryWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addWatcher(SessionFactoryWatcherCombined watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        protected <T extends WatchEvent & IUnifiedEvent> void notifyWatchers(@NonNull T event) {
            getWatchInfo().notifyEvent(event);
        }
    }

    public static class CachedSessions {
        /**
         * The constructors are package-private, so only this package creates these events, though
         * watchers elsewhere receive them.
         */
        public static class Added extends WatchEventSetAdded<MHISession> implements IUnifiedEvent {
            @Keep
            Added(MHISession session) {
                // Added, Removed and Cleared all name the set "allCachedSessions".
                super("allCachedSessions", session, null);
            }
        }

        public static class Removed extends WatchEventSetRemoved<MHISession> implements IUnifiedEvent {
            @Keep
            Removed(MHISession session) {
                super("allCachedSessions", session, null);
            }
        }

        public static class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
            @Keep
            Cleared() {
                super("allCachedSessions", null);
            }
        }
    }
}
