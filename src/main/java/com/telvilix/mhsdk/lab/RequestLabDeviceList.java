/*
 * Lists the devices under one unit name (dn) by posting it to /mhlab/exam/device/list. The reply's
 * data object is split into recorder_devices and other_devices, both lists of the same Device
 * shape.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

public class RequestLabDeviceList extends RequestLab {
    @SerializedName("dn") private String dn;

    protected RequestLabDeviceList() {
        super(null);
    }

    /**
     * Package-private; dn is the only body field.
     */
    RequestLabDeviceList(String dn, ICallback callback) {
        super(callback);
        this.dn = dn;
    }

    @Override
    protected boolean validate() {
        // Rejects the request when dn is empty, so callers must supply it.
        return !StringUtil.isEmpty(this.dn);
    }

    @Override
    public String getName() {
        return "mhlab.exam/device.list";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/device/list";
    }

    public static class SuccessRsp{
        /**
         * Bound to the JSON key data despite the Java name.
         */
        @SerializedName("data") public LabDevices labDevices;
        @SerializedName("ret") public int ret;
        @SerializedName("msg") public String msg;

        public static class LabDevices{
            @SerializedName("recorder_devices") public List<Device> recorder_devices;
            @SerializedName("other_devices") public List<Device> other_devices;
        }
        /**
         * One device entry; each field maps to the JSON key of the same name.
         */
        public static class Device{
            @SerializedName("type") public String type;
            @SerializedName("terminalType") public String terminalType;
            @SerializedName("uuid") public String uuid;
            @SerializedName("serialNumber") public String serialNumber;
            @SerializedName("uid") public String uid;
            /**
             * x and y are ints, so an absent coordinate reads as zero.
             */
            @SerializedName("y") public int y;
            @SerializedName("x") public int x;
            @SerializedName("dn") public String dn;
            @SerializedName("nickName") public String nickName;
            @SerializedName("cn") public String cn;
            @SerializedName("displayDn") public String displayDn;
            @SerializedName("parentDisplayName") public String parentDisplayName;
            @SerializedName("ms") public String ms;
        }
    }
}
