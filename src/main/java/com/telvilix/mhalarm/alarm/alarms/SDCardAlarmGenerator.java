package com.telvilix.mhalarm.alarm.alarms;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;

/**
 * Makes the SD card alarm from the external storage in use: raised above {@link #THRESHOLD}
 * percent used, cleared at or below it.
 */
public class SDCardAlarmGenerator {
    static final int ALARM_ID = 4;
    /** percent of the SD card in use */
    static final double THRESHOLD = 90;

    public BaseAlarmOrEvent generate(double totalSdCardSize, double usedSdCardSize, double sdCardUsedRate) {
        return new Alarm(totalSdCardSize, usedSdCardSize, sdCardUsedRate);
    }

    private static class Alarm extends SDCardAlarm {
        Alarm(double totalSdCardSize, double usedSdCardSize, double sdCardUsedRate) {
            super(ALARM_ID, totalSdCardSize, usedSdCardSize, sdCardUsedRate);
            // Set after super(), so this state wins over anything the base constructor set.
            generateOrRestore = sdCardUsedRate > THRESHOLD ? GenerateOrRestore.GENERATE : GenerateOrRestore.RESTORE;
        }
    }
}
