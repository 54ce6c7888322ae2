/*
 * A student confirms a conference restore at /mhlab/exam/confer/confirm, sending device,
 * conference and master IDs, an extension and error fields.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;

public class RequestStudentConfirmRestore extends RequestLab {

    @SerializedName("slave_id") private String slave_id;
    @SerializedName("conf_id") private String conf_id;
    @SerializedName("master_id") private String master_id;
    @SerializedName("extra") private Extra extra;
    /**
     * Both error fields are longs and stay zero unless set.
     */
    @SerializedName("error_status") private long error_status;
    @SerializedName("error_id") private long error_id;

    protected RequestStudentConfirmRestore() {
        super(null);
    }

    public static class SuccessRsp {
        @SerializedName("ret") public int ret;
        @SerializedName("msg") public String msg;
        /**
         * Reuses RequestLabExamInfo's Data, so the reply carries the exam and the student in that
         * shape.
         */
        @SerializedName("data") public RequestLabExamInfo.SuccessRsp.Data data;

    }
    public static class Extra{
        /**
         * Zero unless set.
         */
        @SerializedName("extension") int extension;
    }

    @Override
    public String getName() {
        return "mhlab.exam.confer.confirm";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/confer/confirm";
    }

    @Override
    protected boolean validate() {
        // Always passes.
        return true;
    }
}
