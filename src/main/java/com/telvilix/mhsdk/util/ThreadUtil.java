/*
 * Routes Runnables to the thread chosen by a Types.ThreadMode. Main and service modes post to
 * Handlers on the main looper, background posts to one HandlerThread, and new-thread work goes to
 * an MHThreadPool. Every public post method funnels into dispatch, which runs the task inline when
 * no delay is asked for and the caller is already on the target thread. postDelayed instead sends
 * what-0 Messages carrying the Runnable, so a pending run can be found and removed, and MyHandler
 * unpacks them. callWithTimeout blocks a caller until a posted Callable finishes, and QueueToRun
 * gives each mode one draining task that feeds items to callbacks in arrival order.
 */
package com.telvilix.mhsdk.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.telvilix.mhsdk.util.threadpool.MHThreadPool;
import com.telvilix.mhsdk.util.threadpool.MHThreadPoolFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.Contract;
import org.junit.Assert;

/**
 * "scheduler" 用于 rx 中的 rx.Scheduler 参数，其他未用 rx 的，用于说明该方法需要的线程。
 * 在这个方法内部可能会有线程切换，方法本身并不会保证参数回调会在同一个线程被回调。
 */
@SuppressWarnings("unused")
public class ThreadUtil {

    /**
     * All handlers are built in the static block below. serviceHandler shares the main looper with
     * mainHandler, so SERVICE_THREAD checks and posts target the main thread.
     */
    private final static MyHandler mainHandler;
    private final static MyHandler serviceHandler;
    private final static MyHandler backgroundHandler;
    private final static HandlerThread backgroundThread = new HandlerThread("BACKGROUND_THREAD");
    private final static HashMap<Types.ThreadMode, QueueToRun> queuesByMode;
    private static MHThreadPool threadPool;

    static {
        mainHandler = new MyHandler(Looper.getMainLooper());
        threadPool = MHThreadPoolFactory.create();
        serviceHandler = new MyHandler(Looper.getMainLooper());
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        backgroundThread.start();
        backgroundHandler = new MyHandler(backgroundThread.getLooper());
        queuesByMode = new HashMap<>();
    }

    public static boolean isMainThread() {
        return isOnThread(Types.ThreadMode.MAIN_THREAD);
    }

    public static void postMainDelayed(long delayMillis, Runnable r) {
        dispatch(Types.ThreadMode.MAIN_THREAD, delayMillis, r, null);
    }

    public static void postMain(Runnable r) {
        dispatch(Types.ThreadMode.MAIN_THREAD, -1, r, null);
    }

    public static void removeMainCallbacks(Runnable r) {
        removeCallbacks(Types.ThreadMode.MAIN_THREAD, r);
    }

    public static void postNewThread(String tag, Runnable r) {
        //NEW_THREAD 不检查是否在当前线程中执行
        dispatch(Types.ThreadMode.NEW_THREAD, -1, r, tag);
    }

    public static void postNewThreadTagged(Runnable r) {
        // The frame at index 3 is taken as the caller of this method; its method name, line and
        // file form a tag such as "load:42,Foo.java".
        StackTraceElement st = Thread.currentThread().getStackTrace()[3];
        postNewThread(String.format(Locale.getDefault(), "%s:%d,%s", st.getMethodName(), st.getLineNumber(), st.getFileName()), r);
    }

    /**
     * 如果当前在主线程中就通过线程池执行，否则就在当前线程中执行
     */
    public static void runOffMainThread(String tag, Runnable r) {
        if (r == null) {
            return;
        }
        if (isMainThread()) {
            postNewThread(tag, r);
        } else {
            r.run();
        }
    }

    /**
     * A sleep on the main thread is logged but still performed. An interrupt ends the sleep early
     * and is only printed.
     */
    public static void sleepMillis(long ms) {
        if (isMainThread()) {
            MxLog.error("sleep in main thread:", ms);
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //======================================================================================
    //Service Zone
    //======================================================================================
    public static void assertMainThread() {
        assertOnThread(Types.ThreadMode.MAIN_THREAD);
    }

    public static boolean isServiceThread() {
        return isOnThread(Types.ThreadMode.SERVICE_THREAD);
    }

    public static void assertServiceThread() {

        assertOnThread(Types.ThreadMode.SERVICE_THREAD);
    }

    public static void postServiceDelayed(long delayMillis, Runnable r) {

        dispatch(Types.ThreadMode.SERVICE_THREAD, delayMillis, r, null);
    }

    public static void removeServiceCallbacks(Runnable r) {

        removeCallbacks(Types.ThreadMode.SERVICE_THREAD, r);
    }

    public static void postService(Runnable r) {

        dispatch(Types.ThreadMode.SERVICE_THREAD, -1, r, null);
    }

    public static void postBackgroundDelayed(long delayMillis, Runnable r) {

        dispatch(Types.ThreadMode.BACKGROUND_THREAD, delayMillis, r, null);
    }

    /**
     * Throws UnsupportedOperationException for NEW_THREAD, which has no handler when create is
     * false, so thread checks work only for the Handler-backed modes.
     */
    private static boolean isOnThread(@NonNull Types.ThreadMode threadMode) {
        MyHandler h = getHandler(threadMode, false);
        if (h == null) {
            throw new UnsupportedOperationException(threadMode.toString());
        }
        return (Looper.myLooper() == h.getLooper());
    }

    private static void assertOnThread(@NonNull Types.ThreadMode threadMode) {
        Assert.assertTrue(isOnThread(threadMode));
    }

    /**
     * NEW_THREAD throws here too. For the other modes, both plain posted callbacks and what-0
     * messages queued by postDelayed for this Runnable are dropped.
     */
    private static void removeCallbacks(@NonNull Types.ThreadMode threadMode, Runnable r) {
        MyHandler h = getHandler(threadMode, false);
        if (h == null) {
            throw new UnsupportedOperationException(threadMode.toString());
        }
        h.removeCallbacks(r);
        h.removeMessages(0, r); // a delayed run of postDelayed(long, ThreadMode, Runnable)
    }

    //======================================================================================
    //End Of Service Zone
    //======================================================================================

    public static void postDelayed(long delayMillis, Types.ThreadMode threadMode, Runnable r) {

        if (r == null) {
            return;
        }

        final Message m;
        // A non-positive delay becomes dispatch with delay 0. That always posts and never runs
        // inline, because an inline run needs a negative delay.
        if (delayMillis <= 0) {
            dispatch(threadMode, 0, r, null);
        } else {
            final MyHandler h = getHandler(threadMode, true); // true for delayed!
            // If this Runnable already has a pending delayed message on this handler the call is
            // ignored, so repeated calls do not stack and the first deadline stands. With create
            // true, NEW_THREAD maps to the background handler.
            if (h.hasMessages(0, r)) {
                return;
            }

            m = new Message();
            m.what = 0;
            m.obj = r;
            h.sendMessageDelayed(m, delayMillis);
        }
    }

    /**
     * @return true if the runnable was run
     */
    private static boolean dispatch(@NonNull Types.ThreadMode threadMode, long delayMillis, Runnable r, String tag) {
        if (r == null) {
            return true;
        }

        // An inline run needs all three conditions: a negative delay, a Handler-backed mode, and a
        // caller already on that looper. postMain from the main thread therefore runs at once,
        // while postMainDelayed(0, r) posts. NEW_THREAD is excluded before isOnThread, which would
        // throw for it.
        boolean skipPost = (delayMillis < 0 && threadMode != Types.ThreadMode.NEW_THREAD && isOnThread(threadMode));
        if (skipPost) {
            r.run();
            return true;
        }

        // Only NEW_THREAD yields null here, so the pool runs it at once for a non-positive delay
        // and schedules it otherwise. Handlers may receive the negative delay, which
        // Handler.postDelayed treats as due now.
        final MyHandler h = getHandler(threadMode, false);
        if (h != null) {
            h.postDelayed(r, delayMillis);
        } else {
            if (delayMillis <= 0) {
                threadPool.execute(r, tag);
            } else {
                threadPool.schedule(r, delayMillis, TimeUnit.MILLISECONDS);
            }
        }

        return false;
    }

    @Contract
    private static MyHandler getHandler(@NonNull Types.ThreadMode threadMode, boolean create) {
        // Only postDelayed passes create true, because it needs a Handler to queue messages, so
        // delayed NEW_THREAD work runs on the background thread.
        switch (threadMode) {
            case MAIN_THREAD:
                return mainHandler;
            case SERVICE_THREAD:
                return serviceHandler;
            case NEW_THREAD:
                return create ? backgroundHandler : null;
            case BACKGROUND_THREAD:
                return backgroundHandler;
            default:
                throw new UnsupportedOperationException(threadMode.toString());
        }
    }

    private static <V> V callWithTimeout(long timeoutMillis, Types.ThreadMode threadMode, Callable<V> callable) {

        final ReentrantLock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        // The caller takes the lock before dispatching, so a posted task cannot signal before the
        // caller waits. The task blocks on lock() until await releases it, which avoids a lost
        // wakeup.
        lock.lock();

        // One-element arrays let the anonymous Runnable write its outcome back to this frame.
        final Object[] result = new Object[]{null};
        final Exception[] except = new Exception[]{null};
        final boolean[] canceled = new boolean[]{false};
        // With delay -1, a caller already on the target thread runs the callable inline here; the
        // reentrant lock allows the nested lock(), and runned is true so no wait follows.
        boolean runned = dispatch(threadMode, -1, new Runnable() {
            @Override
            public void run() {
                try {
                    lock.lock();
                    if (canceled[0]) {
                        return;
                    }

                    result[0] = callable.call();
                    condition.signal();

                } catch (Exception ex) {
                    MxLog.error(null, ex);
                    except[0] = ex;
                    condition.signal();

                } finally {
                    lock.unlock();
                }
            }
        }, null);

        try {
            // On timeout only a warning is logged, and whatever result holds is returned: null if
            // the task has not run. If await throws, canceled is set, so a later run returns
            // without calling the callable.
            final boolean satisfied = runned || condition.await(timeoutMillis, TimeUnit.MILLISECONDS);
            if (!satisfied) {
                MxLog.warn("timeout");
            }
        } catch (Exception ex) {
            MxLog.error(null, ex);

            canceled[0] = true;
            except[0] = ex;

        } finally {
            lock.unlock();
        }

        // A callable's exception, or one raised while waiting, reaches the caller wrapped in
        // RuntimeException.
        if (except[0] != null) {
            throw new RuntimeException(except[0]);
        }

        //noinspection unchecked
        return (V) result[0];
    }

    public static <V> V runAndWait(Callable<V> callable) {
        // Waits with no practical time limit for the callable to finish on the service thread,
        // which is the main looper here; from the main thread it runs inline.
        return callWithTimeout(Long.MAX_VALUE, Types.ThreadMode.SERVICE_THREAD, callable);
    }

    public static <T> void enqueue(T item, Types.ThreadMode threadMode, SundryUtil.IGenericCallback1<T> r) {
        QueueToRun q;
        // Queues are created lazily, one per mode, under the map's lock so that two threads cannot
        // create two queues for the same mode.
        synchronized (queuesByMode) {
            q = queuesByMode.get(threadMode);
            if (q == null) {
                q = new QueueToRun(threadMode);
                queuesByMode.put(threadMode, q);
            }
        }

        q.enqueue(item, r);
    }

    /**
     * Handler implementing postDelayed with Messages instead of Callbacks.
     */
    private static class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what 0, the code postDelayed uses, is handled; msg.obj must then be the
            // Runnable.
            switch (msg.what) {
                case 0:
                    Runnable r = (Runnable) msg.obj;
                    r.run();
                    break;
            }
        }
    }

    private static class QueueToRun {
        private final Types.ThreadMode mode;
        /**
         * Items are stored with their callbacks as raw Object pairs, which is why the drain calls
         * onResult unchecked.
         */
        private final LinkedBlockingQueue<Pair<Object, SundryUtil.IGenericCallback1>> queue;
        // Guarded by queue; true from dispatching a drain until that drain finds the queue empty.
        private boolean draining;

        /**
         * The drain removes one pair at a time under the queue lock but calls the callback outside
         * it. A callback can therefore enqueue more items, and the same loop picks them up, since
         * draining stays true.
         */
        private final Runnable r = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Pair<Object, SundryUtil.IGenericCallback1> p = null;
                    synchronized (queue) {
                        // The emptiness check and take share the lock with enqueue, so take never
                        // blocks, and an item added after the drain ends finds draining false and reschedules.
                        if (queue.isEmpty()) {
                            draining = false;
                            break;
                        }
                        try {
                            p = queue.take();
                        } catch (Exception ex) {
                            MxLog.error(null, ex);
                        }
                    }

                    if (p != null) {
                        //noinspection unchecked
                        p.second.onResult(p.first);
                    }
                }
            }
        };

        QueueToRun(Types.ThreadMode mode) {
            this.mode = mode;
            queue = new LinkedBlockingQueue<>();
        }

        <T> void enqueue(T item, SundryUtil.IGenericCallback1<T> r) {
            synchronized (queue) {
                queue.add(new Pair<Object, SundryUtil.IGenericCallback1>(item, r));
                // Only an enqueue with no drain pending or running dispatches the drain, so at most
                // one drain exists per mode.
                if (!draining) {
                    draining = true;
                    // Delay 0 makes dispatch always post, so the drain never runs inline while
                    // this thread holds the queue lock.
                    ThreadUtil.dispatch(mode, 0, this.r, "QueueToRun");
                }
            }
        }
    }
}
