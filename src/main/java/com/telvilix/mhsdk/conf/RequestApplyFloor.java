package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Applies for the floor (true) or withdraws the application (false).
 */
class RequestApplyFloor extends RequestConf {
    RequestApplyFloor(String confId, boolean apply, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.apply = apply;
    }

    @Override
    public String getName() {
        return "pgm.conf.applyfloor";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/applyfloor";
    }

    @Override
    protected boolean validate() {
        // An empty id is rejected, because it would yield "/conf//applyfloor".
        return !StringUtil.isEmpty(confId);
    }

    /**
     * Transient, so Gson keeps it out of the body. Only "apply" is sent, and the id goes into the
     * URL.
     */
    private final transient String confId;
    @SerializedName("apply")
    private final boolean apply;
}
