/*
 * Abstract base for SD card storage alarms. The constructor fills a key bean with the device
 * serial and the alarm id as a string, and fills a general bean with a fixed description, the
 * creation time and the card's size figures that ReportApi sends.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public abstract class SDCardAlarm extends BaseAlarm {

    @Override
    public JsonBean getKeyBean() {
        return getKeys();
    }

    /**
     * sdCard 存储
     */
    private final Keys keys = new Keys();

    final General general = new General();
    /**
     * The total size, used size and rate are stored exactly as given. The rate is not derived from
     * the sizes, so total 8.0 and used 2.0 still need the caller to supply the matching rate.
     */
    SDCardAlarm(int alarmId,double totalSdCardSize,double usedSdCardSize,double sdCardUsedRate) {
        super(alarmId);
        keys.sn = MHAppRuntimeInfo.getTvSerial();
        // alarmID repeats the BaseAlarm id as a string.
        keys.alarmID = String.valueOf(alarmId);

        general.description = "sdCard存储使用情况";
        general.ts = String.valueOf(   System.currentTimeMillis());
        general.totalSdCardSize = totalSdCardSize;
        general.usedSdCardSize = usedSdCardSize;
        general.sdCardUsedRate = sdCardUsedRate;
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
        @SerializedName("totalSdCardSize")
        double totalSdCardSize;
        @SerializedName("usedSdCardSize")
        double usedSdCardSize;
        @SerializedName("sdCardUsedRate")
        double sdCardUsedRate;
    }
}
