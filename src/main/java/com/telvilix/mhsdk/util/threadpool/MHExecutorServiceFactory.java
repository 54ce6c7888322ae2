package com.telvilix.mhsdk.util.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the executors behind MHThreadPool.
 */
class MHExecutorServiceFactory {
    /** upper bound of the pool's threads; a task beyond it is rejected */
    private static final int MAX_POOL_THREADS = 128;
    /** idle pool threads end after this */
    private static final long KEEP_ALIVE_SECONDS = 60;

    enum PoolType {
        /** a ThreadPoolExecutor that starts a thread for each task no idle thread takes */
        MHThreadPool,
        /** a ScheduledThreadPoolExecutor for delayed tasks */
        Scheduled,
    }

    private static final MHExecutorServiceFactory instance = new MHExecutorServiceFactory();

    static MHExecutorServiceFactory getInstance() {
        return instance;
    }

    /**
     * @param coreThreads threads kept even when idle
     */
    ExecutorService createExecutor(PoolType type, int coreThreads) {
        // Each executor gets its own factory, so thread numbers start at 1 for each one.
        ThreadFactory threadFactory = new NamedThreadFactory(type.name());
        switch (type) {
            case Scheduled:
                // Its pool stays at coreThreads and its queue is unbounded, so delayed tasks wait
                // rather than being rejected.
                return new ScheduledThreadPoolExecutor(coreThreads, threadFactory);
            case MHThreadPool:
            default:
                // A SynchronousQueue holds no tasks: a task goes to an idle thread or to a new
                // one, and with 128 threads busy it is rejected.
                return new ThreadPoolExecutor(coreThreads, MAX_POOL_THREADS, KEEP_ALIVE_SECONDS,
                        TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), threadFactory);
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Named by pool type and a count from 1, e.g. MHThreadPool-1.
            return new Thread(r, prefix + "-" + count.incrementAndGet());
        }
    }
}
