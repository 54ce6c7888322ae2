/*
 * Sends a command about one exam device to /mhlab/exam/device/command. Its body fields are public
 * and set directly by callers; the reply carries an action and a start time, and StudentStatus
 * lists the student states with their numeric codes.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.EnumMapUtil;

public class RequestLabExamDeviceCommand extends RequestLab {
    @SerializedName("extension") public int extension;
    @SerializedName("number") public String number;
    @SerializedName("slave_id") public String slave_id;
    @SerializedName("master_id") public String master_id;
    @SerializedName("conf_id") public String conf_id;
    @SerializedName("name") public String name;
    @SerializedName("device_name") public String device_name;
    @SerializedName("activity_id") public String activity_id;
    @SerializedName("dn") public String dn;
    @SerializedName("status") public int status;

    /**
     * No-argument constructor with no callback; values go in through the public fields afterwards.
     */
    protected RequestLabExamDeviceCommand() {
        super(null);
    }

    public static class SuccessRsp{
        @SerializedName("data") public Data data;
        @SerializedName("ret") public int ret;
        @SerializedName("msg") public String msg;

        public static class Data{
            @SerializedName("action") public String action;
            @SerializedName("start_time") public String start_time;
        }
    }
    /**
     * Codes run from -1 (not signed in) to 5 (left the conference); each constant hands itself and
     * its code to EnumMapUtil.put as it is built.
     */
    public enum StudentStatus{
        PREPARING(-1),//未签到
        READY(0), //准备中
        START(1), //开始考试
        STOP(2),  //结束考试
        SIGNATURE(3), //签到
        INCONF(4),    //已开会
        EXITCONF(5); //退出会议
        StudentStatus(int code){
            EnumMapUtil.put(StudentStatus.this,code);
        }

    }

    @Override
    public String getName() {
        return "mhlab.exam.device.command";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/device/command";
    }

    @Override
    protected boolean validate() {
        // Always passes; no field is checked.
        return true;
    }
}
