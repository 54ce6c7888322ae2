package com.telvilix.mhsdk.watch;

/**
 * An item was removed from a set.
 */
public class WatchEventSetRemoved<T> extends WatchEventCollection {
    /**
     * The item that left the set.
     */
    public final T item;

    public WatchEventSetRemoved(String collectionName, T item, Cause cause) {
        super(collectionName, cause);
        this.item = item;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + item;
    }
}
