/*
 * Builds the alarm event for a conference video stream error as two JSON beans, keys and general,
 * whose fields carry their JSON names through Gson's SerializedName. The constructor fills both at
 * creation, taking the device serial and the signed-in contact id from global runtime state.
 * BaseEvent reads them back through getKeys and getGeneral.
 */
package com.telvilix.mhalarm.alarm.events;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseEvent;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public class ConfVideoStreamError extends BaseEvent
{
    /*
    {
        "sn":"...",
        "confID":"...",
        "uid":5,
        "errorCode":1,
        "mid":0,
        "label":1
    }
     */
    private final Keys keys;

    /*
    {
        "ts":"1462858479212"
    }
     */
    private final General general;

    /**
     * Passes 10001 to BaseEvent. The serial, uid and timestamp are read when the event is built,
     * not when it is sent. ts is the wall-clock milliseconds as a decimal string.
     */
    public ConfVideoStreamError(String confID,int errorCode, int mid,int label){
        super(10001);
        keys = new Keys();
        keys.sn = MHAppRuntimeInfo.getTvSerial();
        keys.confID = confID;
        keys.uid = MHCore.getInstance().getContactService().getSelfContactId();
        keys.errorCode = errorCode;
        keys.mid = mid;
        keys.label = label;
        general = new General();
        general.ts = String.valueOf(System.currentTimeMillis());
    }

    @Override
    public JsonBean getKeys() {
        return keys;
    }

    @Override
    public JsonBean getGeneral() {
        return general;
    }

    class General extends JsonBean{
        @SerializedName("ts")
        String ts;
    }

    private class Keys extends JsonBean{
        @SerializedName("sn")
        String sn;
        @SerializedName("confID")
        String confID;
        @SerializedName("uid")
        long uid;
        @SerializedName("errorCode")
        int errorCode;
        @SerializedName("mid")
        int mid;
        @SerializedName("label")
        int label;
    }
}
