package com.telvilix.mhsdk.common;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Reads the server's clock, for devices without a clock of their own; the timestamp is in ms.
 */
public class RequestCurrentTime extends RequestByJson {

    RequestCurrentTime(CallbackX<SuccessRsp, ?> callback) {
        super(callback);
    }

    public static class SuccessRsp {
        /**
         * A string, not a number, so callers parse it as ms.
         */
        @SerializedName("timestamp")
        public String timestamp;
    }

    /**
     * A GET with no parameters, which is also why validate has nothing to check.
     */
    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.GET;
    }

    @Override
    public boolean requireAuthorization() {
        // the clock is set before anyone signs in
        return false;
    }

    @Override
    public String getName() {
        return "common.time";
    }

    @Override
    public String getUrlPath() {
        return "/common/time";
    }

    @Override
    protected boolean validate() {
        return true;
    }
}
