package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Changes the display name and the scene (GUIDE, AUTO_GUIDE...) of a conference.
 */
class RequestUpdateGinfo extends RequestConf {

    /**
     * Empty: nothing is read from a successful reply.
     */
    static class SuccessRsp {
    }

    RequestUpdateGinfo(String confId, String displayName, String confScenes, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.displayName = displayName;
        this.confScenes = confScenes;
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
        // Only confId is checked; a null name or scene is passed on as is.
        return !StringUtil.isEmpty(confId);
    }

    @SerializedName("displayName")
    private final String displayName;

    @SerializedName("confScenes")
    private final String confScenes;

    /**
     * transient keeps confId out of the Gson form; it travels only in the URL path.
     */
    private final transient String confId;
}
