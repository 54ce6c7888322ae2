package com.telvilix.mhalarm.alarm.alarms;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;

/**
 * Makes the voice delay alarm of the local participant in a conference from the latest audio
 * processing delay: raised above {@link #THRESHOLD} ms, cleared at or below it.
 */
public class VoiceDelayAlarmGenerator {
    static final int ALARM_ID = 10004;
    /** milliseconds of audio processing delay */
    static final int THRESHOLD = 300;

    /**
     * @param orientation whether the delay is of the participant's current audio stream
     */
    public BaseAlarmOrEvent generate(String confID, String uid, int mid, boolean orientation, int delay, int maxDelay) {
        return new Alarm(confID, uid, mid, orientation, delay, maxDelay);
    }

    private static class Alarm extends VoiceDelayAlarm {
        Alarm(String confID, String uid, int mid, boolean orientation, int delay, int maxDelay) {
            super(ALARM_ID, confID, uid, mid, orientation, delay, maxDelay);
            // Set after super(), so this state wins over anything the base constructor set.
            generateOrRestore = delay > THRESHOLD ? GenerateOrRestore.GENERATE : GenerateOrRestore.RESTORE;
        }
    }
}
