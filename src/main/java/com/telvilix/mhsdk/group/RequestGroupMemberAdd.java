package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * Adds members to an ordinary group; they are members at once.
 */
class RequestGroupMemberAdd extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;
    @SerializedName("members")
    private final List<MembersBean> members;

    RequestGroupMemberAdd(String groupid, List<MembersBean> members, ICallback callback) {
        super(callback);
        this.groupid = groupid;
        this.members = members;
    }

    @Override
    protected boolean validate() {
        // An empty member list is refused as well as a null one, so no request adds nobody.
        return !StringUtil.isEmpty(groupid) && members != null && !members.isEmpty();
    }

    @Override
    public String getName() {
        return "pgm.group.member.add";
    }

    @Override
    public String getUrlPath() {
        return "/group/add/members";
    }

    /**
     * Each member goes out as an object {"id": "..."} in the members array.
     */
    static class MembersBean {
        @SerializedName("id")
        private final String id;

        MembersBean(String id) {
            this.id = id;
        }
    }
}
