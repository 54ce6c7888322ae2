package com.telvilix.mhalarm.utils;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * The alarms and events waiting to be reported, in order. AlarmExcutor adds new ones at the end
 * and its upload thread takes them from the front; a report that failed is saved back at the
 * front, so that it is sent again before newer ones.
 */
public class AlarmCacheHelper {

    private static class SingletonInstance {
        private static final AlarmCacheHelper instance = new AlarmCacheHelper();
    }

    public static AlarmCacheHelper getInstance() {
        return SingletonInstance.instance;
    }

    /**
     * Thread-safe, because AlarmExcutor adds from its own threads while the upload thread takes.
     * With no capacity given, the offer calls do not fail in practice.
     */
    private final LinkedBlockingDeque<BaseAlarmOrEvent> cache = new LinkedBlockingDeque<>();

    private AlarmCacheHelper() {
    }

    public void add(BaseAlarmOrEvent info) {
        cache.offerLast(info);
    }

    /**
     * The next one to report, taken out of the cache; null when none waits.
     */
    public BaseAlarmOrEvent poll() {
        // Does not block.
        return cache.pollFirst();
    }

    /**
     * Example: with A, B waiting, A is taken and fails, and save(A) gives A, B again.
     */
    public void save(BaseAlarmOrEvent info) {
        cache.offerFirst(info);
    }
}
