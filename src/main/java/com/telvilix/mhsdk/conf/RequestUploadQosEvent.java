package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Set;

/**
 * Uploads the loss-rate records a conference collected since the last upload.
 */
class RequestUploadQosEvent extends RequestConf {
    RequestUploadQosEvent(String confId, String uid, Set<QosEvents> events, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.uid = uid;
        this.events = events;
    }

    @Override
    public String getName() {
        return "pgm.conf.qos.upload";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/qos/events";
    }

    @Override
    protected boolean validate() {
        // A null or empty event set fails validation, so nothing is uploaded without records.
        return !StringUtil.isEmpty(confId) && events != null && !events.isEmpty();
    }

    /**
     * One record: type 0 audio, 1 video; direct up or down; oid the user sending a received video
     * stream.
     */
    static class QosEvents {
        /**
         * Every field is a string, numbers and timestamp included; callers format them before
         * adding.
         */
        @SerializedName("memberid")
        String memberid;
        @SerializedName("type")
        String type;
        @SerializedName("direct")
        String direct;
        @SerializedName("level")
        String level;
        @SerializedName("label")
        String label;
        @SerializedName("value")
        String value;
        @SerializedName("timestamp")
        String timestamp;
        @SerializedName("oid")
        String oid;
    }

    /**
     * transient keeps confId out of the Gson form; it travels only in the URL path; uid goes in
     * the body.
     */
    private final transient String confId;
    @SerializedName("uid")
    private final String uid;
    @SerializedName("events")
    private final Set<QosEvents> events;
}
