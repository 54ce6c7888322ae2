package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * One exam terminal's state: what the student terminal reports (/mhlab/exam/confer/report), what
 * /mhlab/exam/confer/devices lists and what the "mhedu.lab.exam.slave.status" push carries.
 * Two statuses are equal when they name the same device of the same conference, so a Set of them
 * holds one entry per device.
 */
public class LabDeviceStatus {
    @SerializedName("conf_id") private String confId;
    @SerializedName("device_id") private String deviceId;
    /**
     * One of the RequestLabExamDeviceCommand.StudentStatus codes (-1 not signed in ... 5 left).
     */
    @SerializedName("status") private int status;

    public String getConfId() {
        return confId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Takes the code as text, the way the push handler passes it on; text that is no number
     * leaves the status as it was.
     */
    public void setStatus(String status) {
        // Catching Exception also covers null text; for example " 3 " gives 3, while "x" or null
        // keeps the old code.
        try {
            this.status = Integer.parseInt(status.trim());
        } catch (Exception e) {
            // not a code: keep the old one
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LabDeviceStatus)) return false;
        LabDeviceStatus other = (LabDeviceStatus) o;
        // Status is left out, so a new report for a known device matches its old entry, and a
        // HashSet keeps the old object.
        return StringUtil.isEqual(deviceId, other.deviceId) && StringUtil.isEqual(confId, other.confId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the same device and conference give the same hash, and a null part
        // counts as 0.
        return (deviceId == null ? 0 : deviceId.hashCode()) * 31 + (confId == null ? 0 : confId.hashCode());
    }

    @Override
    public String toString() {
        return "LabDeviceStatus{conf_id=" + confId + ", device_id=" + deviceId + ", status=" + status + "}";
    }
}
