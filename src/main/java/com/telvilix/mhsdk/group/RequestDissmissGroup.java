package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Dismisses a group; only its owner may.
 */
class RequestDissmissGroup extends RequestGroup {
    /**
     * validate refuses a null or empty group id, so no dismiss is sent without one.
     */
    @SerializedName("groupid")
    private final String groupid;

    RequestDissmissGroup(String groupid, ICallback callback) {
        super(callback);
        this.groupid = groupid;
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(groupid);
    }

    @Override
    public String getName() {
        return "pgm.group.dismiss";
    }

    @Override
    public String getUrlPath() {
        return "/group/dismiss/group";
    }
}
