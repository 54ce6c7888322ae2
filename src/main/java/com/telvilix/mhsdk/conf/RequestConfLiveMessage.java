package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Reads the live message of a conference (the notice shown with its live stream).
 */
public class RequestConfLiveMessage extends RequestConf {
    /**
     * This constructor is public, unlike most requests here, so code outside the package can build
     * it. The reply maps to SuccessRsp.
     */
    public RequestConfLiveMessage(String confId, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.confId = confId;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        // This is a GET, and the id in the path is its only input.
        return IRequestAPI.Method.GET;
    }

    @Override
    public String getName() {
        return "pgm.conf.live.message";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/live/message";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    public static class SuccessRsp {
        @SerializedName("confLiveMessage")
        public String confLiveMessage;
    }

    private final transient String confId;
}
