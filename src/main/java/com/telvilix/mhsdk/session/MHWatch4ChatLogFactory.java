package com.telvilix.mhsdk.session;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventSetAdded;
import com.telvilix.mhsdk.watch.WatchEventSetCleared;
import com.telvilix.mhsdk.watch.WatchEventSetRemoved;

/**
 * Watch support of MHChatLogFactory: the events of its cache of chat logs. Every cached log
 * passes its events on to the factory.
 */
class MHWatch4ChatLogFactory {

    /**
     * Marker that limits notifyEvent to the cache events defined in this file.
     */
    interface IUnifiedEvent {
    }

    static class WatchableChatLogFactory extends MHWatchableObject {
        protected <T extends WatchEvent & IUnifiedEvent> void notifyEvent(@NonNull T event) {
            getWatchInfo().notifyEvent(event);
        }
    }

    static class CachedLogs {
        static class Added extends WatchEventSetAdded<ChatLog> implements IUnifiedEvent {
            @Keep
            Added(ChatLog log) {
                // All three events name the same set, "allCachedLogs", so watchers tell them apart
                // by event class only.
                super("allCachedLogs", log, null);
            }
        }

        static class Removed extends WatchEventSetRemoved<ChatLog> implements IUnifiedEvent {
            @Keep
            Removed(ChatLog log) {
                super("allCachedLogs", log, null);
            }
        }

        /**
         * Cleared carries no log, only the set name.
         */
        static class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
            @Keep
            Cleared() {
                super("allCachedLogs", null);
            }
        }
    }
}
