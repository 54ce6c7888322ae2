/*
 * Runs registered TimerWorker tasks at fixed intervals. A single thread named TimeClock, started
 * when the singleton is first requested, wakes about once a second and asks runDueWorkers which
 * workers are due. Due workers are marked queued, then posted to a new thread, posted to the main
 * thread or run right there, according to their ThreadMode. TimerWorker.run clears the mark and
 * records its start time, so intervals run start to start and a worker never has two pending runs.
 * register and unregister share the workers lock with the tick.
 */
package com.telvilix.mhsdk.util;

import android.os.SystemClock;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * The "primary clock": Dispatches ticks to the 1hz {@link TimerWorker} callbacks.
 */
@SuppressWarnings("unused")
public class TimeClock {

    private final HashSet<TimerWorker> workers;

    private TimeClock() {
        workers = new HashSet<>();

        final Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                // The thread sleeps a full second after each pass even when a pass throws, so one
                // failing worker does not stop the loop; the loop never exits.
                while (true) {
                    try {
                        runDueWorkers();

                    } catch (Throwable t) {
                        MxLog.error(null, t);

                    } finally {
                        ThreadUtil.sleepMillis(1000);
                    }
                }
            }
        };

        final Thread startThread = new Thread(tickRunnable, "TimeClock");
        startThread.start();
    }

    public static TimeClock getInstance() {
        return SingletonInstance.instance;
    }

    private void runDueWorkers() {
        LinkedList<TimerWorker> willRun = new LinkedList<>();
        long nowTimeMillis = SystemClock.elapsedRealtime();

        synchronized (workers) {

            for (TimerWorker worker : workers) {
                // Due means strictly more than intervalMillis since lastRunAt: interval 60000 with
                // lastRunAt 45000 makes the worker due after 105000. queued skips workers whose
                // last post has not yet run.
                if ((nowTimeMillis > worker.lastRunAt + worker.intervalMillis && !worker.queued)) {
                    worker.queued = true;
                    willRun.add(worker);
                }
            }

            for (TimerWorker worker : willRun) {
                // TICK_THREAD workers run inline while the workers lock is held, so their onTick
                // delays the tick and blocks register and unregister on other threads until it
                // returns.
                if (worker.threadMode == ThreadMode.NEW_THREAD) {
                    ThreadUtil.postNewThread(worker.tag, worker);
                } else if (worker.threadMode == ThreadMode.MAIN_THREAD) {
                    ThreadUtil.postMain(worker);
                } else {
                    // Just run on the TimeClock thread.
                    worker.run();
                }
            }
        }
    }

    /**
     * Registers the given worker, unless it is already registered.
     */
    public void register(TimerWorker worker) {

        synchronized (workers) {

            boolean registered = workers.contains(worker);
            if (registered) {
                return;
            }

            MxLog.info(worker);
            // Timing resets only on first registration; a worker unregistered and then registered
            // again starts a fresh delay.
            worker.resetTiming();
            workers.add(worker);
        }
    }

    public void unregister(TimerWorker worker) {

        synchronized (workers) {
            MxLog.info(worker);
            workers.remove(worker);
        }
    }

    public enum ThreadMode {
        MAIN_THREAD, TICK_THREAD, NEW_THREAD
    }

    public abstract static class TimerWorker implements Runnable {

        private final String tag;
        private final ThreadMode threadMode;
        private long registeredAt;
        private long delayMillis;
        private long intervalMillis;
        private boolean queued;
        private long lastRunAt;

        /**
         * @param delaySeconds       How long after registration should this worker run? (first execution)
         * @param intervalSeconds    How long must pass between one run-start and the next?
         */
        public TimerWorker(String tag, ThreadMode threadMode, int delaySeconds, int intervalSeconds) {
            this.tag = tag;
            this.threadMode = threadMode;
            // Seconds are multiplied in int before widening, so values up to 2147483 seconds fit.
            this.delayMillis = delaySeconds * 1000;
            this.intervalMillis = intervalSeconds * 1000;
        }

        // Constructor for a worker that runs every intervalSeconds.
        public TimerWorker(String tag, ThreadMode threadMode, int intervalSeconds) {
            this(tag, threadMode, intervalSeconds, intervalSeconds);
        }

        @Override
        public String toString() {
            return String.format("[TimerWorker@%s:%s-%s/%s]"
                    , Integer.toHexString(hashCode())
                    , tag
                    , delayMillis, intervalMillis);
        }

        private void resetTiming() {
            registeredAt = SystemClock.elapsedRealtime();
            // Backdates lastRunAt so the first run falls due after delayMillis. Registering at
            // 100000 with delay 5000 and interval 60000 gives lastRunAt 45000, and 45000 + 60000 =
            // 105000.
            lastRunAt = registeredAt + delayMillis - intervalMillis;
        }

        @Override
        public final void run() {

            // The start time, not the end, is stored, so a slow onTick does not push later runs
            // back.
            queued = false;
            lastRunAt = SystemClock.elapsedRealtime();
            onTick();
        }

        public abstract void onTick();
    }

    @SuppressWarnings("Convert2Diamond")
    private static class SingletonInstance {
        /**
         * Holder class: the TimeClock, and with it the tick thread, is created only on the first
         * getInstance call.
         */
        private static final TimeClock instance = new TimeClock();
    }
}
