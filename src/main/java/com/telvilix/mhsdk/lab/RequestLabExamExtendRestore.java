/*
 * Restores students' conferences in a batch: the body is one devices array, each entry a
 * DevicesRestore, posted to /mhlab/exam/confer/extend.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 学生会议恢复
 */
public class RequestLabExamExtendRestore extends RequestLab {
    /**
     * Package-private, so only code in this package can fill the list.
     */
    @SerializedName("devices")
    List<DevicesRestore> devicesRestoreList;


    protected RequestLabExamExtendRestore() {
        super(null);
    }

    @Override
    protected boolean validate() {
        // Rejects a null or empty list, so at least one device must be sent.
        return devicesRestoreList != null && devicesRestoreList.size() > 0;
    }

    @Override
    public String getName() {
        return "mhlab.exam.confer.extend";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/confer/extend";
    }


    public static class SuccessRsp {
        @SerializedName("ret") public int ret;
        @SerializedName("msg") public String msg;
        @SerializedName("data") public Data data;

        public static class Data{
        }
    }

    public static class DevicesRestore {
        @SerializedName("slave_id") public String slave_id;
        @SerializedName("conf_id") public String conf_id;
        @SerializedName("master_id") public String master_id;
        @SerializedName("extra") public Extra extra;
        /**
         * Both error fields are longs and read as zero unless set.
         */
        @SerializedName("error_status") public long error_status;
        @SerializedName("error_id") public long error_id;
        public static class Extra{
            @SerializedName("extension") public int extension;
            /**
             * An unset isWait is false and an unset extension is zero.
             */
            @SerializedName("isWait") public boolean isWait;
        }
    }
}
