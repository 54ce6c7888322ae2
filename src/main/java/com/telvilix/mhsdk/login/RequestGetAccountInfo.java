package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * The signed-in account: data {userId, account, ap (the access point host), fsServers}.
 */
class RequestGetAccountInfo extends RequestByJson {

    /**
     * Only the name and path are set here. Host type, method and authorisation keep
     * RequestByJson's defaults.
     */
    RequestGetAccountInfo(ICallback callback) {
        super(callback);
    }

    @Override
    public String getName() {
        return "mhuser.account.info";
    }

    @Override
    public String getUrlPath() {
        return "/mhuser/account/info";
    }
}
