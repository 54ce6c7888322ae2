package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * A new token for the refresh token (TokenInfo); an unknown or deleted refresh token gets 498.
 */
class RequestRefreshToken extends RequestByJson {
    /**
     * Transient: the refresh token goes into the URL path, not the body.
     */
    private final transient String refreshToken;
    @SerializedName("appkey")
    private final String appKey = MHConstants.getAppId();

    RequestRefreshToken(String refreshToken, ICallback callback) {
        super(callback);
        this.refreshToken = refreshToken;
    }

    @Override
    protected boolean validate() {
        // A null or empty refresh token fails validation.
        return !StringUtil.isEmpty(refreshToken);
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
     * No token: the refresh token in the path is the credential, so this can run after the token
     * has expired.
     */
    @Override
    public boolean requireAuthorization() {
        return false;
    }

    @Override
    public String getName() {
        return "cas.v1.tickets.refresh";
    }

    @Override
    public String getUrlPath() {
        // This is the same path as RequestDeleteTGT's. Only the method, which is DELETE there,
        // tells a refresh from a logout.
        return "/cas/v1/tickets/" + refreshToken;
    }
}
