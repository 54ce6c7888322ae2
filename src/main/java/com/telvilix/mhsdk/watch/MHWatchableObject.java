package com.telvilix.mhsdk.watch;

/**
 * Base of the watchable objects: holds their MHWatchedInfo.
 */
public class MHWatchableObject implements IMHWatchable {
    /**
     * Made once with the object, so its watchers and parents last as long as the object.
     */
    private final MHWatchedInfo watchInfo = new MHWatchedInfo(this);

    @Override
    public MHWatchedInfo getWatchInfo() {
        return watchInfo;
    }

    @Override
    public void removeWatcher(IMHWatcher watcher) {
        // This removes the watcher from this object's own info only, not from its parents.
        watchInfo.removeWatcher(watcher);
    }
}
