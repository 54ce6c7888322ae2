package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Reads the record of a case by its business number: the legal-aid info, the legal advice or the
 * conferences held.
 */
class RequestRecordQuery extends RequestByJson {
    /**
     * transient keeps kind out of the JSON body. It only picks the path, so "advisory" requests
     * /lawrecord/advisory.
     */
    private final transient String kind;
    @SerializedName("opNumber")
    private final String opNumber;

    RequestRecordQuery(String kind, String opNumber, ICallback callback) {
        super(callback);
        this.kind = kind;
        this.opNumber = opNumber;
    }

    @Override
    public String getName() {
        // The name is the same for every kind; only the path tells them apart.
        return "lawrecord.query";
    }

    @Override
    public String getUrlPath() {
        return "/lawrecord/" + kind;
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(opNumber);
    }
}
