package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Set;

/**
 * Selects the remote video streams this client receives through the server: one description per
 * stream, with the label (decoder slot) it is shown in. The scenes id orders the selections, so the
 * server keeps only the newest one.
 */
class RequestLoadStreams extends RequestConf {
    /**
     * Each call sends the whole selection. The scenes id has to grow with each new selection for
     * the server to keep the newest one.
     */
    RequestLoadStreams(String confId, int myMemberId, int scenesId, Set<Description> descriptions,
                       ICallback callback) {
        super(callback);
        this.confId = confId;
        this.myMemberId = myMemberId;
        this.scenesId = scenesId;
        this.descriptions = descriptions;
    }

    @Override
    public String getName() {
        return "pgm.conf.member.mss";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/member/mss";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    /**
     * One selected stream: the label it is decoded in, its level value and the member id sending it.
     */
    static class Description {
        /**
         * Description defines no equals or hashCode, so two entries with the same label both stay
         * in the set.
         */
        @SerializedName("label")
        int label;
        @SerializedName("level")
        int level;
        @SerializedName("selected")
        int selected;
    }

    /**
     * Where this client receives RTP: its address and its video port.
     */
    static class RtpInfo {
        /**
         * This class is shared with the LAN and bandwidth-saving selections. This request itself
         * sends no RTP info.
         */
        @SerializedName("rtpIP")
        String rtpIP;
        /**
         * The port is a String, so it is sent as a JSON string.
         */
        @SerializedName("rtpPort")
        String rtpPort;
    }

    private final transient String confId;
    @SerializedName("mid")
    private final int myMemberId;
    @SerializedName("scenesId")
    private final int scenesId;
    @SerializedName("mss")
    private final Set<Description> descriptions;
}
