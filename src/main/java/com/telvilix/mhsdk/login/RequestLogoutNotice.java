package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Tells the server, while the token is still good, that this session ends (before a logout).
 */
class RequestLogoutNotice extends RequestByJson {

    /**
     * Uses the current token, so it must go before the token is cleared or the refresh token
     * deleted.
     */
    RequestLogoutNotice(ICallback callback) {
        super(callback);
    }

    @Override
    public String getName() {
        return "mhuser.logout";
    }

    @Override
    public String getUrlPath() {
        return "/mhuser/logout";
    }
}
