package com.telvilix.mhsdk.watch;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.GenericRawTypeResolver;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.TypeVariable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * What MHSimpleWatcher and MHWatcherComposited share: the infos the watcher is added to, the type
 * of subject it handles, and calling it in its thread mode.
 */
abstract class MHWatcherBase<T extends IMHWatchable> implements IMHWatcher {

    /**
     * This caches each watcher class's subject type. Two threads may both resolve it, and they
     * store the same type.
     */
    private static final ConcurrentHashMap<Class<?>, Class<?>> subjectTypes = new ConcurrentHashMap<>();

    private final CopyOnWriteArraySet<MHWatchedInfo> infos = new CopyOnWriteArraySet<>();

    void attached(MHWatchedInfo info) {
        infos.add(info);
    }

    void detached(MHWatchedInfo info) {
        infos.remove(info);
    }

    @Override
    public void removeAll() {
        // Each removeWatcher call also takes the info out of the infos set.
        for (MHWatchedInfo info : infos) {
            info.removeWatcher(this);
        }
    }

    /**
     * Whether the subject is of the type this watcher is written for. The type is the watcher's
     * type argument, or else, for watchers that extend the raw base, the first parameter of its
     * public (subject, WatchEvent) methods, such as GroupWatcher.dispatchEvent(MHIGroup, ...).
     */
    boolean accepts(IMHWatchable subject) {
        // The type is resolved once per class and reused for every instance.
        Class<?> type = subjectTypes.get(getClass());
        if (type == null) {
            type = resolveSubjectType();
            subjectTypes.put(getClass(), type);
        }
        return type.isInstance(subject);
    }

    /**
     * Falls back to IMHWatchable, which accepts every subject.
     */
    private Class<?> resolveSubjectType() {
        Class<?> base = (this instanceof MHSimpleWatcher) ? MHSimpleWatcher.class : MHWatcherComposited.class;
        TypeVariable<?> var = base.getTypeParameters()[0];
        Class<?> resolved = GenericRawTypeResolver.resolve(this, var);
        // The resolved type is used only when it is a proper subtype of IMHWatchable.
        if (resolved != null && resolved != IMHWatchable.class && IMHWatchable.class.isAssignableFrom(resolved)) {
            return resolved;
        }
        Class<?> found = null;
        // The search walks from the watcher's class up to, but not including, the base. A later
        // match overwrites an earlier one, so the one nearest the base wins.
        for (Class<?> c = getClass(); c != null && c != base; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Class<?>[] params = m.getParameterTypes();
                // Bridge methods are skipped so that only methods written in the source count.
                // Within one class, getDeclaredMethods has no set order.
                if (Modifier.isPublic(m.getModifiers()) && !m.isBridge() && params.length == 2
                        && params[1] == WatchEvent.class && params[0] != IMHWatchable.class
                        && IMHWatchable.class.isAssignableFrom(params[0])) {
                    found = params[0];
                }
            }
        }
        return found != null ? found : IMHWatchable.class;
    }

    /**
     * Calls the watcher now, or posts the call, as the mode and delay say. A gathering call in main
     * mode is always posted, so the events told before the main thread gets to it join it.
     */
    final void schedule(MHThreadModeEnum mode, long marginMillis, boolean gather, Runnable call) {
        // POSTING with no delay runs on the teller's thread before notifyEvent returns.
        if (mode == MHThreadModeEnum.POSTING) {
            if (marginMillis <= 0) {
                call.run();
            } else {
                // POSTING with a delay runs on ThreadUtil's background thread.
                ThreadUtil.postBackgroundDelayed(marginMillis, call);
            }
        } else if (marginMillis <= 0 && !gather) {
            // Runs at once when already on the main thread.
            ThreadUtil.postMain(call);
        } else {
            // A negative delay counts as 0. A gathering call still waits for the main thread's
            // queue.
            ThreadUtil.postMainDelayed(Math.max(0, marginMillis), call);
        }
    }

    abstract void deliver(@NonNull IMHWatchable subject, @NonNull WatchEvent event, MHThreadModeEnum mode, long marginMillis);
}
