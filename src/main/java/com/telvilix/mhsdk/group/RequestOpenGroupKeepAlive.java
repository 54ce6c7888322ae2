package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Keeps an attachment to an open group alive; sent every 30 seconds while attached. The answer carries no fields the client reads.
 */
class RequestOpenGroupKeepAlive extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;

    RequestOpenGroupKeepAlive(String groupid, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.groupid = groupid;
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(groupid);
    }

    @Override
    public String getName() {
        return "pgm.group.open.keepalive";
    }

    @Override
    public String getUrlPath() {
        return "/group/open/keepalive";
    }

    /**
     * No fields: success is all the callback learns.
     */
    static class SuccessRsp {
    }
}
