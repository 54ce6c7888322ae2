package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Sets the signed-in user's password.
 */
class RequestResetPassword extends RequestByJson {
    /**
     * The body is only this password. The logBeforeCall override below keeps it out of the log.
     */
    @SerializedName("password")
    private final String password;

    RequestResetPassword(String password, ICallback callback) {
        super(callback);
        this.password = password;
    }

    /**
     * Goes to the security host, like the other account checks.
     */
    @Override
    public HostType getHostType() {
        return HostType.SECURITY;
    }

    @Override
    protected void logBeforeCall(int requestIndex, String url, String requestBody) {
        // the body is the password
        super.logBeforeCall(requestIndex, url, "");
    }

    @Override
    public String getName() {
        return "mhuser.reset.password";
    }

    @Override
    public String getUrlPath() {
        return "/mhuser/reset/password";
    }
}
