package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Adds a group to the user's saved list.
 */
class RequestSavedListAdd extends RequestGroup {
    @SerializedName("userid")
    private final String userid;
    @SerializedName("groupid")
    private final String groupid;

    RequestSavedListAdd(String userid, String groupid, ICallback callback) {
        super(callback);
        this.userid = userid;
        this.groupid = groupid;
    }

    @Override
    protected boolean validate() {
        // Both the user id and the group id must be non-empty; the remove request checks the same
        // way.
        return !StringUtil.isEmpty(userid) && !StringUtil.isEmpty(groupid);
    }

    @Override
    public String getName() {
        return "pgm.group.saved.add";
    }

    @Override
    public String getUrlPath() {
        return "/group/savedlist/add";
    }
}
