/*
 * Checks an exam device by posting the student device, ticket number, conference, status and etype
 * to /mhlab/exam/device/check; the reply's data gives back a candidate ID, number and name.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * 考试设备检测
 */
public class RequestLabDeviceCheck extends RequestLab {

    /**
     * etype	String	事务类型
     conf_id	String	会议ID
     master_id	String	管理界面用户id  UID
     slave_id	String	考生终端设备id    device_id
     number	String	准考证号
     status	Int	设备状态
     */
    @SerializedName("slave_id") private String slave_id;
    @SerializedName("number") private String number;
    @SerializedName("conf_id") private String conf_id;
    @SerializedName("status") private int status;
    @SerializedName("etype") private String etype;
    @SerializedName("master_id") private String master_id;


    /**
     * The only constructor: fields start null or zero and no callback is attached.
     */
    protected RequestLabDeviceCheck() {
        super(null);
    }

    @Override
    protected boolean validate() {
        // Passes if any one of slave_id, number, conf_id or etype is non-empty; status and
        // master_id are not checked.
        return !StringUtil.isEmpty(this.slave_id) ||  !StringUtil.isEmpty(this.number) ||   !StringUtil.isEmpty(this.conf_id) ||  !StringUtil.isEmpty(this.etype);
    }

    @Override
    public String getName() {
        return "mhlab.exam.device.check";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/device/check";
    }

    public static class SuccessRsp {
        @SerializedName("data") public Data data;

        public static class Data{
            /**
             * An int here, so a missing value reads as zero.
             */
            @SerializedName("candidate_id") public int candidate_id;
            @SerializedName("number") public String number;
            @SerializedName("name") public String name;
        }

        @SerializedName("ret") public int ret;
        @SerializedName("msg") public String msg;
    }
}
