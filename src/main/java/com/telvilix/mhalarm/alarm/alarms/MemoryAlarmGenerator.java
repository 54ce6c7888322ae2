package com.telvilix.mhalarm.alarm.alarms;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;

/**
 * Makes the memory alarm from the memory in use: raised above {@link #THRESHOLD} percent used,
 * cleared at or below it.
 */
public class MemoryAlarmGenerator {
    static final int ALARM_ID = 2;
    /** percent of memory in use */
    static final double THRESHOLD = 90;

    public BaseAlarmOrEvent generate(double totalMemory, double usedMemory, double memoryUsedRate) {
        return new Alarm(totalMemory, usedMemory, memoryUsedRate);
    }

    private static class Alarm extends MemoryAlarm {
        Alarm(double totalMemory, double usedMemory, double memoryUsedRate) {
            super(ALARM_ID, totalMemory, usedMemory, memoryUsedRate);
            // Set after super(), so this state wins over anything the base constructor set.
            generateOrRestore = memoryUsedRate > THRESHOLD ? GenerateOrRestore.GENERATE : GenerateOrRestore.RESTORE;
        }
    }
}
