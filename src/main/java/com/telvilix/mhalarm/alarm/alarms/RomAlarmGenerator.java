package com.telvilix.mhalarm.alarm.alarms;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;

/**
 * Makes the storage (ROM) alarm from the internal storage in use: raised above
 * {@link #THRESHOLD} percent used, cleared at or below it.
 */
public class RomAlarmGenerator {
    static final int ALARM_ID = 5;
    /** percent of the internal storage in use */
    static final double THRESHOLD = 90;

    public BaseAlarmOrEvent generate(double romTotal, double romUsed, double romUsedRate) {
        return new Alarm(romTotal, romUsed, romUsedRate);
    }

    private static class Alarm extends RomAlarm {
        Alarm(double romTotal, double romUsed, double romUsedRate) {
            super(ALARM_ID, romTotal, romUsed, romUsedRate);
            // Set after super(), so this state wins over anything the base constructor set.
            generateOrRestore = romUsedRate > THRESHOLD ? GenerateOrRestore.GENERATE : GenerateOrRestore.RESTORE;
        }
    }
}
