package com.telvilix.mhsdk.common;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Checks that a server answers: the given url, or the server's own probe path when there is none.
 */
class RequestTestInternet extends RequestByJson {
    private final String url;

    RequestTestInternet(String url, ICallback callback) {
        super(callback);
        this.url = url;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.GET;
    }

    /**
     * The ping goes out without authorization.
     */
    @Override
    public boolean requireAuthorization() {
        return false;
    }

    @Override
    public String getName() {
        return "common.ping";
    }

    @Override
    public String getUrlPath() {
        return "/common/ping";
    }

    /**
     * The given url is returned as is, and may be null.
     */
    @Override
    public String getFullUrl() {
        return url;
    }

    /**
     * Any url, null included, passes validation.
     */
    @Override
    protected boolean validate() {
        return true;
    }
}
