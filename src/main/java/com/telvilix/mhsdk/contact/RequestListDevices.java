package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Lists the devices the user administers or uses.
 */
class RequestListDevices extends RequestContact {
    @SerializedName("userid")
    private final String userid;

    /**
     * No response type is bound. The ICallback reads the answer itself.
     */
    RequestListDevices(String userid, ICallback callback) {
        super(callback);
        this.userid = userid;
    }

    @Override
    protected boolean validate() {
        // An empty user id fails validation.
        return !StringUtil.isEmpty(userid);
    }

    @Override
    public String getName() {
        return "pgm.device.list";
    }

    @Override
    public String getUrlPath() {
        return "/device/list/devices";
    }
}
