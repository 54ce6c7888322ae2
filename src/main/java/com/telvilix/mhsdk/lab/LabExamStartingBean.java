package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;

/**
 * The data of the "mhedu.lab.exam.master.broadcast" push: the master's broadcast of an exam
 * event (the body of /mhlab/exam/master/broadcast, handed on to the conference's terminals).
 */
public class LabExamStartingBean {
    @SerializedName("conf_id") private String confId;
    @SerializedName("activity_id") private String activityId;

    public String getConfId() {
        return confId;
    }

    /**
     * Read by applyExamStart, which keeps the current exam when this id is empty.
     */
    String getActivityId() {
        return activityId;
    }
}
