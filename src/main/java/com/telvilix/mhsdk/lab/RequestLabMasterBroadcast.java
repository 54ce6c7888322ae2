/*
 * Asks the server to relay an exam master's event to clients via /mhlab/exam/master/broadcast,
 * carrying session fields, an event name and etype.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.EnumMapUtil;

/**
 * 给客户端转发请示
 */
public class RequestLabMasterBroadcast extends RequestLab {


    /**
     *  DURATION = "duration"
     *  SUBJECT = "subject"
     *  MID = "master_id"
     *  ACTIVITY_ID = "activity_id"
     *  CONF_ID = "conf_id"
     *  ETYPE = "etype"
     */

    @SerializedName("master_id") private String master_id;
    @SerializedName("activity_id") private String activity_id;
    @SerializedName("subject") private String subject;
    /**
     * An int here, while the other exam requests send duration as a string.
     */
    @SerializedName("duration") private int duration;
    @SerializedName("conf_id") private String conf_id;
    @SerializedName("event") private String event;
    @SerializedName("etype") private String etype;

    protected RequestLabMasterBroadcast() {
        super(null);
    }

    @Override
    public String getName() {
        return "mhlab.exam.master.broadcast";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/master/broadcast";
    }

    @Override
    protected boolean validate() {
        // Always passes; nothing is checked.
        return true;
    }


    /**
     * Codes 0 to 2; each constant passes itself and its code to EnumMapUtil.put when built.
     */
    public enum ExamMasterBroadcastStatus{
        CREATE(0),
        START(1),
        STOP(2);
        ExamMasterBroadcastStatus(int code){
            EnumMapUtil.put(ExamMasterBroadcastStatus.this,code);
        }
    }

    /**
     * Has no fields, so nothing from the reply body is mapped.
     */
    public static class SuccessRsp {

    }
}
