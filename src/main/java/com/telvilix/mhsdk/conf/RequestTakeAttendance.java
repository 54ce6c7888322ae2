package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Set;

/**
 * Takes the roll of one member (an empty set ends the roll call).
 */
public class RequestTakeAttendance extends RequestConf {
    RequestTakeAttendance(String confId, Set<Integer> memberIds, CallbackX<?, FailureRsp> callback) {
        super(callback);
        this.confId = confId;
        this.memberIds = memberIds;
    }

    @Override
    public String getName() {
        return "pgm.conf.takeattendance";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/takeattendance";
    }

    @Override
    protected boolean validate() {
        // Only confId is checked, so an empty id set passes; per the class doc that ends the roll
        // call.
        return !StringUtil.isEmpty(confId);
    }

    /**
     * Error body; msg is shown to the user.
     */
    public static class FailureRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
    }

    private final transient String confId;
    /**
     * A set, so a repeated member id is sent once.
     */
    @SerializedName("mids")
    private final Set<Integer> memberIds;
}
