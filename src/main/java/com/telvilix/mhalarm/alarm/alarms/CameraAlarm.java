/*
 * Abstract base for camera state alarms. The constructor fills a key bean with the device serial
 * and alarm id, fills a general bean with a fixed description, the creation time and the camera
 * state, and takes the alarm direction from that state.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public abstract class CameraAlarm extends BaseAlarm {

    @Override
    public JsonBean getKeyBean() {
        return getKeys();
    }

    private final Keys keys = new Keys();

    final General general = new General();
    CameraAlarm(int alarmId,boolean isCameranormal) {
        super(alarmId);
        keys.sn = MHAppRuntimeInfo.getTvSerial();
        // alarmID repeats the id given to BaseAlarm as a string, for example 42 becomes "42".
        keys.alarmID = String.valueOf(alarmId);

        general.description = "摄像头使用情况";
        general.ts = String.valueOf(   System.currentTimeMillis());
        general.isCameraNormal = isCameranormal;
        // A normal camera reports RESTORE and an abnormal one reports GENERATE; for example,
        // isCameranormal=false gives GENERATE.
        generateOrRestore = isCameranormal ? GenerateOrRestore.RESTORE : GenerateOrRestore.GENERATE;
    }



    public Keys getKeys() {
        return keys;
    }

    @Override
    public JsonBean getGeneralBean() {
        return general;
    }

    class Keys extends JsonBean {

        @SerializedName("sn")
        String sn;
        @SerializedName("alarmID")
        String alarmID;

    }
    class General extends  JsonBean{
        @SerializedName("description")
        String description;
        @SerializedName("ts")
        String ts;
        @SerializedName("isCameraNormal")
        boolean isCameraNormal;
    }
}
