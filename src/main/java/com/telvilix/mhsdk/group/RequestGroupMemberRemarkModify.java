package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Sets the remark of one member in a group.
 */
class RequestGroupMemberRemarkModify extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;
    @SerializedName("userid")
    private final String userid;
    @SerializedName("remark")
    private final String remark;

    RequestGroupMemberRemarkModify(String groupid, String userid, String remark, ICallback callback) {
        super(callback);
        this.groupid = groupid;
        this.userid = userid;
        this.remark = remark;
    }

    @Override
    protected boolean validate() {
        // Only the group and user ids must be non-empty. The remark is sent unchecked.
        return !StringUtil.isEmpty(groupid) && !StringUtil.isEmpty(userid);
    }

    @Override
    public String getName() {
        return "pgm.group.member.remark";
    }

    @Override
    public String getUrlPath() {
        return "/group/modify/member/remark";
    }
}
