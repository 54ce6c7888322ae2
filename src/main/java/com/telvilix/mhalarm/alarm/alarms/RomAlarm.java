/*
 * Abstract base for ROM storage alarms. The constructor fills a key bean with the device serial
 * and the alarm id as a string, and fills a general bean with a fixed description, the creation
 * time and the ROM figures that ReportApi reports.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public abstract class RomAlarm extends BaseAlarm {

    @Override
    public JsonBean getKeyBean() {
        return getKeys();
    }

    /**
     * 存储
     */
    private final Keys keys = new Keys();

    final General general = new General();
    /**
     * romTotal, romUsed and romUsedRate are copied as given. The rate is never worked out from the
     * other two, so callers must keep the three values consistent.
     */
    RomAlarm(int alarmId,double romTotal,double romUsed,double romUsedRate) {
        super(alarmId);
        keys.sn = MHAppRuntimeInfo.getTvSerial();
        // alarmID repeats the BaseAlarm id as a string, for example 12 becomes "12".
        keys.alarmID = String.valueOf(alarmId);

        general.description = "Rom存储使用情况";
        general.ts = String.valueOf(   System.currentTimeMillis());
        general.romTotal = romTotal;
        general.romUsed = romUsed;
        general.romUsedRate = romUsedRate;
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
    class General extends JsonBean {
        @SerializedName("description")
        String description;
        @SerializedName("ts")
        String ts;
        @SerializedName("romTotal")
        double romTotal;
        @SerializedName("romUsed")
        double romUsed;
        @SerializedName("romUsedRate")
        double romUsedRate;
    }
}
