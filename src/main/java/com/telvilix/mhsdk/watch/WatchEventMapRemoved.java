package com.telvilix.mhsdk.watch;

/**
 * A key and its value were removed from a map.
 */
public class WatchEventMapRemoved<K, V> extends WatchEventCollection {
    /**
     * mapValue is the value that left the map with the key.
     */
    public final K item;
    public final V mapValue;

    public WatchEventMapRemoved(String collectionName, K key, V value, Cause cause) {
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
