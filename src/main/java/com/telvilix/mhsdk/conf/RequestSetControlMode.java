package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Switches a conference between chairman control ("CHAIRCONTROL") and free mode ("FREE"); the
 * value is the ginfo "mode" that ConfBean reads back.
 */
public class RequestSetControlMode extends RequestConf {
    RequestSetControlMode(String confId, String mode, CallbackX<?, FailureRsp> callback) {
        super(callback);
        this.confId = confId;
        this.mode = mode;
    }

    @Override
    public String getUrlPath() {
        // Control mode, video source and ginfo updates share this path; they differ only in the
        // fields sent.
        return "/conf/" + confId + "/ginfo";
    }

    @Override
    public String getName() {
        return "conf.modify.mode";
    }

    @Override
    protected boolean validate() {
        // The mode string is not checked; any value is sent as is.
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

    @SerializedName("mode")
    private final String mode;

    /**
     * transient keeps confId out of the Gson form; it travels only in the URL path.
     */
    private final transient String confId;
}
