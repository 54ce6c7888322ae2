package com.telvilix.mhsdk.watch;

/**
 * An object whose changes can be watched. Its MHWatchedInfo holds its watchers and the objects its
 * events are passed on to.
 */
public interface IMHWatchable {
    /**
     * MHWatchableObject makes its info with the object and never replaces it.
     */
    MHWatchedInfo getWatchInfo();

    /**
     * Only this object's own info drops the watcher.
     */
    void removeWatcher(IMHWatcher watcher);
}
