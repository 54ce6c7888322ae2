package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;

/**
 * A lab exam session (an "activity") as the server describes it: the exam info of a terminal
 * (/mhlab/exam/confer/activity) and the activity found for a conference
 * (/mhlab/exam/device/find/activity). The fields are those the create request sends and echoes.
 */
public class LabExamBean {
    /**
     * All fields are public and filled by Gson; duration and create_time stay text as they arrive.
     */
    @SerializedName("activity_id") public String activity_id;
    @SerializedName("master_id") public String master_id;
    @SerializedName("conf_id") public String conf_id;
    @SerializedName("subject") public String subject;
    @SerializedName("duration") public String duration;
    @SerializedName("create_time") public String create_time;
    @SerializedName("dn") public String dn;
    @SerializedName("etype") public String etype;
    /**
     * 0 created, 1 started, 2 ended (RequestLabExamMasterCommand.ExamMasterStatus).
     */
    @SerializedName("status") public int status;
}
