package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * The invited user accepts the invitation into a real-name group.
 */
class RequestRealnameGroupAccept extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;

    RequestRealnameGroupAccept(String groupid, ICallback callback) {
        super(callback);
        this.groupid = groupid;
    }

    @Override
    protected boolean validate() {
        // validate reports false without a group id; the body carries only the group, not the
        // invitee.
        return !StringUtil.isEmpty(groupid);
    }

    @Override
    public String getName() {
        return "pgm.group.realname.accept";
    }

    @Override
    public String getUrlPath() {
        return "/group/realname/accept";
    }
}
