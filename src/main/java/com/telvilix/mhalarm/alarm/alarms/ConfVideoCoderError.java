/*
 * Concrete alarm for a video coder error in a conference. Its keys name the device serial,
 * conference, own contact id and error code, its general bean carries the camera and level, and
 * isAlarm chooses GENERATE or RESTORE.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public class ConfVideoCoderError extends BaseAlarm {

    private final Keys keys = new Keys();

    final General general = new General();
    public ConfVideoCoderError(boolean isAlarm,String confid,int errorCode,int cameraId,int level) {
        // Every instance passes the same fixed value 10000 to BaseAlarm, so ReportApi sends
        // alarmID "10000" for all of them.
        super(10000);
        keys.sn = MHAppRuntimeInfo.getTvSerial();
        keys.confid = confid;
        // uid is the numeric self contact id from the contact service, held as a long, unlike the
        // string uid in AlarmQos.
        keys.uid = MHCore.getInstance().getContactService().getSelfContactId();
        keys.errorCode = errorCode;

        general.cameraId = cameraId;
        general.level = level;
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
        @SerializedName("confid")
        String confid;
        @SerializedName("uid")
        long uid;
        @SerializedName("errorCode")
        int errorCode;

    }

    class General extends JsonBean{
        /**
         * The cameraId field goes into JSON under the name camera.
         */
        @SerializedName("camera")
        int cameraId;
        @SerializedName("level")
        int level;
    }
}
