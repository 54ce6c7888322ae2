package com.telvilix.mhalarm.alarm.alarms;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;

/**
 * Makes the audio QoS alarm of the local participant in a conference from the audio loss rate:
 * raised above {@link #THRESHOLD} percent lost (where the conference screens call the loss rate
 * high), cleared at or below it.
 */
public class AlarmQosAudioGenerator {
    /**
     * Compared with loseRate using >: 40 gives RESTORE and 41 gives GENERATE.
     */
    static final int ALARM_ID = 10003;
    /** percent of audio packets lost */
    static final int THRESHOLD = 40;

    /**
     * @param orientation whether the loss rate is of the participant's current audio stream
     */
    public static BaseAlarmOrEvent generate(String confID, String uid, int mid, boolean orientation, int loseRate) {
        return new Alarm(confID, uid, mid, orientation, loseRate);
    }

    private static class Alarm extends AlarmQos {
        Alarm(String confID, String uid, int mid, boolean orientation, int loseRate) {
            super(ALARM_ID, confID, uid, mid, orientation, loseRate);
            // Set after super(), so this state wins over anything the base constructor set.
            generateOrRestore = loseRate > THRESHOLD ? GenerateOrRestore.GENERATE : GenerateOrRestore.RESTORE;
        }
    }
}
