package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Collection;

/**
 * Reads members of a conference by member id or by user id (either list may be null); the reply
 * is {"members": [member...]}.
 */
class RequestMembersById extends RequestConf {
    /**
     * The two lists are separate keys in the body. Validate checks neither, so a request with both
     * lists null still goes out.
     */
    RequestMembersById(String confId, Collection<Integer> mids, Collection<String> uids, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.mids = mids;
        this.uids = uids;
    }

    @Override
    public String getName() {
        return "pgm.conf.members";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/members";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    private final transient String confId;
    @SerializedName("mids")
    private final Collection<Integer> mids;
    @SerializedName("uids")
    private final Collection<String> uids;
}
