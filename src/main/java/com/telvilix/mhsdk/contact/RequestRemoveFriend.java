package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Ends the friendship with a contact.
 */
class RequestRemoveFriend extends RequestContact {
    @SerializedName("userid")
    private final String userid;
    @SerializedName("contactid")
    private final String contactid;

    /**
     * userid is the user ending the friendship, and contactid is the friend removed.
     */
    RequestRemoveFriend(String userid, String contactid, ICallback callback) {
        super(callback);
        this.userid = userid;
        this.contactid = contactid;
    }

    @Override
    protected boolean validate() {
        // Both ids are needed.
        return !StringUtil.isEmpty(userid) && !StringUtil.isEmpty(contactid);
    }

    @Override
    public String getName() {
        return "pgm.contact.remove";
    }

    @Override
    public String getUrlPath() {
        return "/contact/remove/friend";
    }
}
