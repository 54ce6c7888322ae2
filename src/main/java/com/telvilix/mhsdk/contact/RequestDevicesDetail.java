package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fetches the device data of device contacts: admin, users and serial number.
 */
class RequestDevicesDetail extends RequestContact {
    @SerializedName("ids")
    private final List<String> ids;

    RequestDevicesDetail(Collection<String> ids, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        // The ids are copied. A null collection throws NullPointerException here.
        this.ids = new ArrayList<>(ids);
    }

    @Override
    protected boolean validate() {
        // An empty id list fails validation.
        return !ids.isEmpty();
    }

    @Override
    public String getName() {
        return "pgm.device.detail";
    }

    @Override
    public String getUrlPath() {
        return "/device/display/detail";
    }

    static class SuccessRsp {
        @SerializedName("devices")
        List<DeviceInfo> deviceInfos;

        static class DeviceInfo {
            /**
             * This is read as a number, although the request sends ids as strings.
             */
            @SerializedName("id")
            long id;
            @SerializedName("admin")
            UserBean admin;
            /**
             * Absent when the users are not known; empty when the device has none.
             */
            @SerializedName("users")
            List<UserBean> users;
            /**
             * Holds the device's serial number.
             */
            @SerializedName("sn")
            String sn;

            static class UserBean {
                @SerializedName("id")
                long id;
                @SerializedName("nickname")
                String nickname;
            }
        }
    }
}
