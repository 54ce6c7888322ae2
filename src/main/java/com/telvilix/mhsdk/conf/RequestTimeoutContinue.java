package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Extends a conference that warned of its time-out by the given number of seconds.
 */
class RequestTimeoutContinue extends RequestConf {
    RequestTimeoutContinue(String confId, int seconds, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.seconds = seconds;
    }

    @Override
    public String getName() {
        return "pgm.conf.timeout.continue";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/timeout/continue";
    }

    @Override
    protected boolean validate() {
        // seconds is not checked; zero or a negative count is sent as is.
        return !StringUtil.isEmpty(confId);
    }

    private final transient String confId;
    /**
     * The key is "continue", a Java keyword, so the field takes another name.
     */
    @SerializedName("continue")
    private final int seconds;
}
