package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Calls every member that is not in the conference ("true") or stops calling ("false").
 */
class RequestCallAll extends RequestConf {
    RequestCallAll(String confId, String call, ICallback callback) {
        super(callback);
        this.confId = confId;
        // The flag is a String, so the body carries {"call":"true"} or {"call":"false"} as JSON
        // strings, not as a JSON boolean.
        this.call = call;
    }

    @Override
    public String getName() {
        return "pgm.conf.callall";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/callall";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    /**
     * This field is transient, so Gson leaves it out of the body. The id reaches the server only
     * through the URL path.
     */
    private final transient String confId;
    @SerializedName("call")
    private final String call;
}
