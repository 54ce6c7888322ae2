package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Set;

/**
 * Subscribes to the pushes of the given members; the reply carries their current entries
 * under members.members.
 */
class RequestSubscribeMembers extends RequestConf {
    RequestSubscribeMembers(String confId, Set<Integer> memberIds, int seq, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.memberIds = memberIds;
        this.seq = seq;
    }

    @Override
    public String getName() {
        return "pgm.conf.members.subscribe";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/members/subscribe";
    }

    @Override
    protected boolean validate() {
        // Only confId is checked; a null or empty id set still passes.
        return !StringUtil.isEmpty(confId);
    }

    private final transient String confId;
    /**
     * A set, so a repeated member id is sent once.
     */
    @SerializedName("mids")
    private final Set<Integer> memberIds;
    /**
     * seq is sent as given; this class does not advance it.
     */
    @SerializedName("seq")
    private final int seq;
}
