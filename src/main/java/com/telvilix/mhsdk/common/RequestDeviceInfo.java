package com.telvilix.mhsdk.common;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Reads what the server knows of a device, by its serial number.
 */
public class RequestDeviceInfo extends RequestByJson {
    @SerializedName("sn")
    private final String sn;

    RequestDeviceInfo(String sn, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.sn = sn;
    }

    /**
     * Repeats the ret/msg/data envelope itself, with data left as raw json, instead of extending
     * CommonResponse.
     */
    public static class SuccessRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
        @SerializedName("data")
        public JsonObject data;
    }

    @Override
    public String getName() {
        return "device.info";
    }

    @Override
    public String getUrlPath() {
        return "/device/info";
    }

    /**
     * A null or empty sn fails the request.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(sn);
    }
}
