/*
 * Concrete alarm for a video stream timeout in a conference. Its keys name the device serial,
 * conference, own contact id and error code, its general bean carries mid and label, and isAlarm
 * chooses GENERATE or RESTORE.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public class ConfVideoStreamTimeout extends BaseAlarm {

    /**
     * ReportApi reads these beans through getKeyBean and getGeneralBean, not by serializing this
     * object under these names.
     */
    @SerializedName("keys")
    private final Keys keys = new Keys();
    @SerializedName("general")
    final General general = new General();
    public ConfVideoStreamTimeout(boolean isAlarm,String confID,int errorCode,int mid,int label) {
        // Every instance passes the same fixed value 10002 to BaseAlarm, so the reported alarmID
        // is always "10002".
        super(10002);
        keys.sn = MHAppRuntimeInfo.getTvSerial();
        keys.confID = confID;
        // uid is the numeric self contact id, held as a long.
        keys.uid = MHCore.getInstance().getContactService().getSelfContactId();
        keys.errorCode = errorCode;

        general.mid = mid;
        general.label = label;
        generateOrRestore = isAlarm ? GenerateOrRestore.GENERATE : GenerateOrRestore.RESTORE;
    }

    @Override
    public JsonBean getKeyBean() {
        return keys;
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
        long uid;
        @SerializedName("errorCode")
        int errorCode;

    }

    class General extends JsonBean{
        @SerializedName("mid")
        int mid;
        @SerializedName("label")
        int label;
    }
}
