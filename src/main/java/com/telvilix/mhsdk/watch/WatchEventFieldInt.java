package com.telvilix.mhsdk.watch;

/**
 * A field of type int changed.
 */
public class WatchEventFieldInt extends WatchEventField<Integer> {
    /**
     * Boxed from primitives, so neither value is ever null.
     */
    public WatchEventFieldInt(String fieldName, int oldValue, int newValue) {
        super(fieldName, oldValue, newValue);
    }
}
