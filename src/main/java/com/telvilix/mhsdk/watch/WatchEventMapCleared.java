package com.telvilix.mhsdk.watch;

/**
 * A map was cleared; the event names no single item.
 */
public class WatchEventMapCleared extends WatchEventCollection {
    /**
     * No items are carried, so watchers must read the map again.
     */
    public WatchEventMapCleared(String collectionName, Cause cause) {
        super(collectionName, cause);
    }
}
