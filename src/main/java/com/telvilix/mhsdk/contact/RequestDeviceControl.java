package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Switches devices under control ("UC") or out of it ("NC"). The answer lists the devices that
 * switched and those that failed, with a failure code.
 */
class RequestDeviceControl extends RequestContact {
    @SerializedName("controls")
    private final List<ControlInfo> controls;

    RequestDeviceControl(Collection<ControlInfo> controls, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        // The controls are copied. A null collection throws NullPointerException here.
        this.controls = new ArrayList<>(controls);
    }

    @Override
    protected boolean validate() {
        // An empty list fails validation. The individual entries are not checked.
        return !controls.isEmpty();
    }

    @Override
    public String getName() {
        return "pgm.device.control";
    }

    @Override
    public String getUrlPath() {
        return "/device/control/devices";
    }

    static class ControlInfo {
        @SerializedName("deviceid")
        final String deviceId;
        /**
         * This should be "UC" or "NC". It is sent as given and not checked here.
         */
        @SerializedName("control")
        final String controlType;

        /**
         * Both fields are final. Build one ControlInfo for each device and state.
         */
        ControlInfo(String deviceId, String controlType) {
            this.deviceId = deviceId;
            this.controlType = controlType;
        }
    }

    static class SuccessRsp {
        @SerializedName("success")
        List<SuccessInfo> successList;
        @SerializedName("failed")
        List<FailedInfo> failedList;

        static class SuccessInfo {
            /**
             * Device ids come back as numbers, although deviceId is sent as a string.
             */
            @SerializedName("deviceid")
            long deviceId;
        }

        static class FailedInfo {
            @SerializedName("deviceid")
            long deviceId;
            /**
             * The failure code is a string, not a number.
             */
            @SerializedName("code")
            String failedCode;
        }
    }
}
