package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Sets the group's conference authority: "NC" opens it, "UC" closes it (see MHGroup.isEnabled).
 */
class RequestModConfauth extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;
    @SerializedName("confauth")
    private final String confauth;

    RequestModConfauth(String groupid, String confauth, ICallback callback) {
        super(callback);
        this.groupid = groupid;
        this.confauth = confauth;
    }

    @Override
    protected boolean validate() {
        // confauth is not checked; any value, null included, goes to the server as given.
        return !StringUtil.isEmpty(groupid);
    }

    @Override
    public String getName() {
        return "pgm.group.confauth";
    }

    @Override
    public String getUrlPath() {
        return "/group/modify/confauth";
    }
}
