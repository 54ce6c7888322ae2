package com.telvilix.mhsdk.watch;

/**
 * A set or map changed. The name is the collection's field name.
 */
public class WatchEventCollection extends WatchEvent {
    /**
     * Why the collection changed; null for an ordinary change.
     */
    public enum Cause {
        /**
         * Filled from the database: the items already are stored.
         */
        LOAD,
    }

    public final Cause cause;

    /**
     * Every set and map event passes its cause through here, so LOAD reaches watchers of each
     * kind.
     */
    public WatchEventCollection(String collectionName, Cause cause) {
        super(collectionName);
        this.cause = cause;
    }
}
