package com.telvilix.mhsdk.watch;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A watcher called once for each subject with all the events that subject told since the last
 * call: events that come while a call is pending (its delay, or its wait for the main thread) join
 * that call.
 */
public abstract class MHWatcherComposited<T extends IMHWatchable> extends MHWatcherBase<T> {

    /**
     * Subjects are kept in the order of their first event. Each subject's events are kept in the
     * order they were told. Guarded by its own lock.
     */
    private final LinkedHashMap<IMHWatchable, List<WatchEvent>> pending = new LinkedHashMap<>();

    public abstract void onChanged(@NonNull T subject, MHChangedInfo changedInfo);

    @Override
    final void deliver(@NonNull IMHWatchable subject, @NonNull WatchEvent event, MHThreadModeEnum mode, long marginMillis) {
        boolean first;
        synchronized (pending) {
            // Only the first event after a flush schedules a call. Later events join it and use
            // that first event's mode and delay, even when they come through another registration.
            first = pending.isEmpty();
            List<WatchEvent> events = pending.get(subject);
            if (events == null) {
                events = new ArrayList<>();
                pending.put(subject, events);
            }
            events.add(event);
        }
        // Scheduling happens outside the lock, so a POSTING call with no delay can flush at once.
        if (first) {
            schedule(mode, marginMillis, true, new Runnable() {
                @Override
                public void run() {
                    flush();
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void flush() {
        Map<IMHWatchable, List<WatchEvent>> batch;
        synchronized (pending) {
            // Copied and cleared under the lock. onChanged runs outside it, so events told during
            // onChanged start a new batch.
            batch = new LinkedHashMap<>(pending);
            pending.clear();
        }
        // Each subject gets one onChanged call with all of its events.
        for (Map.Entry<IMHWatchable, List<WatchEvent>> e : batch.entrySet()) {
            onChanged((T) e.getKey(), new MHChangedInfo(e.getValue()));
        }
    }
}
