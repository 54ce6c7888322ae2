package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * One entry of the "mhedu.lab.exam.error.init" push: a student whose exam terminal stopped on an
 * error. Entries compare by value, so a pushed list equal to the stored one changes nothing.
 */
public class LabStudentError {
    @SerializedName("conf_id") private String confId;
    @SerializedName("student_id") private String studentId;
    @SerializedName("slave_id") private String slaveId;
    @SerializedName("error_id") private long errorId;
    @SerializedName("status") private int status;

    public String getConfId() {
        return confId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    int getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LabStudentError)) return false;
        LabStudentError other = (LabStudentError) o;
        // All five fields take part, status included, so an entry changed by setStatus no longer
        // equals a copy taken before.
        return errorId == other.errorId && status == other.status
                && StringUtil.isEqual(confId, other.confId)
                && StringUtil.isEqual(studentId, other.studentId)
                && StringUtil.isEqual(slaveId, other.slaveId);
    }

    @Override
    public int hashCode() {
        int h = studentId == null ? 0 : studentId.hashCode();
        h = h * 31 + (slaveId == null ? 0 : slaveId.hashCode());
        // Folds the long into an int, the high half XOR the low half; confId is left out, which
        // still agrees with equals.
        h = h * 31 + (int) (errorId ^ (errorId >>> 32));
        return h * 31 + status;
    }
}
