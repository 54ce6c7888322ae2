/*
 * Starts an exam session by posting conference, master and activity IDs to
 * /mhlab/exam/master/start.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

public class RequestLabStartExam extends RequestLab {
    @SerializedName("master_id") private String master_id;
    @SerializedName("activity_id") private String activity_id;
    @SerializedName("conf_id") private String conf_id;

    protected RequestLabStartExam() {
        super(null);
    }

    /**
     * Arguments come in the order conference, master, activity, unlike the field order.
     */
    RequestLabStartExam(String confId, String masterId, String activityId, ICallback callback) {
        super(callback);
        this.conf_id = confId;
        this.master_id = masterId;
        this.activity_id = activityId;
    }

     /**
      * Only ret and msg are mapped; a non-zero ret is a failure.
      */
     public static class SuccessRsp {
         @SerializedName("ret") public int ret;
         @SerializedName("msg") public String msg;
     }

    @Override
    protected boolean validate() {
        // Passes when any one of the three IDs is non-empty; e.g. activity_id alone is enough,
        // while all three empty is rejected.
        return !StringUtil.isEmpty(this.activity_id) || !StringUtil.isEmpty(this.master_id) || !StringUtil.isEmpty(this.conf_id);
    }

    @Override
    public String getName() {
        return "mhlab.exam.master.start";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/master/start";
    }


}
