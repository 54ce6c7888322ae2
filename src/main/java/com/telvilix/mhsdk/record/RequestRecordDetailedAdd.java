package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Adds a case record with its recorded file, its time span and its business type; the reply
 * names the business number (opNumber).
 */
class RequestRecordDetailedAdd extends RequestByJson {
    @SerializedName("groupNumber")
    private final String groupNumber;
    @SerializedName("caseNumber")
    private final String caseNumber;
    @SerializedName("caseName")
    private final String caseName;
    /**
     * All seven fields go into the JSON body under these keys. The times are strings passed
     * through unparsed.
     */
    @SerializedName("fileName")
    private final String fileName;
    @SerializedName("startTime")
    private final String startTime;
    @SerializedName("endTime")
    private final String endTime;
    @SerializedName("type")
    private final String type;

    RequestRecordDetailedAdd(String groupNumber, String caseNumber, String caseName, String fileName, String startTime, String endTime, String type, ICallback callback) {
        super(callback);
        this.groupNumber = groupNumber;
        this.caseNumber = caseNumber;
        this.caseName = caseName;
        this.fileName = fileName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }

    @Override
    public String getName() {
        return "lawrecord.add.detailed";
    }

    @Override
    public String getUrlPath() {
        return "/lawrecord/add/detailed";
    }

    @Override
    protected boolean validate() {
        // Only groupNumber is checked; caseNumber, fileName, the times and type may be empty and
        // still go out.
        return !StringUtil.isEmpty(groupNumber);
    }
}
