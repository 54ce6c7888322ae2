package com.telvilix.mhsdk.util;

import android.support.annotation.NonNull;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.HashSet;

/**
 * Runs a clean-up action once an object has been garbage collected. The action must not hold the
 * object itself, or the object is never collected.
 */
public class FinalizeTracer {
    private static final ReferenceQueue<Object> queue = new ReferenceQueue<>();
    /** keeps the references reachable until their objects are collected */
    private static final HashSet<Trace> traces = new HashSet<>();
    /**
     * Started on the first trace, under the traces lock, so at most one such thread runs.
     */
    private static Thread thread;

    private static class Trace extends PhantomReference<Object> {
        final Runnable onFinalized;

        Trace(Object referent, Runnable onFinalized) {
            // The reference is put on queue once its referent has been collected; get() always
            // returns null, so the action cannot reach the object.
            super(referent, queue);
            this.onFinalized = onFinalized;
        }
    }

    public static void trace(@NonNull Object object, @NonNull Runnable onFinalized) {
        synchronized (traces) {
            traces.add(new Trace(object, onFinalized));
            if (thread == null) {
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runFinalized();
                    }
                }, "FinalizeTracer");
                // A daemon thread does not keep the process alive; actions still pending at exit
                // never run.
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    private static void runFinalized() {
        while (true) {
            Trace trace;
            try {
                // Blocks until a traced object has been collected.
                trace = (Trace) queue.remove();
            } catch (InterruptedException e) {
                MxLog.warn(null, e);
                continue;
            }
            synchronized (traces) {
                traces.remove(trace);
            }
            // An exception from one action is logged and the loop goes on.
            try {
                trace.onFinalized.run();
            } catch (Exception e) {
                MxLog.error(null, e);
            }
        }
    }
}
