package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * Fetches a window of members for a patrol (inspection) round over a camera type.
 */
class RequestPatrolInfos extends RequestConf {
    /**
     * Lists are stored as given, not copied; later changes by the caller show up in the request.
     */
    RequestPatrolInfos(String confId, String type, int start, int end, List<String> uids,
                       List<String> filterMids, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.confId = confId;
        this.type = type;
        this.start = start;
        this.end = end;
        this.uids = uids;
        this.filterMids = filterMids;
    }

    @Override
    public String getName() {
        return "pgm.conf.patrol";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/patrol";
    }

    @Override
    protected boolean validate() {
        // Only confId is checked; start, end and the lists go out unchecked.
        return !StringUtil.isEmpty(confId);
    }

    /**
     * length: members in the round; progress: where the round stands; nameRanks: each member's
     * rank in the round.
     */
    static class SuccessRsp {
        /**
         * Entries reuse the member bean of RequestMembersInRange, so a change there changes this
         * reply too.
         */
        @SerializedName("members")
        List<RequestMembersInRange.SuccessRsp.MembersBean> members;
        @SerializedName("length")
        int length;
        @SerializedName("progress")
        int progress;
        @SerializedName("nameRanks")
        Map<String, Double> nameRanks;
    }

    /**
     * transient keeps confId out of the Gson form; it travels only in the URL path.
     */
    private final transient String confId;
    @SerializedName("type")
    private final String type;
    @SerializedName("start")
    private final int start;
    @SerializedName("end")
    private final int end;
    @SerializedName("uids")
    private final List<String> uids;
    /**
     * Sent under "filters", not "filterMids".
     */
    @SerializedName("filters")
    private final List<String> filterMids;
}
