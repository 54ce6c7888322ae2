package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Asks for the organization (department) an address book key belongs to, a user id or empty for
 * the user; the answer is a DepartmentOrgResp.
 */
class RequestDepartmentOrg extends RequestByJson {
    /**
     * An empty key asks for the signed-in user. requestAddressBookByKey turns null into "" before
     * building this request.
     */
    @SerializedName("key")
    private final String key;

    RequestDepartmentOrg(String key, ICallback callback) {
        super(callback);
        this.key = key;
    }

    @Override
    public HostType getHostType() {
        return HostType.PGM;
    }

    @Override
    public String getName() {
        return "pgm.addressbook.organization";
    }

    @Override
    public String getUrlPath() {
        return "/addressbook/query/organization";
    }
}
