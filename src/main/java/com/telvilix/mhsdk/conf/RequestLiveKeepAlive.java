/*
 * Sends the member keep-alive for a conference. The transient confId is used only in the URL path,
 * and validate accepts any value, so a null confId becomes the text null in the path.
 */
package com.telvilix.mhsdk.conf;

import com.telvilix.mhsdk.network.http.ICallback;

class RequestLiveKeepAlive extends RequestConf {
    RequestLiveKeepAlive(String confId, ICallback callback) {
        super(callback);
        this.confId = confId;
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/member/alive";
    }

    @Override
    public String getName() {
        return "pgm.conf.member.alve";
    }

    @Override
    protected boolean validate() {
        return true;
    }

    private final transient String confId;
}
