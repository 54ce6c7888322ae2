package com.telvilix.mhsdk.contact;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventSetAdded;
import com.telvilix.mhsdk.watch.WatchEventSetRemoved;

/**
 * Watch support of MHFriendManager: friends joining and leaving the friend set, friendship
 * requests coming and going. The friends pass their own events on to the manager, so a contact
 * watcher added to the manager sees the changes of every friend.
 */
public class MHWatch4FriendManager {

    /**
     * Marker for this file's events. notifyWatchers accepts only events that implement it.
     */
    interface IUnifiedEvent {
    }

    public abstract static class FriendManagerWatcher extends MHSimpleWatcher<MHFriendManager> {
        @Override
        public void onEvent(@NonNull MHFriendManager manager, @NonNull WatchEvent event) {
            dispatch(manager, event);
        }

        /**
         * Any other event, including the contact events the friends pass on, gets no callback
         * here.
         */
        public final void dispatch(@NonNull MHFriendManager manager, @NonNull WatchEvent event) {
            if (event instanceof FriendSet.Added)
                onFriendAdded(manager, (FriendSet.Added) event);
            else if (event instanceof FriendSet.Removed)
                onFriendRemoved(manager, (FriendSet.Removed) event);
            else if (event instanceof FriendshipRequests.Added)
                onFriendshipRequestAdded(manager, (FriendshipRequests.Added) event);
            else if (event instanceof FriendshipRequests.Removed)
                onFriendshipRequestRemoved(manager, (FriendshipRequests.Removed) event);
        }

        public abstract void onFriendAdded(MHFriendManager manager, FriendSet.Added added);

        public abstract void onFriendRemoved(MHFriendManager manager, FriendSet.Removed removed);

        public abstract void onFriendshipRequestAdded(MHFriendManager manager, FriendshipRequests.Added added);

        public abstract void onFriendshipRequestRemoved(MHFriendManager manager, FriendshipRequests.Removed removed);
    }

    public static class SimpleFriendManagerWatcher extends FriendManagerWatcher {
        @Override
        public void onFriendAdded(MHFriendManager manager, FriendSet.Added added) {
        }

        @Override
        public void onFriendRemoved(MHFriendManager manager, FriendSet.Removed removed) {
        }

        @Override
        public void onFriendshipRequestAdded(MHFriendManager manager, FriendshipRequests.Added added) {
        }

        @Override
        public void onFriendshipRequestRemoved(MHFriendManager manager, FriendshipRequests.Removed removed) {
        }
    }

    public static class WatchableFriendManager extends MHWatchableObject {

        protected <T extends WatchEvent & IUnifiedEvent> void notifyWatchers(@NonNull T event) {
            getWatchInfo().notifyEvent(event);
        }

        /**
         * The overload is chosen by the static type of the argument. Both overloads register in
         * the same watch info.
         */
        public void addWatcher(FriendManagerWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        /**
         * Watches every friend.
         */
        public void addWatcher(MHWatch4Contact.ContactWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }
    }

    public static class FriendSet {
        public static class Added extends WatchEventSetAdded<MHContact> implements IUnifiedEvent {
            /**
             * Package-private constructors: only this package creates the events, while watchers
             * outside it can read them.
             */
            @Keep
            Added(MHContact friend) {
                // "friends" and "requests" name the two sets. Neither set's events carry a cause.
                super("friends", friend, null);
            }
        }

        public static class Removed extends WatchEventSetRemoved<MHContact> implements IUnifiedEvent {
            @Keep
            Removed(MHContact friend) {
                super("friends", friend, null);
            }
        }
    }

    public static class FriendshipRequests {
        public static class Added extends WatchEventSetAdded<MHFriendshipRequest> implements IUnifiedEvent {
            @Keep
            Added(MHFriendshipRequest request) {
                super("requests", request, null);
            }
        }

        public static class Removed extends WatchEventSetRemoved<MHFriendshipRequest> implements IUnifiedEvent {
            @Keep
            Removed(MHFriendshipRequest request) {
                super("requests", request, null);
            }
        }
    }
}
