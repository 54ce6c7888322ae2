package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Whether an account has this phone number (404 when none has).
 */
class RequestCheckPhone extends RequestByJson {
    @SerializedName("phoneNumber")
    private final String phoneNumber;

    /**
     * The server answers 404 when no account has the number, so a 404 is a "no" answer rather than
     * a failed call.
     */
    RequestCheckPhone(String phoneNumber, ICallback callback) {
        super(callback);
        this.phoneNumber = phoneNumber;
    }

    @Override
    public HostType getHostType() {
        return HostType.SECURITY;
    }

    @Override
    public boolean requireAuthorization() {
        // No token: the phone is checked without a signed-in user.
        return false;
    }

    @Override
    public String getName() {
        return "mhuser.check.phone";
    }

    @Override
    public String getUrlPath() {
        return "/mhuser/check/phone";
    }
}
