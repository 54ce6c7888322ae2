package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;

/**
 * The data of the "mhedu.lab.exam.master.extend" and "mhedu.lab.exam.master.notify" pushes: a
 * terminal's exam room (extension) set by the master, as /mhlab/exam/master/extend sends it.
 */
public class LabExamExtend {
    @SerializedName("conf_id") private String confId;
    @SerializedName("slave_id") private String slaveId;
    /**
     * Gson leaves extra null when the push has no extra object, and getExtension then gives null.
     */
    @SerializedName("extra") private RequestLabExamExtend.Extra extra;

    public String getConfId() {
        return confId;
    }

    String getSlaveId() {
        return slaveId;
    }

    /**
     * The extension, or null when the push carries none.
     */
    Integer getExtension() {
        return extra == null ? null : extra.extension;
    }
}
