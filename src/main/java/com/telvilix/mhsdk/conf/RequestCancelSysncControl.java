package com.telvilix.mhsdk.conf;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Withdraws the layout control of a conference.
 */
class RequestCancelSysncControl extends RequestConf {
    /**
     * There are no body fields. The only input is the conference id, and it travels in the path
     * because the field is transient.
     */
    RequestCancelSysncControl(String confId, ICallback callback) {
        super(callback);
        this.confId = confId;
    }

    @Override
    public String getName() {
        return "pgm.conf.layout.cancel";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/layout/cancel";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    private final transient String confId;
}
