package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Checks a verification code sent to the signed-in user's own number.
 */
class RequestVerifyCode extends RequestByJson {
    /**
     * Only the code is sent. The number it is checked against is the signed-in user's own.
     */
    @SerializedName("code")
    private final String code;

    RequestVerifyCode(String code, ICallback callback) {
        super(callback);
        this.code = code;
    }

    @Override
    public HostType getHostType() {
        return HostType.SECURITY;
    }

    @Override
    public String getName() {
        return "mhuser.verify.verCode";
    }

    @Override
    public String getUrlPath() {
        return "/mhuser/verify/verCode";
    }
}
