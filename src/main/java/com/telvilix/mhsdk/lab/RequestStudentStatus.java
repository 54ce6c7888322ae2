/*
 * Sends a student client's heartbeat report to /mhlab/exam/confer/report, carrying conference,
 * master, activity, device, unit and student identity; the reply maps only ret and msg.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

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

    /**
     * Leaves all fields null and has no callback.
     */
    protected RequestStudentStatus() {
        super(null);
    }

    /**
     * Arguments follow conference, master, activity, device ID, device type, dn, student ID,
     * student name, which differs from the field order; two strings passed in swapped places still
     * compile.
     */
    RequestStudentStatus(String confId, String masterId, String activityId, String deviceId, String deviceType,
                         String dn, String studentId, String studentName, ICallback callback) {
        super(callback);
        this.conf_id = confId;
        this.master_id = masterId;
        this.activity_id = activityId;
        this.device_id = deviceId;
        this.device_type = deviceType;
        this.dn = dn;
        this.student_id = studentId;
        this.student_name = studentName;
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
        // Always passes, so every heartbeat is sent whatever its fields hold.
        return true;
    }
}
