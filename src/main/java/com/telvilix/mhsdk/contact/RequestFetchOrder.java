package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Fetches the order information of a device; the answer is read as JSON.
 */
class RequestFetchOrder extends RequestContact {
    @SerializedName("deviceid")
    private final String deviceid;

    /**
     * No response type is bound. The ICallback reads the answer as JSON.
     */
    RequestFetchOrder(String deviceid, ICallback callback) {
        super(callback);
        this.deviceid = deviceid;
    }

    @Override
    protected boolean validate() {
        // An empty device id fails validation.
        return !StringUtil.isEmpty(deviceid);
    }

    @Override
    public String getName() {
        return "pgm.device.order";
    }

    @Override
    public String getUrlPath() {
        return "/device/fetch/order";
    }
}
