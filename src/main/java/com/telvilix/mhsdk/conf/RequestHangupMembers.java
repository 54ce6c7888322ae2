package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Set;

/**
 * Hangs up members of a conference.
 */
class RequestHangupMembers extends RequestConf {
    /**
     * Only the conference id is checked. The member set is sent as given.
     */
    RequestHangupMembers(String confId, Set<Long> memberIds, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.memberIds = memberIds;
    }

    @Override
    public String getName() {
        return "pgm.conf.members.hangup";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/members/hangup";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    private final transient String confId;
    /**
     * Member ids are Long here, while other requests send int mids. Both serialize as JSON
     * numbers.
     */
    @SerializedName("mids")
    private final Set<Long> memberIds;
}
