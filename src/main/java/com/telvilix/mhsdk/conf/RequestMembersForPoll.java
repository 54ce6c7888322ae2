package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * Fetches the next members for a polling layout, continuing after the sequence the last reply
 * gave (nextseq).
 */
class RequestMembersForPoll extends RequestConf {
    RequestMembersForPoll(String confId, int seq, int videoSelectType, int filterNumber,
                          List<String> uids, List<String> filterMids, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.confId = confId;
        this.seq = seq;
        this.videoSelectType = videoSelectType;
        this.filterNumber = filterNumber;
        this.uids = uids;
        this.filterMids = filterMids;
    }

    @Override
    public String getName() {
        return "pgm.conf.members.poll";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/members/poll";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    /**
     * The members of a page, as in a range query, and where the next poll continues.
     */
    static class SuccessRsp extends RequestMembersInRange.SuccessRsp {
        @SerializedName("nextseq")
        int nextseq;
    }

    private final transient String confId;
    @SerializedName("seq")
    private final int seq;
    @SerializedName("videoSelectType")
    private final int videoSelectType;
    @SerializedName("count")
    private final int filterNumber;
    @SerializedName("uids")
    private final List<String> uids;
    @SerializedName("filters")
    private final List<String> filterMids;
}
