/*
 * Notifies the server of a device status change at /mhlab/exam/device/notify, with a nested target
 * object naming the device and exam, a status code and the master ID.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

public class RequestLabUpdateDeviceStatus extends RequestLab{
    @SerializedName("target") private Target target;
    @SerializedName("status") private int status;
    @SerializedName("master_id") private String master_id;
    protected RequestLabUpdateDeviceStatus() {
        super(null);
    }

    /**
     * No fields, so the reply body is not mapped.
     */
    public static class SuccessRsp {
    }

    /**
     * Serialized as the nested JSON object target.
     */
    public static class Target{
        @SerializedName("activity_id") public String activity_id;
        @SerializedName("conf_id") public String conf_id;
        @SerializedName("dn") public String dn;
        @SerializedName("name") public String name;
        @SerializedName("number") public String number;
        @SerializedName("slave_id") public String slave_id;
    }

    @Override
    protected boolean validate() {
        // Only master_id is checked; target and status may be unset.
        return !StringUtil.isEmpty(this.master_id);
    }

    @Override
    public String getName() {
        return "mhlab.exam.device.notify";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/device/notify";
    }

}
