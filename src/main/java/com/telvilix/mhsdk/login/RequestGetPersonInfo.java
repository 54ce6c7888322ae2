package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * The signed-in person's own info: data is a MyInfo.
 */
class RequestGetPersonInfo extends RequestByJson {

    /**
     * The answer's data parses into MyInfo, whose userId stays -1 when absent.
     */
    RequestGetPersonInfo(ICallback callback) {
        super(callback);
    }

    @Override
    public String getName() {
        return "mhuser.person.info";
    }

    @Override
    public String getUrlPath() {
        return "/mhuser/person/info";
    }
}
