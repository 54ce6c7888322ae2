package com.telvilix.mhsdk.watch;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The events one subject told while a composited watcher gathered them, oldest first.
 */
public class MHChangedInfo {
    private final List<WatchEvent> events;

    MHChangedInfo(@NonNull List<WatchEvent> events) {
        // The list is copied and made read-only, so later changes to the source list leave it
        // unchanged.
        this.events = Collections.unmodifiableList(new ArrayList<>(events));
    }

    /**
     * A composited flush never builds one that is empty.
     */
    @NonNull
    public List<WatchEvent> getEvents() {
        return events;
    }

    @Override
    public String toString() {
        return "MHChangedInfo" + events;
    }
}
