package com.telvilix.mhsdk.watch;

/**
 * Where a watcher is called.
 */
public enum MHThreadModeEnum {
    /**
     * On the thread that told the change, at once when no delay is asked for.
     */
    POSTING,
    /**
     * On the main thread; the default of watchers added without a mode.
     */
    MAIN,
}
