package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * Pages through the members of a conference: count members from start, in the server's order,
 * optionally limited to the listed uids and without the listed member ids.
 */
class RequestMembersInRange extends RequestConf {
    /**
     * myMid is a String here, although mids elsewhere are ints, so it is sent as a JSON string.
     * step is passed through unchecked.
     */
    RequestMembersInRange(String confId, int seq, String myMid, int start, int step, int count,
                          List<String> uids, List<String> filterMids, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.confId = confId;
        this.seq = seq;
        this.myMid = myMid;
        this.start = start;
        this.step = step;
        this.count = count;
        this.uids = uids;
        this.filterMids = filterMids;
    }

    @Override
    public String getName() {
        return "pgm.conf.members.range";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/members/range";
    }

    @Override
    protected boolean validate() {
        // count must be positive. A request for 0 or fewer members fails validation before
        // anything is sent.
        return !StringUtil.isEmpty(confId) && count > 0;
    }

    static class SuccessRsp {
        @SerializedName("total")
        int total;
        @SerializedName("members")
        List<MembersBean> members;

        /**
         * One member, under the keys of ConfMemberBean, so that the list can be applied to the
         * conference as member json.
         */
        static class MembersBean {
            @SerializedName("mid")
            Integer mid;
            @SerializedName("uid")
            String userId;
            @SerializedName("name")
            String name;
            /**
             * This field is a primitive, unlike its neighbours. A missing "online" key reads as
             * false instead of null, so absence cannot be told apart from offline.
             */
            @SerializedName("online")
            boolean online;
            @SerializedName("mute")
            Boolean mute;
            @SerializedName("vs")
            Integer videoStatus;
            @SerializedName("cause")
            String cause;
            @SerializedName("role")
            Integer role;
            @SerializedName("multiview")
            String multiviewType;
            /**
             * The member version is boxed, so it stays null when the reply omits it.
             */
            @SerializedName("v")
            Integer version;
        }
    }

    private final transient String confId;
    @SerializedName("seq")
    private final int seq;
    @SerializedName("mid")
    private final String myMid;
    @SerializedName("start")
    private final int start;
    @SerializedName("step")
    private final int step;
    @SerializedName("count")
    private final int count;
    @SerializedName("uids")
    private final List<String> uids;
    @SerializedName("filters")
    private final List<String> filterMids;
}
