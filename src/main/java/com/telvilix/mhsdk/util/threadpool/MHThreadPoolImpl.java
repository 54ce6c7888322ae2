/*
 * Runs named background tasks on a pooled executor and delayed tasks on a scheduled executor, both
 * obtained from MHExecutorServiceFactory. Each pooled runnable is wrapped in a ThreadPoolTask that
 * renames the worker thread, registers itself in a static RunningTaskSet while it runs and warns
 * when it ran for over two seconds. When the pool rejects work, the pool size, the queue size and
 * each still-running task with its elapsed time and submission stack are logged, and the exception
 * does not reach the caller.
 */
package com.telvilix.mhsdk.util.threadpool;

import android.os.SystemClock;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class MHThreadPoolImpl implements MHThreadPool{

    /**
     * Later cast to ThreadPoolExecutor in logPoolStatus, so the factory must return that type for
     * this pool.
     */
    private ExecutorService executor = MHExecutorServiceFactory.getInstance().createExecutor(MHExecutorServiceFactory.PoolType.MHThreadPool, 0);


    private ScheduledExecutorService scheduledExecutor = (ScheduledExecutorService)MHExecutorServiceFactory.getInstance().createExecutor(MHExecutorServiceFactory.PoolType.Scheduled, 5);

    private void logPoolStatus() {
        MxLog.info("pool size:", ((ThreadPoolExecutor) executor).getPoolSize());
        MxLog.info("queue size:" + ((ThreadPoolExecutor) executor).getQueue().size());
    }

    /**
     * A rejected runnable is not run and the caller gets no exception; only the log shows it.
     */
    @Override
    public void execute(Runnable runnable, String name) {
        try {
            executor.execute(new ThreadPoolTask(name, runnable));
        } catch (RejectedExecutionException e) {
            MxLog.info(null,e);
            logPoolStatus();
            runningTasks.logUnfinishedTasks();
        }
    }

    @Override
    public void schedule(Runnable runnable, long delay, TimeUnit unit) {
        scheduledExecutor.schedule(runnable, delay, unit);
    }

    /**
     * Every add or remove sets dirty and a dump clears it, so back-to-back rejections with no task
     * starting or ending in between print the list only once.
     */
    private static class RunningTaskSet {
        private final HashSet<ThreadPoolTask> tasks = new HashSet<>();
        private boolean dirty = false;

        private synchronized void addTask(ThreadPoolTask task) {
            this.tasks.add(task);
            // startTime is set when the task begins running on a worker, so elapsed times leave
            // out time spent waiting in the queue.
            task.startTime = SystemClock.elapsedRealtime();
            dirty = true;
        }

        private synchronized void removeTask(ThreadPoolTask task) {
            this.tasks.remove(task);
            dirty = true;
        }

        private synchronized void logUnfinishedTasks() {
            if (!dirty) {
                return;
            }
            dirty = false;

            long now = SystemClock.elapsedRealtime();
            for (ThreadPoolTask task : tasks) {
                long elapsed = now - task.startTime;
                String creationStack = task.creationStack == null ? "unknown" : task.creationStack;
                MxLog.info(task.name + ": elapsed=" + elapsed + "\n" + creationStack);
            }
        }
    }

    /**
     * Static, so one set is shared by every pool instance.
     */
    private static final RunningTaskSet runningTasks = new RunningTaskSet();

    private static class ThreadPoolTask implements Runnable {

        String name;
        Runnable runnable;
        String creationStack;

        private ThreadPoolTask(String name, Runnable runnable){
            this.name = name;
            this.runnable = runnable;

            // Stack capture only happens under this condition; otherwise creationStack stays null
            // and is logged as "unknown".
            if (MHConstants.isTv() || MHAppRuntimeInfo.isConfigured()){
                // remember where the task was submitted from, skipping frames of the pool and ThreadUtil
                StackTraceElement elements[] = Thread.currentThread().getStackTrace();
                // Scanning starts four frames in and skips any frame whose class name starts with
                // this class's name, which also covers its nested classes, or with ThreadUtil's
                // name; the first other frame and index + 4 bound the range handed to
                // formatStackTrace.
                for (int index = 4; index < elements.length; ++index) {
                    String className = elements[index].getClassName();
                    if (!className.startsWith(MHThreadPoolImpl.class.getName())
                            && !className.startsWith(ThreadUtil.class.getName())) {
                        creationStack = SundryUtil.formatStackTrace(elements, index, index + 4);
                        break;
                    }
                }
            }

        }

        long startTime;

        @Override
        public void run() {
            if (!StringUtil.isEmpty(name)){
                // The thread's name is not restored afterwards, so a later task with an empty name
                // runs under the previous name.
                Thread.currentThread().setName(name);
            }
            runningTasks.addTask(this);
            runnable.run();
            runningTasks.removeTask(this);
            long now = SystemClock.elapsedRealtime();
            long elapsed = now - startTime;

            // Times are SystemClock.elapsedRealtime milliseconds, so this flags runs over two
            // seconds; for example, startTime 1000 and now 3500 give 2500 and a warning.
            if (elapsed > 2000) {
                MxLog.warn("long time task: ", name, now - startTime);
            }
        }
    }
}
