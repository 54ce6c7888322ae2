package com.telvilix.mhsdk.watch;

/**
 * One change of a watchable object, told to the watchers of that object and of every object it is
 * attached to (see MHWatchedInfo.addParent).
 */
public class WatchEvent {
    /**
     * An event that says only "something changed", for objects that have no typed events.
     */
    public static final WatchEvent ANONYMOUS = new WatchEvent("ANONYMOUS");

    /**
     * The event's name: the name of the changed field or collection for field and collection
     * events.
     */
    public final String name;

    /**
     * ANONYMOUS is one shared instance, so it can be recognised with ==.
     */
    public WatchEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // For a field event, this prints the subclass name and the field name, as in
        // WatchEventFieldInt(count).
        return getClass().getSimpleName() + "(" + name + ")";
    }
}
