package com.telvilix.mhsdk.util.threadpool;

public class MHThreadPoolFactory {

    public static MHThreadPool create() {
        // Each call makes a new, separate pool.
        return new MHThreadPoolImpl();
    }
}
