package com.telvilix.mhalarm.alarm;

import com.telvilix.mhsdk.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells AlarmExcutor which alarms and events to drop before they are queued for reporting.
 * An alarm is reported when its state changes: it is told apart by its id and its keys (the
 * device, conference, member... it is about), and it passes when its state differs from the one
 * last let through for it, so it is raised once and cleared once however often it is measured.
 * A RESTORE of an alarm never raised is dropped too. Events are single occurrences and always
 * pass. Null (nothing generated) is dropped.
 */
public class Filter {

    private final Map<String, BaseAlarm.GenerateOrRestore> lastStates = new HashMap<>();

    /**
     * synchronized because alarms may be measured on different threads, and they all share
     * lastStates.
     */
    public synchronized boolean isFiltered(BaseAlarmOrEvent info) {
        if (info == null) {
            return true;
        }
        if (!(info instanceof BaseAlarm)) {
            return false;
        }
        BaseAlarm alarm = (BaseAlarm) info;
        // The key bean is turned into its Gson text, so the same keys in the same field order give
        // the same alarm. A null key bean becomes "null".
        String alarmKey = alarm.getId() + ":" + GsonUtil.getGson().toJson(alarm.getKeyBean());
        BaseAlarm.GenerateOrRestore last = lastStates.get(alarmKey);
        BaseAlarm.GenerateOrRestore state = alarm.getGenerateOrRestore();
        // Example for the CPU alarm: 85% passes, 90% is dropped, 70% passes, 60% is dropped. Each
        // state is let through once per change.
        if (last == null ? state == BaseAlarm.GenerateOrRestore.RESTORE : last == state) {
            return true;
        }
        // Only a state that passes is remembered.
        lastStates.put(alarmKey, state);
        return false;
    }
}
