package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Lists the enterprises (address book roots) of the user; the answer is an EnterpriseResp.
 */
class RequestEnterpriseRoots extends RequestByJson {
    /**
     * The JSON key is all lowercase. The value is the contact id as decimal text.
     */
    @SerializedName("userid")
    private final String userid;

    RequestEnterpriseRoots(String userid, ICallback callback) {
        super(callback);
        this.userid = userid;
    }

    @Override
    public HostType getHostType() {
        return HostType.PGM;
    }

    @Override
    public String getName() {
        return "pgm.addressbook.enterprises";
    }

    @Override
    public String getUrlPath() {
        return "/addressbook/list/enterprises";
    }
}
