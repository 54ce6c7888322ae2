package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * Fetches the next count members for a polling layout, from the sequence the last reply gave
 * (nextseq), which the conference keeps.
 */
class RequestMembersForPoll extends RequestConf {
    /**
     * seq, startSeq, uids and filterMids are sent as given.
     */
    RequestMembersForPoll(String confId, int seq, int startSeq, int count,
                          List<String> uids, List<String> filterMids, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.confId = confId;
        this.seq = seq;
        this.startSeq = startSeq;
        this.count = count;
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
        // Unlike the range query, count is not checked here. A zero or negative count is sent to
        // the server as is.
        return !StringUtil.isEmpty(confId);
    }

    /**
     * The members of a page, as in a range query, and where the next poll continues.
     */
    static class SuccessRsp extends RequestMembersInRange.SuccessRsp {
        /**
         * This reply inherits total and members from the range reply. nextseq is 0 when the key is
         * missing.
         */
        @SerializedName("nextseq")
        int nextseq;
    }

    private final transient String confId;
    @SerializedName("seq")
    private final int seq;
    @SerializedName("startSeq")
    private final int startSeq;
    @SerializedName("count")
    private final int count;
    @SerializedName("uids")
    private final List<String> uids;
    @SerializedName("filters")
    private final List<String> filterMids;
}
