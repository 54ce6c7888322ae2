package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Set;

/**
 * Selects the streams this client pulls over the LAN from the senders directly; each description
 * also names the sending user, and the RTP address tells the senders where to send.
 */
class RequestLoadStreams4Lan extends RequestConf {
    /**
     * descriptions and rtpInfo are sent as given. Only the conference id is checked.
     */
    RequestLoadStreams4Lan(String confId, int myMemberId, int scenesId, Set<Description> descriptions,
                           RequestLoadStreams.RtpInfo rtpInfo, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.myMemberId = myMemberId;
        this.scenesId = scenesId;
        this.descriptions = descriptions;
        this.rtpInfo = rtpInfo;
    }

    @Override
    public String getName() {
        return "lan_stream.select";
    }

    @Override
    public String getUrlPath() {
        return "/lmsfm/select";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    /**
     * Gson writes the inherited label, level and selected fields as well as uid.
     */
    static class Description extends RequestLoadStreams.Description {
        @SerializedName("uid")
        String uid;
    }

    /**
     * This field is not transient. The fixed /lmsfm/select path carries no id, so it goes in the
     * body as "confid".
     */
    @SerializedName("confid")
    private final String confId;
    @SerializedName("mid")
    private final int myMemberId;
    @SerializedName("scenesId")
    private final int scenesId;
    /**
     * The selection goes under "selector" here, not "mss" as in the server-side selection.
     */
    @SerializedName("selector")
    private final Set<Description> descriptions;
    @SerializedName("rtp")
    private final RequestLoadStreams.RtpInfo rtpInfo;
}
