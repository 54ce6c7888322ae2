package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Asks the server to call this device into the conference; the reply carries live_uri and
 * conf_id when the conference is only watched live.
 */
class RequestCallMe extends RequestConf {
    /**
     * Only confId is validated. clientType and haStatus go out unchecked, and video and front are
     * JSON booleans.
     */
    RequestCallMe(String confId, String clientType, boolean video, String haStatus, boolean front, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.clientType = clientType;
        this.video = video;
        this.haStatus = haStatus;
        this.front = front;
    }

    @Override
    public String getName() {
        return "pgm.conf.callme";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/callme";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    /**
     * This field is transient, so it is kept out of the body and carried only in the path.
     */
    private final transient String confId;
    @SerializedName("clientType")
    private final String clientType;
    @SerializedName("video")
    private final boolean video;
    @SerializedName("haStatus")
    private final String haStatus;
    @SerializedName("front")
    private final boolean front;
}
