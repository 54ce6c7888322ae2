/*
 * Abstract base for memory usage alarms. The constructor fills a key bean with the device serial
 * and the alarm id as a string, and fills a general bean with a fixed description, the creation
 * time and the memory figures that ReportApi sends.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public abstract class MemoryAlarm extends BaseAlarm {

    @Override
    public JsonBean getKeyBean() {
        return getKeys();
    }

    private final Keys keys = new Keys();

    final General general = new General();
    /**
     * All three figures are copied as given. The rate is not worked out from the sizes, so a
     * caller passing total 4.0 and used 2.0 must pass the matching rate itself.
     */
    MemoryAlarm(int alarmId,double totalmemorySize,double usedmemorySize,double memoryUsedRate) {
        super(alarmId);
        keys.sn = MHAppRuntimeInfo.getTvSerial();
        // alarmID repeats the id given to BaseAlarm as a string.
        keys.alarmID = String.valueOf(alarmId);

        general.description = "menory使用情况";
        general.ts = String.valueOf(   System.currentTimeMillis());
        general.totalmemorySize = totalmemorySize;
        general.usedmemorySize = usedmemorySize;
        general.memoryUsedRate = memoryUsedRate;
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
        @SerializedName("totalmemorySize")
        double totalmemorySize;
        @SerializedName("usedmemorySize")
        double usedmemorySize;
        @SerializedName("memoryUsedRate")
        double memoryUsedRate;
    }
}
