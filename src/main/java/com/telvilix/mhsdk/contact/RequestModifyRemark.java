package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Sets the user's remark (alias) for a contact; an empty remark clears it.
 */
class RequestModifyRemark extends RequestContact {
    @SerializedName("userid")
    private final String userid;
    @SerializedName("contactid")
    private final String contactid;
    @SerializedName("remark")
    private final String remark;

    RequestModifyRemark(String userid, String contactid, String remark, ICallback callback) {
        super(callback);
        this.userid = userid;
        this.contactid = contactid;
        // Null becomes "", so the field is still sent and the remark is cleared. Null fields are
        // not sent at all.
        this.remark = remark == null ? "" : remark;
    }

    @Override
    protected boolean validate() {
        // Both ids are needed. The remark may be empty.
        return !StringUtil.isEmpty(userid) && !StringUtil.isEmpty(contactid);
    }

    @Override
    public String getName() {
        return "pgm.contact.remark";
    }

    @Override
    public String getUrlPath() {
        return "/contact/modify/remark";
    }
}
