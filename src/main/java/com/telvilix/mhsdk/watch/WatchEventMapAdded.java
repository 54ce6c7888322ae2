package com.telvilix.mhsdk.watch;

/**
 * A key and its value were added to a map.
 */
public class WatchEventMapAdded<K, V> extends WatchEventCollection {
    /**
     * item holds the key. mapValue holds the value added with it.
     */
    public final K item;
    public final V mapValue;

    public WatchEventMapAdded(String collectionName, K key, V value, Cause cause) {
        super(collectionName, cause);
        this.item = key;
        this.mapValue = value;
    }

    @Override
    public String toString() {
        // Prints as the collection name followed by key=value.
        return super.toString() + ": " + item + "=" + mapValue;
    }
}
