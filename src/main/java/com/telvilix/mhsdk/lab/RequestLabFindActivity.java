/*
 * Finds the exam activity for a conference at /mhlab/exam/device/find/activity; the reply's data
 * is a LabExamBean directly, with no wrapper object.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * 查找考试
 */
public class RequestLabFindActivity extends RequestLab {
    public static class SuccessRsp {
        @SerializedName("msg") public String msg;
        /**
         * Stays null when the reply has no data.
         */
        @SerializedName("data") public LabExamBean data;
        @SerializedName("ret") public int ret;

    }
    @SerializedName("conf_id") private String conf_id;

    protected RequestLabFindActivity() {
        super(null);
    }

    @Override
    protected boolean validate() {
        // Rejects an empty conf_id, the only body field.
        return !StringUtil.isEmpty(this.conf_id);
    }

    @Override
    public String getName() {
        return "mhlab.exam.device.find.activity";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/device/find/activity";
    }
}
