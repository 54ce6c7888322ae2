/*
 * Removes either one member or a collection of members from a group. The constructor chosen
 * decides which of userid or userids is sent and which endpoint path is used.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Collection;

class RequestGroupMemberRemove extends RequestGroup {
    @SerializedName("groupid")
    public final String groupid;
    @SerializedName("userid")
    public final String userid;
    @SerializedName("userids")
    public final Collection<String> userids;

    RequestGroupMemberRemove(String groupid, String userid, ICallback callback) {
        super(callback);
        this.groupid = groupid;
        this.userid = userid;
        userids = null;
    }

    RequestGroupMemberRemove(String groupid, Collection<String> userids, ICallback callback) {
        super(callback);
        this.groupid = groupid;
        this.userid = null;
        this.userids = userids;
    }

    @Override
    public String getUrlPath() {
        // Only the single-user constructor sets userid, so a request built from a collection
        // always goes to the plural path.
        return userid != null ? "/group/remove/member" : "/group/remove/members";
    }

    @Override
    protected boolean validate() {
        // A group id is required, plus either a non-empty userid or a non-null collection. An
        // empty collection still passes.
        return !StringUtil.isEmpty(groupid) && (!StringUtil.isEmpty(userid) || userids != null);
    }

    @Override
    public String getName() {
       return "group.member.remove";
    }
}
