package com.telvilix.mhsdk.util.threadpool;

import java.util.concurrent.TimeUnit;

/**
 * The SDK's pool for work off the looper threads (ThreadMode.NEW_THREAD).
 */
public interface MHThreadPool {
    /**
     * Runs the task on a pool thread, which takes the name while it runs (when not empty).
     */
    void execute(Runnable runnable, String name);

    /**
     * Runs the task on a pool thread after the delay.
     */
    void schedule(Runnable runnable, long delay, TimeUnit unit);
}
