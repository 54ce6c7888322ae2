package com.telvilix.mhsdk.login;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Signs in: sent with the "Authorization: Digest ..." header that LoginGetTokenHandler builds,
 * answered with the token and the refresh token (TokenInfo), or 401 for a wrong or used code.
 */
class RequestGetToken extends RequestByJson {
    RequestGetToken(ICallback callback) {
        super(callback);
    }

    /**
     * Built field by field: the handler sends an anonymous subclass, which gson does not serialize.
     */
    @Override
    public boolean makeParams(JsonObject params) {
        params.addProperty("appkey", MHConstants.getAppId());
        return true;
    }

    @Override
    public HostType getHostType() {
        return HostType.CAS;
    }

    @Override
    public boolean acceptGzip() {
        return false;
    }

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
