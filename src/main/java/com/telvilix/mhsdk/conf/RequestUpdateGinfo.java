package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Changes the display name and the lesson name shown for a conference.
 */
class RequestUpdateGinfo extends RequestConf {

    static class SuccessRsp {
    }

    RequestUpdateGinfo(String confId, String displayName, String lessonName, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.displayName = displayName;
        this.lessonName = lessonName;
    }

    @Override
    public String getUrlPath() {
        // the same ginfo path as the other conference modifications
        return "/conf/" + confId + "/ginfo";
    }

    @Override
    public String getName() {
        return "conf.modify.ginfo";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    @SerializedName("displayName")
    private final String displayName;

    @SerializedName("lessonName")
    private final String lessonName;

    private final transient String confId;
}
