package com.telvilix.mhsdk.watch;

/**
 * The value of a key already in a map changed from oldValue to newValue.
 */
public class WatchEventMapUpdated<K, V> extends WatchEventCollection {
    /**
     * item is the key that stayed in the map. Only its value changed.
     */
    public final K item;
    public final V oldValue;
    public final V newValue;

    public WatchEventMapUpdated(String collectionName, K key, V oldValue, V newValue, Cause cause) {
        super(collectionName, cause);
        this.item = key;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public String toString() {
        // A key k going from 1 to 2 prints as the collection name followed by k=1 -> 2.
        return super.toString() + ": " + item + "=" + oldValue + " -> " + newValue;
    }
}
