package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Joins a running conference as the given user; the mode is NORMAL, OBSERVED or CONTROL.
 */
class RequestJoinConf extends RequestConf {

    RequestJoinConf(String confId, long uid, String name, String mode, int videoState, String haStatus,
                    boolean front, CallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp> callback) {
        super(callback);
        this.confId = confId;
        // The uid is sent as a JSON string, not a number. For example, uid 1001 goes out as
        // "1001".
        this.uid = String.valueOf(uid);
        this.name = name;
        this.mode = mode;
        // The caller chooses the video state here. The non-group create always sends 2.
        this.videoState = videoState;
        this.haStatus = haStatus;
        this.front = front;
    }

    @Override
    public String getName() {
        return "pgm.conf.join";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/join";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    private final transient String confId;
    @SerializedName("uid")
    private final String uid;
    @SerializedName("name")
    private final String name;
    @SerializedName("mode")
    private final String mode;
    @SerializedName("vs")
    private final int videoState;
    @SerializedName("haStatus")
    private final String haStatus;
    @SerializedName("front")
    private final boolean front;
}
