/*
 * Abstract base for QoS alarms tied to one conference stream. The constructor fills a key bean
 * that names the device serial, conference, uid, mid and direction, and a general bean with the
 * loss rate and creation time; ReportApi sends these as keys and general.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

abstract  class AlarmQos  extends BaseAlarm {
    @Override
    public JsonBean getKeyBean() {
        return getKeys();
    }

    private final Keys keys = new Keys();

    final General general;
    /**
     * mid is stored as its decimal string, for example 7 becomes "7", and ts is the construction
     * time in milliseconds as a string. generateOrRestore is not set here.
     */
    AlarmQos(int alarmId,String confID,String uid,int mid,boolean orientation,int loserate){
        super(alarmId);
        keys.sn = MHAppRuntimeInfo.getTvSerial();
        keys.confID = confID;
        keys.uid = uid;
        keys.mid = String.valueOf(mid);
        keys.orientation = orientation;

        general = new General();
        general.loserate = loserate;
        general.ts = String.valueOf(   System.currentTimeMillis());
    }



    public Keys getKeys() {
        return keys;
    }


    @Override
    public JsonBean getGeneralBean() {
        return general;
    }

    @Override
    public String toString() {
        // Shows the base id and the generate/restore value, for example
        // "Alarm-qos,5,type=GENERATE".
        return "Alarm-qos," + id + ",type=" + generateOrRestore;
    }

    class Keys extends JsonBean {
        @SerializedName("sn")
        String sn;
        @SerializedName("confID")
        String confID;
        @SerializedName("uid")
        String uid;
        @SerializedName("mid")
        String mid;
        @SerializedName("orientation")
        boolean orientation;
    }

    private class KeysVideo extends Keys{
        protected KeysVideo(){}
        @SerializedName("vedioLevel")
        int vedioLevel;
    }


    class General extends  JsonBean{
        @SerializedName("loserate")
        int loserate;
        @SerializedName("ts")
        String ts;
    }
}
