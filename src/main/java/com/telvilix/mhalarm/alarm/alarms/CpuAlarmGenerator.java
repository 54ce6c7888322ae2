package com.telvilix.mhalarm.alarm.alarms;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;

/**
 * Makes the CPU alarm from one sample of the CPU usage: raised above {@link #THRESHOLD} percent,
 * cleared at or below it.
 */
public class CpuAlarmGenerator {
    /**
     * Compared with >: 80 gives RESTORE and 81 gives GENERATE.
     */
    static final int ALARM_ID = 1;
    /** percent of CPU in use */
    static final int THRESHOLD = 80;

    public BaseAlarmOrEvent generate(int cpuUsedRate) {
        return new Alarm(cpuUsedRate);
    }

    private static class Alarm extends CpuAlarm {
        Alarm(int cpuUsedRate) {
            super(ALARM_ID, cpuUsedRate);
            // Set after super(), so this state wins over anything the base constructor set.
            generateOrRestore = cpuUsedRate > THRESHOLD ? GenerateOrRestore.GENERATE : GenerateOrRestore.RESTORE;
        }
    }
}
