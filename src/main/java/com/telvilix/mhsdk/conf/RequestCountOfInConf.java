package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Collection;

/**
 * Counts how many of the given members are in the conference.
 */
class RequestCountOfInConf extends RequestConf {
    /**
     * Both lists are sent as given. Validate checks neither, so the server decides what an empty
     * or missing list means.
     */
    RequestCountOfInConf(String confId, Collection<Integer> mids, Collection<String> uids,
                         CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.confId = confId;
        this.mids = mids;
        this.uids = uids;
    }

    @Override
    public String getName() {
        return "pgm.conf.members.count";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/members/count";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    /**
     * count: members of the list that are in the conference; total: members of the list.
     */
    static class SuccessRsp {
        @SerializedName("count")
        int count;
        @SerializedName("total")
        int total;
    }

    /**
     * This field is transient, so it is kept out of the body. The server sees the id only in the
     * path.
     */
    private final transient String confId;
    @SerializedName("mids")
    private final Collection<Integer> mids;
    @SerializedName("uids")
    private final Collection<String> uids;
}
