package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Joins the group whose share id is given. The answer is the group's full detail; a 409 means
 * the user is already a member and names the group.
 */
class RequestGroupShareJoin extends RequestGroup {
    @SerializedName("userid")
    private final String userid;
    @SerializedName("shareid")
    private final String shareid;

    /**
     * The failure type is FailureRsp so that the 409 body, which names the group, can be read.
     */
    RequestGroupShareJoin(String userid, String shareid, CallbackX<RequestGroupDetail.SuccessRsp, FailureRsp> callback) {
        super(callback);
        this.userid = userid;
        this.shareid = shareid;
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(userid) && !StringUtil.isEmpty(shareid);
    }

    @Override
    public String getName() {
        return "pgm.group.share.join";
    }

    @Override
    public String getUrlPath() {
        return "/group/share/join";
    }

    static class FailureRsp {
        /**
         * The group the user already belongs to.
         */
        @SerializedName("groupid")
        String groupid;
    }
}
