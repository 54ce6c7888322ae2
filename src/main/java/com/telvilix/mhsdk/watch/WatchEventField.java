package com.telvilix.mhsdk.watch;

/**
 * A field changed from oldValue to newValue. The name is the field's name, which is also the key of
 * the event class in the MHWatch4* field maps.
 */
public class WatchEventField<T> extends WatchEvent {
    public final T oldValue;
    public final T newValue;

    public WatchEventField(String fieldName, T oldValue, T newValue) {
        super(fieldName);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public String toString() {
        // A String field "title" changed from a to b prints as WatchEventFieldString(title): a ->
        // b.
        return super.toString() + ": " + oldValue + " -> " + newValue;
    }
}
