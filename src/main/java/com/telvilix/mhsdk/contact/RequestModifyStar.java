package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Stars a contact ("true") or unstars it ("false").
 */
class RequestModifyStar extends RequestContact {
    @SerializedName("userid")
    private final String userid;
    @SerializedName("contactid")
    private final String contactid;
    @SerializedName("star")
    private final String star;

    RequestModifyStar(String userid, String contactid, String star, ICallback callback) {
        super(callback);
        this.userid = userid;
        this.contactid = contactid;
        // Passed through as given. Only "true" and "false" carry a meaning.
        this.star = star;
    }

    @Override
    protected boolean validate() {
        // Both ids are needed. The star value is not checked.
        return !StringUtil.isEmpty(userid) && !StringUtil.isEmpty(contactid);
    }

    @Override
    public String getName() {
        return "pgm.contact.star";
    }

    @Override
    public String getUrlPath() {
        return "/contact/modify/star";
    }
}
