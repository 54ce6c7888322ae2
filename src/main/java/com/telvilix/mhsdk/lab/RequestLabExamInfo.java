/*
 * Fetches the exam activity for a device at /mhlab/exam/confer/activity by sending device_id and
 * dn; the reply's data holds the exam as LabExamBean and the student as LabDeviceStatus.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;

public class RequestLabExamInfo extends RequestLab{

    @SerializedName("device_id") private String deviceId;
    @SerializedName("dn") private String dn;

    protected RequestLabExamInfo() {
        super(null);
    }

    @Override
    public String getName() {
        return "mhlab.exam.confer.activity";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/confer/activity";
    }

    @Override
    protected boolean validate() {
        // Always passes, even if both fields are null.
        return true;
    }

    public static class SuccessRsp {
        @SerializedName("ret") public int ret;
        @SerializedName("msg") public String msg;
        @SerializedName("data") public Data data;

        /**
         * Also used as the data of RequestStudentConfirmRestore's reply, so a change here changes
         * both.
         */
        public static class Data{
            @SerializedName("labExam") public LabExamBean labExam;
            @SerializedName("student") public LabDeviceStatus student;
        }
        public static class Student{
            @SerializedName("number") public String number;
            @SerializedName("name") public String name;

        }
    }

}
