package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

/**
 * Queries the address book entries of users of one type ("PERSON" or "TERMINAL"); the answer is a
 * ContactAddressDetails.
 */
class RequestQueryAddressDetail extends RequestContact {
    /**
     * The organization searched; empty for the user's own.
     */
    @SerializedName("orgUuid")
    private final String orgUuid;
    @SerializedName("type")
    private final String type;
    @SerializedName("uids")
    private final String[] uids;

    RequestQueryAddressDetail(String orgUuid, String type, String[] uids, ICallback callback) {
        super(callback);
        this.orgUuid = orgUuid;
        this.type = type;
        // The array is kept, not copied. Changing it before the body is built changes what is
        // sent.
        this.uids = uids;
    }

    @Override
    protected boolean validate() {
        // A null or empty uids array fails validation. type and orgUuid are not checked.
        return uids != null && uids.length > 0;
    }

    @Override
    public String getName() {
        return "pgm.addressbook.detail";
    }

    @Override
    public String getUrlPath() {
        return "/addressbook/query/detail";
    }
}
