package com.telvilix.mhsdk.common;

import com.telvilix.mhsdk.util.LocationUtil;
import com.telvilix.mhsdk.util.MxLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps location fixes running while anyone needs them. Each user adds a named trace with the
 * interval it wants fixes at and how long to keep them up (the units of LocationUtil); location
 * runs at the shortest interval and the longest time of the traces left, and stops when the last
 * trace is removed.
 */
public class MHLocationService {

    /**
     * The holder class loads on the first getInstance and the JVM runs its initializer once, so
     * creation is lazy and needs no lock.
     */
    private static class SingletonInstance {
        private static final MHLocationService instance = new MHLocationService();
    }

    public static MHLocationService getInstance() {
        return SingletonInstance.instance;
    }

    private static class Trace {
        final int interval;
        final long releaseDelay;

        Trace(int interval, long releaseDelay) {
            this.interval = interval;
            this.releaseDelay = releaseDelay;
        }
    }

    private final Map<String, Trace> traces = new HashMap<>();
    private boolean running;

    private MHLocationService() {
    }

    /**
     * Adds or replaces the trace of this name.
     */
    public synchronized void addTrace(String name, int interval, long releaseDelay) {
        MxLog.debug(name, interval, releaseDelay);
        // Adding under a name already present replaces the old trace, so one name never holds two.
        traces.put(name, new Trace(interval, releaseDelay));
        apply();
    }

    public synchronized void removeTrace(String name) {
        // Removing a name that was never added changes nothing and does not restart location.
        if (traces.remove(name) != null) {
            MxLog.debug(name);
            apply();
        }
    }

    /**
     * Called with the lock held. Location is started again on every change, with the combined
     * settings. For example, traces of interval 5000/delay 60000 and 1000/10000 give interval 1000
     * and delay 60000.
     */
    private void apply() {
        if (traces.isEmpty()) {
            // running keeps stopLocation from being called when location never started.
            if (running) {
                LocationUtil.stopLocation();
                running = false;
            }
            return;
        }
        int interval = Integer.MAX_VALUE;
        long releaseDelay = 0;
        for (Trace trace : traces.values()) {
            interval = Math.min(interval, trace.interval);
            releaseDelay = Math.max(releaseDelay, trace.releaseDelay);
        }
        LocationUtil.startLocation(interval, releaseDelay);
        running = true;
    }
}
