package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Signs in: sent with the "Authorization: Digest ..." header that LoginGetTokenHandler builds,
 * answered with the token and the refresh token (TokenInfo), or 401 for a wrong or used code.
 */
class RequestGetToken extends RequestByJson {
    /**
     * Read when the request object is made, so the app id must be set before a login starts. It is
     * sent as "appkey".
     */
    @SerializedName("appkey")
    private final String appKey = MHConstants.getAppId();

    RequestGetToken(ICallback callback) {
        super(callback);
    }

    @Override
    public HostType getHostType() {
        return HostType.CAS;
    }

    @Override
    public boolean acceptGzip() {
        return false;
    }

    /**
     * No token header is needed: the Digest Authorization header from LoginGetTokenHandler is the
     * credential.
     */
    @Override
    public boolean requireAuthorization() {
        return false;
    }

    @Override
    public String getName() {
        return "cas.v1.tickets";
    }

    @Override
    public String getUrlPath() {
        return "/cas/v1/tickets";
    }
}
