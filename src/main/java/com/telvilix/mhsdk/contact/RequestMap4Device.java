package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * Fetches who is bound to a device: its admin and its users, each with a role ("ADMIN" or
 * "USER").
 */
class RequestMap4Device extends RequestContact {
    @SerializedName("deviceid")
    private final String deviceid;

    RequestMap4Device(String deviceid, CallbackX<SuccessRsp, ?> callback) {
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
        return "pgm.device.binds";
    }

    @Override
    public String getUrlPath() {
        return "/device/map/binds";
    }

    static class SuccessRsp {
        @SerializedName("binds")
        List<BindInfoBean> binds;

        static class BindInfoBean {
            @SerializedName("role")
            String role;
            /**
             * The id here is a string, while the other answers read ids as numbers.
             */
            @SerializedName("userid")
            String userID;
            /**
             * What a user of the device is found by in searches.
             */
            @SerializedName("searchkey")
            String searchKey;
        }
    }
}
