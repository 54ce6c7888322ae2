/*
 * Abstract base for CPU usage alarms. The constructor fills a key bean with the device serial and
 * the alarm id as a string, and fills a general bean with a fixed description, the creation time
 * and the usage rate that ReportApi sends.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public abstract class CpuAlarm extends BaseAlarm {

    @Override
    public JsonBean getKeyBean() {
        return getKeys();
    }

    private final Keys keys = new Keys();

    final General general = new General();
    CpuAlarm(int alarmId,double cpuUsedRate) {
        super(alarmId);
        keys.sn = MHAppRuntimeInfo.getTvSerial();
        // alarmID is the same id given to BaseAlarm, as a string, for example 3 becomes "3".
        keys.alarmID = String.valueOf(alarmId);

        general.description = "cpu使用情况";
        general.ts = String.valueOf(   System.currentTimeMillis());
        // The rate is stored exactly as given; nothing here checks its range or unit.
        general.cpuUsedRate = cpuUsedRate;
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
        @SerializedName("cpuUsedRate")
        double cpuUsedRate;
    }
}
