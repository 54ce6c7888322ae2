package com.telvilix.mhsdk.watch;

/**
 * An item was added to a set.
 */
public class WatchEventSetAdded<T> extends WatchEventCollection {
    /**
     * The item that was added to the set.
     */
    public final T item;

    public WatchEventSetAdded(String collectionName, T item, Cause cause) {
        super(collectionName, cause);
        this.item = item;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + item;
    }
}
