package com.telvilix.mhsdk.watch;

/**
 * A field of type boolean changed.
 */
public class WatchEventFieldBoolean extends WatchEventField<Boolean> {
    /**
     * Boxed from primitives, so neither value is ever null.
     */
    public WatchEventFieldBoolean(String fieldName, boolean oldValue, boolean newValue) {
        super(fieldName, oldValue, newValue);
    }
}
