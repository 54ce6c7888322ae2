/*
 * Asks the security host, without authorization, which domain a user name belongs to. The user
 * name, password and device are sent as the JSON body under their SerializedName keys, and the
 * answer is read into SuccessRsp.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * The domain a user name (given without it) belongs to, and when that changed.
 */
class RequestCheckDomain extends RequestByJson {
    @SerializedName("userName")
    private final String userName;
    @SerializedName("password")
    private final String password;
    @SerializedName("device")
    private final String device;

    /**
     * The answer's shape, which the callback given to the constructor receives.
     */
    static class SuccessRsp {
        @SerializedName("ret")
        int ret;
        @SerializedName("msg")
        String msg;
        @SerializedName("domainName")
        String domainName;
        @SerializedName("changeDate")
        long changeDate;
    }

    RequestCheckDomain(String userName, String password, String device, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.userName = userName;
        this.password = password;
        this.device = device;
    }

    /**
     * Passing an empty body keeps the credentials out of the log while the request index and url
     * are still logged.
     */
    @Override
    protected void logBeforeCall(int requestIndex, String url, String requestBody) {
        // the body holds the password
        super.logBeforeCall(requestIndex, url, "");
    }

    @Override
    public HostType getHostType() {
        return HostType.SECURITY;
    }

    @Override
    public boolean requireAuthorization() {
        return false;
    }

    @Override
    public String getName() {
        return "mhuser.check.domain";
    }

    @Override
    public String getUrlPath() {
        return "/mhuser/check/domain";
    }
}
