package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * Invites members into a real-name group: they stay pending until they accept, and an invitation
 * by someone other than the owner waits for the owner's approval.
 */
class RequestRealnameGroupMemberAdd extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;
    @SerializedName("members")
    private final List<RequestGroupMemberAdd.MembersBean> members;

    RequestRealnameGroupMemberAdd(String groupid, List<RequestGroupMemberAdd.MembersBean> members, ICallback callback) {
        super(callback);
        this.groupid = groupid;
        this.members = members;
    }

    @Override
    protected boolean validate() {
        // Needs a group id and at least one member.
        return !StringUtil.isEmpty(groupid) && members != null && !members.isEmpty();
    }

    @Override
    public String getName() {
        return "pgm.group.realname.member.add";
    }

    @Override
    public String getUrlPath() {
        return "/group/realname/add/members";
    }
}
