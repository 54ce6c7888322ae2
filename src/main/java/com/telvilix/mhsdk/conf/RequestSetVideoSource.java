package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Sets the video source of a conference; the value is the ginfo "videoSource" that ConfBean reads
 * back.
 */
class RequestSetVideoSource extends RequestConf {
    RequestSetVideoSource(String confId, String videoSource, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.videoSource = videoSource;
    }

    @Override
    public String getUrlPath() {
        // The same ginfo path as the control mode and ginfo updates; only the field sent differs.
        return "/conf/" + confId + "/ginfo";
    }

    @Override
    public String getName() {
        return "conf.modify.videoSource";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    @SerializedName("videoSource")
    private final String videoSource;

    /**
     * transient keeps confId out of the Gson form; it travels only in the URL path.
     */
    private final transient String confId;
}
