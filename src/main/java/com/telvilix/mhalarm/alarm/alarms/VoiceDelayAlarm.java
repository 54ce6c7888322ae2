/*
 * Abstract base for voice delay alarms on one conference stream. The constructor fills a key bean
 * that names the device serial, conference, uid, mid and direction, and a general bean with the
 * creation time, the delay and the maximum delay that ReportApi sends.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

abstract  class VoiceDelayAlarm extends BaseAlarm {
    @Override
    public JsonBean getKeyBean() {
        return getKeys();
    }

    private final Keys keys = new Keys();

    final General general = new General();
    /**
     * Unlike AlarmQos, mid stays an int here, so it goes into JSON as a number rather than a
     * string. delay and maxDelay are stored as given, with no check that delay is at most
     * maxDelay.
     */
    VoiceDelayAlarm(int alarmId,String confID,String uid,int mid,boolean orientation,int delay,int maxDelay){
        super(alarmId);
        keys.sn = MHAppRuntimeInfo.getTvSerial();
        keys.confID = confID;
        keys.uid = uid;
        keys.mid = mid;
        keys.orientation = orientation;

        general.ts = String.valueOf(   System.currentTimeMillis());
        general.delay = delay;
        general.maxDelay = maxDelay;
    }


    public Keys getKeys() {
        return keys;
    }

    @Override
    public String toString() {
        // Shows the base id and the generate/restore value, for example
        // "Alarm-voiceDelay,5,type=RESTORE".
        return "Alarm-voiceDelay," + id + ",type=" + generateOrRestore;
    }

    @Override
    public JsonBean getGeneralBean() {
        return general;
    }

    class Keys extends JsonBean {
    @SerializedName("sn")
    String sn;
    @SerializedName("confID")
    String confID;
    @SerializedName("uid")
    String uid;
    @SerializedName("mid")
    int mid;
    @SerializedName("orientation")
    boolean orientation;

}
    class General extends  JsonBean{
        @SerializedName("ts")
        String ts;
        @SerializedName("delay")
        int delay;
        @SerializedName("maxDelay")
        int maxDelay;
    }
}
