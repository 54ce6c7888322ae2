package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Applies, after scanning the device, for the user to become one of its users.
 */
class RequestBoxUserApplyByScan extends RequestContact {
    @SerializedName("boxid")
    private final String boxid;

    /**
     * boxid is the device id taken from the scan. It is the only field sent.
     */
    RequestBoxUserApplyByScan(String boxid, ICallback callback) {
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
        return "pgm.device.user.apply";
    }

    @Override
    public String getUrlPath() {
        return "/device/apply/user";
    }
}
