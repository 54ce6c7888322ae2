package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;

/**
 * 学生客户端发送心跳
 */
public class RequestStudentStatus extends RequestLab {

    @SerializedName("device_id") private String device_id;
    @SerializedName("conf_id") private String conf_id;
    @SerializedName("master_id") private String master_id;
    @SerializedName("device_type") private String device_type;
    @SerializedName("activity_id") private String activity_id;
    @SerializedName("dn") private String dn;
    @SerializedName("student_id") private String student_id;
    @SerializedName("student_name") private String student_name;

    protected RequestStudentStatus() {
        super(null);
    }

    public static class SuccessRsp {
        @SerializedName("ret") public int ret;
        @SerializedName("msg") public String msg;
    }

    @Override
    public String getName() {
        return "mhlab.exam.confer.report";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/confer/report";
    }

    @Override
    protected boolean validate() {
        // No fields are checked before sending, so a report with empty ids still goes out.
        return true;
    }
}
