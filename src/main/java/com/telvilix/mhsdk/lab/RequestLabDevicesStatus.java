/*
 * Asks for the device statuses of one conference at /mhlab/exam/confer/devices; the reply's
 * data.devices is read into a set of LabDeviceStatus.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.Set;

public class RequestLabDevicesStatus extends RequestLab{

    @SerializedName("conf_id") private String conf_id;
    protected RequestLabDevicesStatus() {
        super(null);
    }

    /**
     * conf_id is the only body field.
     */
    RequestLabDevicesStatus(String confId, ICallback callback) {
        super(callback);
        this.conf_id = confId;
    }

    public static class SuccessRsp {
        @SerializedName("data") public Data data;
        @SerializedName("ret") public int ret;
        @SerializedName("msg") public String msg;
    }
    /**
     * Declared at class level, not inside SuccessRsp; the JSON key devices fills deviceStatuses.
     */
    public static class Data{
        @SerializedName("devices") public Set<LabDeviceStatus> deviceStatuses;
    }

    @Override
    public String getName() {
        return "mhlab.exam.confer.devices";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/confer/devices";
    }

    @Override
    protected boolean validate() {
        // Always passes, so validate never blocks this request, even with conf_id null.
        return true;
    }
}
