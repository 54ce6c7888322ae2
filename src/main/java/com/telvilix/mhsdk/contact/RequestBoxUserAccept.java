package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Accepts the invitation to become a user of the device.
 */
class RequestBoxUserAccept extends RequestContact {
    @SerializedName("boxid")
    private final String boxid;

    /**
     * Only the device id goes in the body. No user id is sent with it.
     */
    RequestBoxUserAccept(String boxid, ICallback callback) {
        super(callback);
        this.boxid = boxid;
    }

    @Override
    protected boolean validate() {
        // An empty device id fails validation.
        return !StringUtil.isEmpty(boxid);
    }

    @Override
    public String getName() {
        return "pgm.device.user.accept";
    }

    @Override
    public String getUrlPath() {
        return "/device/accept/user";
    }
}
