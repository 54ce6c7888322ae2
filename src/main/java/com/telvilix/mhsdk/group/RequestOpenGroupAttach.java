package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Attaches the user to an open group as a visitor. The answer is the group's detail, without its
 * member list.
 */
class RequestOpenGroupAttach extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;
    @SerializedName("open_id")
    private final String openid;

    RequestOpenGroupAttach(String groupid, String openid, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.groupid = groupid;
        this.openid = openid;
    }

    @Override
    protected boolean validate() {
        // open_id is not checked and may be null.
        return !StringUtil.isEmpty(groupid);
    }

    @Override
    public String getName() {
        return "pgm.group.open.attach";
    }

    @Override
    public String getUrlPath() {
        return "/group/open/attach";
    }

    /**
     * A separate subclass, so this callback's type differs from RequestGroupDetail's while keeping
     * the same fields.
     */
    static class SuccessRsp extends RequestGroupDetail.SuccessRsp {
    }
}
