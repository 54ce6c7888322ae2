package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.network.http.ICallback;

/**
 * The get-token request of a ticket login (a third party's ticket, after its digest step).
 */
class RequestTianyuGetToken extends RequestGetToken {

    /**
     * Keeps RequestGetToken's appkey body, CAS host, no gzip and no token header. Only the name
     * and path differ.
     */
    RequestTianyuGetToken(ICallback callback) {
        super(callback);
    }

    @Override
    public String getName() {
        return "cas.v1.tianyu.tickets";
    }

    @Override
    public String getUrlPath() {
        return "/cas/v1/tianyu/tickets";
    }
}
