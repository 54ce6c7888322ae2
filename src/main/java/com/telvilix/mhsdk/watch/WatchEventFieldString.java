package com.telvilix.mhsdk.watch;

/**
 * A field of type String changed.
 */
public class WatchEventFieldString extends WatchEventField<String> {
    /**
     * Either value may be null, for a field set from or to null.
     */
    public WatchEventFieldString(String fieldName, String oldValue, String newValue) {
        super(fieldName, oldValue, newValue);
    }
}
