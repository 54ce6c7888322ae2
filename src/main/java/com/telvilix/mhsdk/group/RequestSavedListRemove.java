package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Removes a group from the user's saved list.
 */
class RequestSavedListRemove extends RequestGroup {
    @SerializedName("userid")
    private final String userid;
    @SerializedName("groupid")
    private final String groupid;

    RequestSavedListRemove(String userid, String groupid, ICallback callback) {
        super(callback);
        this.userid = userid;
        this.groupid = groupid;
    }

    @Override
    protected boolean validate() {
        // Mirrors the add request: same two fields, both required to be non-empty.
        return !StringUtil.isEmpty(userid) && !StringUtil.isEmpty(groupid);
    }

    @Override
    public String getName() {
        return "pgm.group.saved.remove";
    }

    @Override
    public String getUrlPath() {
        // Same body as the add request; only the name and the path tell them apart.
        return "/group/savedlist/remove";
    }
}
