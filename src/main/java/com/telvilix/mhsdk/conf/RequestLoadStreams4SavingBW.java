package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;
import java.util.Set;

/**
 * Bandwidth-saving stream selection of an e-gov conference: besides the streams it names the layout
 * shown, so the server can build the multicast tree; the reply is a ConfParentMssBean.
 */
class RequestLoadStreams4SavingBW extends RequestConf {
    /**
     * This request uses the plain Description without uid. Neither layout nor rtpInfo is checked
     * before sending.
     */
    RequestLoadStreams4SavingBW(String confId, int myMemberId, int scenesId,
                                Set<RequestLoadStreams.Description> descriptions, MssLayout layout,
                                RequestLoadStreams.RtpInfo rtpInfo, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.myMemberId = myMemberId;
        this.scenesId = scenesId;
        this.descriptions = descriptions;
        this.layout = layout;
        this.rtpInfo = rtpInfo;
    }

    @Override
    public String getName() {
        return "pgm.conf.global.mss";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/global/mss";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    /**
     * A member shown in the layout.
     */
    static class MssMembers {
        /**
         * uid is boxed, unlike mid, so it can be null.
         */
        @SerializedName("uid")
        Long uid;
        @SerializedName("mid")
        int mid;
    }

    /**
     * The layout type value and the members in it.
     */
    static class MssLayout {
        @SerializedName("type")
        String type;
        @SerializedName("members")
        List<MssMembers> members;
    }

    /**
     * This field is transient, so the id travels only in the path, while the layout and RTP info
     * go in the body.
     */
    private final transient String confId;
    @SerializedName("mid")
    private final int myMemberId;
    @SerializedName("scenesId")
    private final int scenesId;
    @SerializedName("mss")
    private final Set<RequestLoadStreams.Description> descriptions;
    @SerializedName("layout")
    private final MssLayout layout;
    @SerializedName("rtp")
    private final RequestLoadStreams.RtpInfo rtpInfo;
}
