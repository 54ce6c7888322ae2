package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Queries the corrected address of a user; the answer is a CorrectAddress.
 */
class RequestQueryAddressDetailWithCorrection extends RequestContact {
    /**
     * The organization searched. It is not checked.
     */
    @SerializedName("orgUuid")
    private final String orgUuid;
    @SerializedName("conditions")
    private final Conditions conditions;

    RequestQueryAddressDetailWithCorrection(String orgUuid, Conditions conditions, ICallback callback) {
        super(callback);
        this.orgUuid = orgUuid;
        // The conditions are kept, not copied. Later changes to them reach the body.
        this.conditions = conditions;
    }

    @Override
    protected boolean validate() {
        // Null conditions or an empty uid fail validation. type and orgUuid are not checked.
        return conditions != null && !StringUtil.isEmpty(conditions.uid);
    }

    @Override
    public String getName() {
        return "pgm.addressbook.correction";
    }

    @Override
    public String getUrlPath() {
        return "/addressbook/query/correction";
    }

    static class Conditions {
        @SerializedName("uid")
        String uid;
        /**
         * "CC" for address corrections.
         */
        @SerializedName("type")
        String type;
    }
}
