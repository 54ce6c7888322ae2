package com.telvilix.mhsdk.watch;

/**
 * A field of type long changed.
 */
public class WatchEventFieldLong extends WatchEventField<Long> {
    /**
     * Boxed from primitives, so neither value is ever null.
     */
    public WatchEventFieldLong(String fieldName, long oldValue, long newValue) {
        super(fieldName, oldValue, newValue);
    }
}
