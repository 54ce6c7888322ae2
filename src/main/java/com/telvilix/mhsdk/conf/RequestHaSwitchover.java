package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Hands the conference over to the named device of the pair.
 */
class RequestHaSwitchover extends RequestConf {
    RequestHaSwitchover(String confId, String targetUid, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.targetUid = targetUid;
    }

    @Override
    public String getName() {
        return "ueha.switchover";
    }

    @Override
    public String getUrlPath() {
        return "/ueha/switchover";
    }

    @Override
    protected boolean validate() {
        // Both ids are required. They go in the body because the fixed path names neither.
        return !StringUtil.isEmpty(confId) && !StringUtil.isEmpty(targetUid);
    }

    @SerializedName("confid")
    private final String confId;
    @SerializedName("uid")
    private final String targetUid;
}
