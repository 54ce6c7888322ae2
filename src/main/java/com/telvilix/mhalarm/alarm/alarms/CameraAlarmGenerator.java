package com.telvilix.mhalarm.alarm.alarms;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;

/**
 * Makes the camera alarm: CameraAlarm raises it for a faulty camera and clears it for a normal
 * one.
 */
public class CameraAlarmGenerator {
    /**
     * The state comes from CameraAlarm, which is given isCameraNormal. This class sets nothing
     * itself.
     */
    static final int ALARM_ID = 3;

    public BaseAlarmOrEvent generate(boolean isCameraNormal) {
        return new Alarm(isCameraNormal);
    }

    private static class Alarm extends CameraAlarm {
        Alarm(boolean isCameraNormal) {
            super(ALARM_ID, isCameraNormal);
        }
    }
}
