package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;

/**
 * The data of the "mhedu.lab.exam.error.wait" (restore) and "mhedu.lab.exam.error.confirm"
 * pushes: the new state of one student whose exam had stopped on an error.
 */
public class LabRestoreBean {
    @SerializedName("conf_id") private String confId;
    @SerializedName("student_id") private String studentId;
    /**
     * The student's status code as text, empty when the push gives none.
     */
    @SerializedName("status") private String status;

    public String getStudentId() {
        return studentId;
    }

    /**
     * Parsed by applyRestore, which ignores empty or non-numeric text; for example " 2 " gives 2.
     */
    public String getStatus() {
        return status;
    }
}
