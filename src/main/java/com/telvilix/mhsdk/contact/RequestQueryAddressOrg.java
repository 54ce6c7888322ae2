package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Queries the organization of a user in the address book; the answer's data carries dn, uuid,
 * orgType and locationDn. An error answer means the user is in no address book.
 */
class RequestQueryAddressOrg extends RequestContact {
    /**
     * Not checked, so it may be empty.
     */
    @SerializedName("orgUuid")
    private final String orgUuid;
    @SerializedName("uid")
    private final String uid;

    RequestQueryAddressOrg(String orgUuid, String uid, ICallback callback) {
        super(callback);
        this.orgUuid = orgUuid;
        this.uid = uid;
    }

    @Override
    protected boolean validate() {
        // An empty uid fails validation. Only uid is required.
        return !StringUtil.isEmpty(uid);
    }

    @Override
    public String getName() {
        return "pgm.addressbook.org";
    }

    @Override
    public String getUrlPath() {
        return "/addressbook/query/org";
    }
}
