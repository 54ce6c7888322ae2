package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Turns automatic calling of absent members on or off, with the period between rounds.
 */
class RequestCallAuto extends RequestConf {
    /**
     * Both auto and period go in the body even when auto is false. Only the conference id is
     * checked.
     */
    RequestCallAuto(String confId, boolean auto, long period, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.auto = auto;
        this.period = period;
    }

    @Override
    public String getName() {
        return "pgm.conf.autocall";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/autocall";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    /**
     * This field is transient, so Gson skips it. The id is sent only in the path.
     */
    private final transient String confId;
    @SerializedName("auto")
    private final boolean auto;
    @SerializedName("period")
    private final long period;
}
