package com.telvilix.mhsdk.watch;

/**
 * A set was cleared; the event names no single item.
 */
public class WatchEventSetCleared extends WatchEventCollection {
    /**
     * No items are carried, so watchers must read the set again.
     */
    public WatchEventSetCleared(String collectionName, Cause cause) {
        super(collectionName, cause);
    }
}
