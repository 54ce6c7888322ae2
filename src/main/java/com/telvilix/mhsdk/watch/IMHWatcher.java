package com.telvilix.mhsdk.watch;

/**
 * A watcher: an MHSimpleWatcher (each event on its own) or an MHWatcherComposited (the events of
 * one subject gathered into one MHChangedInfo).
 */
public interface IMHWatcher {
    /**
     * Removes this watcher from every object it watches.
     */
    void removeAll();
}
