/*
 * Posts an exam extend request to /mhlab/exam/master/extend with activity, device, master and
 * conference IDs plus an extra object carrying an extension number; the reply's data object has no
 * mapped fields.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * "slave_id",   //考试设备的 device ID
 * "master_id",  //考试管理者 UID
 * "extension",  //考试考场
 * "conf_id"     //会议地址
 */
public class RequestLabExamExtend extends RequestLab {
    /**
     * Public, unlike the other fields, so the extension can be set from outside.
     */
    @SerializedName("extra") public Extra extra;
    @SerializedName("activity_id") private String activity_id;
    @SerializedName("slave_id") private String slave_id;
    @SerializedName("master_id") private String master_id;
    @SerializedName("conf_id") private String conf_id;



    protected RequestLabExamExtend() {
        super(null);
    }

    @Override
    protected boolean validate() {
        // Passes when any one of the four IDs is non-empty, e.g. only conf_id.
        return !StringUtil.isEmpty(this.conf_id) || !StringUtil.isEmpty(this.master_id) || !StringUtil.isEmpty(this.slave_id) || !StringUtil.isEmpty(this.activity_id);
    }

    @Override
    public String getName() {
        return "mhlab.exam.master.extend";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/master/extend";
    }

    public static class SuccessRsp {
        @SerializedName("ret") public int ret;
        @SerializedName("msg") public String msg;
        @SerializedName("data") public Data data;

        public static class Data{

        }
    }

    public static class Extra{
        @SerializedName("extension") public int extension;
    }

}
