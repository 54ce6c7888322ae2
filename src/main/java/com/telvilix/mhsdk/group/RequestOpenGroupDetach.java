package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Ends the user's attachment to an open group. The answer carries no fields the client reads.
 */
class RequestOpenGroupDetach extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;

    RequestOpenGroupDetach(String groupid, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.groupid = groupid;
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(groupid);
    }

    @Override
    public String getName() {
        return "pgm.group.open.detach";
    }

    @Override
    public String getUrlPath() {
        return "/group/open/detach";
    }

    /**
     * No fields: success is all the callback learns.
     */
    static class SuccessRsp {
    }
}
