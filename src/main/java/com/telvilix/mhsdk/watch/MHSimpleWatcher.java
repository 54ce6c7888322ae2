package com.telvilix.mhsdk.watch;

import android.support.annotation.NonNull;

/**
 * A watcher called once for each event of the subjects it handles.
 */
public abstract class MHSimpleWatcher<T extends IMHWatchable> extends MHWatcherBase<T> {

    public abstract void onEvent(@NonNull T watchable, @NonNull WatchEvent event);

    @Override
    @SuppressWarnings("unchecked")
    final void deliver(@NonNull final IMHWatchable subject, @NonNull final WatchEvent event, MHThreadModeEnum mode, long marginMillis) {
        // Never gathered: each event gets its own scheduled call.
        schedule(mode, marginMillis, false, new Runnable() {
            @Override
            public void run() {
                // The cast holds because MHWatchedInfo delivers only subjects that accepts() lets
                // through.
                onEvent((T) subject, event);
            }
        });
    }
}
