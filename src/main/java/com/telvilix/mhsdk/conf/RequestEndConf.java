package com.telvilix.mhsdk.conf;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Ends the conference for every member; the server answers 404 when it is already gone.
 */
class RequestEndConf extends RequestConf {
    /**
     * There are no body fields. The only input is the id in the path, because the field is
     * transient.
     */
    RequestEndConf(String confId, ICallback callback) {
        super(callback);
        this.confId = confId;
    }

    @Override
    public String getName() {
        return "pgm.conf.end";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/endconf";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    private final transient String confId;
}
