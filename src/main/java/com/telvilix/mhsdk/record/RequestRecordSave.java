package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Opens a case record for a group's conference (a law counseling), or renames it; the reply names
 * the business number (opNumber) the case got.
 */
class RequestRecordSave extends RequestByJson {
    /**
     * transient keeps the flag out of the body. True sends to /lawrecord/update and false to
     * /lawrecord/add, both under the name lawrecord.save.
     */
    private final transient boolean update;
    @SerializedName("groupNumber")
    private final String groupNumber;
    @SerializedName("caseNumber")
    private final String caseNumber;
    @SerializedName("caseName")
    private final String caseName;

    RequestRecordSave(boolean update, String groupNumber, String caseNumber, String caseName, ICallback callback) {
        super(callback);
        this.update = update;
        this.groupNumber = groupNumber;
        this.caseNumber = caseNumber;
        this.caseName = caseName;
    }

    @Override
    public String getName() {
        return "lawrecord.save";
    }

    @Override
    public String getUrlPath() {
        return update ? "/lawrecord/update" : "/lawrecord/add";
    }

    @Override
    protected boolean validate() {
        // Only groupNumber is checked; an empty caseNumber or caseName still goes out.
        return !StringUtil.isEmpty(groupNumber);
    }
}
