package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Takes the device of the given account (as scanned from it) out of the user's contacts.
 */
class RequestFetchBox extends RequestContact {
    /**
     * This is the account scanned from the device, not a device id.
     */
    @SerializedName("uin")
    private final String uin;

    RequestFetchBox(String uin, ICallback callback) {
        super(callback);
        this.uin = uin;
    }

    @Override
    protected boolean validate() {
        // An empty account fails validation.
        return !StringUtil.isEmpty(uin);
    }

    @Override
    public String getName() {
        return "pgm.device.fetch";
    }

    @Override
    public String getUrlPath() {
        return "/device/fetch/box";
    }
}
