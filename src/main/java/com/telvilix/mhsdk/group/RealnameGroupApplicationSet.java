package com.telvilix.mhsdk.group;

import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The real-name applications of one group, keyed by application id. Adding an application whose
 * id is already held replaces nothing, so reloading stored applications does not duplicate them.
 */
class RealnameGroupApplicationSet {

    /**
     * The map keeps insertion order, but getAll returns a HashSet, so callers do not get that
     * order.
     */
    private final LinkedHashMap<Integer, RealnameGroupApplication> applications = new LinkedHashMap<>();

    synchronized boolean add(RealnameGroupApplication application) {
        if (application == null || applications.containsKey(application.getId())) return false;
        applications.put(application.getId(), application);
        return true;
    }

    @Nullable
    synchronized RealnameGroupApplication get(int id) {
        return applications.get(id);
    }

    /**
     * This is a copy made under the lock, so callers can iterate it while others add.
     */
    synchronized Set<RealnameGroupApplication> getAll() {
        return new HashSet<>(applications.values());
    }
}
