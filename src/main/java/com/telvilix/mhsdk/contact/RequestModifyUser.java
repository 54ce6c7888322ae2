package com.telvilix.mhsdk.contact;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Changes fields of the account userid names (the user's own, or a box it administers), given as
 * a JSON patch such as {"name": ..., "nickname": ...}.
 */
class RequestModifyUser extends RequestContact {
    @SerializedName("userid")
    private final String userid;
    @SerializedName("patch")
    private final JsonObject patch;

    RequestModifyUser(String userid, JsonObject patch, ICallback callback) {
        super(callback);
        this.userid = userid;
        // The patch is kept, not copied. Changes made to it before the body is built reach the
        // request.
        this.patch = patch;
    }

    @Override
    protected boolean validate() {
        // A null patch fails validation. An empty object passes.
        return !StringUtil.isEmpty(userid) && patch != null;
    }

    @Override
    public String getName() {
        return "pgm.user.modify";
    }

    @Override
    public String getUrlPath() {
        return "/mhuser/modify/user";
    }
}
