package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * The owner of a real-name group approves the invitations another member made.
 */
class RequestRealnameGroupApprove extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;
    /**
     * inviter is sent but never validated, so it may be null.
     */
    @SerializedName("inviter")
    private final String inviter;
    @SerializedName("members")
    private final List<MemberInfo> members;

    RequestRealnameGroupApprove(String groupid, String inviter, List<MemberInfo> members, ICallback callback) {
        super(callback);
        this.groupid = groupid;
        this.inviter = inviter;
        this.members = members;
    }

    @Override
    protected boolean validate() {
        // At least one member is needed, and groupid must not be empty.
        return !StringUtil.isEmpty(groupid) && members != null && !members.isEmpty();
    }

    @Override
    public String getName() {
        return "pgm.group.realname.approve";
    }

    @Override
    public String getUrlPath() {
        return "/group/realname/approve";
    }

    /**
     * Serializes to {"id": ...}, one entry per invitee being approved.
     */
    static class MemberInfo {
        @SerializedName("id")
        private final String id;

        MemberInfo(String id) {
            this.id = id;
        }
    }
}
