/*
 * Builds the JSON request that asks the SECURITY host at /mhuser/fetch/verCode for a verification
 * code. It sends the phone number and the current app id, requires authorization and does not
 * accept gzip.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

class RequestVerificationCode extends RequestByJson {
    private String phoneNumber;

    @Override
    public HostType getHostType() {
        return HostType.SECURITY;
    }

    @Override
    public boolean makeParams(JsonObject params) {
        // Without a phone number, as with the protected no-argument constructor, no parameters are
        // added and false is returned.
        if (phoneNumber != null) {
            params.addProperty("phoneNumber", phoneNumber);
            params.addProperty("appkey", MHConstants.getAppId());
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean acceptGzip() {
        return false;
    }

    @Override
    public String getName() {
        return URL;
    }

    @Override
    public String getUrlPath() {
        return URL;
    }

    @Override
    public boolean requireAuthorization() {
        return true;
    }

    /**
     * Used both as the request name and as its URL path.
     */
    private static final String URL = "/mhuser/fetch/verCode";

    protected RequestVerificationCode() {
        super(null);
    }

    RequestVerificationCode(String phoneNumber, ICallback callback) {
        super(callback);
        this.phoneNumber = phoneNumber;
    }
}
