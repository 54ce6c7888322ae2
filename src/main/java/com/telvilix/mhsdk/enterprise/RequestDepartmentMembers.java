package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fetches address book members by id; the answer is a DepartmentMemberResp.
 */
class RequestDepartmentMembers extends RequestByJson {
    @SerializedName("ids")
    private final List<String> ids;

    /**
     * The ids are copied into a list so that Gson writes a JSON array. A null collection throws.
     */
    RequestDepartmentMembers(Collection<String> ids, ICallback callback) {
        super(callback);
        this.ids = new ArrayList<>(ids);
    }

    @Override
    public HostType getHostType() {
        return HostType.PGM;
    }

    @Override
    public String getName() {
        return "pgm.addressbook.members";
    }

    @Override
    public String getUrlPath() {
        return "/addressbook/query/members";
    }
}
