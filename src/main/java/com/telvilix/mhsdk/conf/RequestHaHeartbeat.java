package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

/**
 * Heartbeat of a paired device; the reply says whether this device is the active ("active") one.
 * The conference id may be empty when no conference is running.
 */
class RequestHaHeartbeat extends RequestConf {
    RequestHaHeartbeat(String confId, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.confId = confId;
    }

    @Override
    public String getName() {
        return "ueha.heartbeat";
    }

    @Override
    public String getUrlPath() {
        return "/ueha/heartbeat";
    }

    @Override
    protected boolean validate() {
        // This always returns true. The heartbeat is sent even with a null or empty conference id.
        return true;
    }

    static class RspData {
        @SerializedName("hotStatus")
        String hotStatus;
    }

    static class SuccessRsp {
        @SerializedName("ret")
        int ret;
        @SerializedName("msg")
        String msg;
        @SerializedName("data")
        RspData data;
    }

    /**
     * This field is not transient. The id goes in the body as "confid", since the fixed path
     * carries none.
     */
    @SerializedName("confid")
    private final String confId;
}
