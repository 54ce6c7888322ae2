package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Reads the high-availability pairing of this device: the status ("HA" when paired) and the uids
 * of the master and the slave.
 */
class RequestHaMyInfo extends RequestConf {
    RequestHaMyInfo(String uid, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.uid = uid;
    }

    @Override
    public String getName() {
        return "ueha.myinfo";
    }

    @Override
    public String getUrlPath() {
        return "/ueha/myinfo";
    }

    @Override
    protected boolean validate() {
        // The uid is the only input and goes in the body, so an empty one is rejected before
        // sending.
        return !StringUtil.isEmpty(uid);
    }

    static class RspData {
        @SerializedName("haStatus")
        String haStatus;
        /**
         * master and slave are read as numbers. If either key is missing, its field is left at 0.
         */
        @SerializedName("master")
        long master;
        @SerializedName("slave")
        long slave;
    }

    static class SuccessRsp {
        @SerializedName("ret")
        int ret;
        @SerializedName("msg")
        String msg;
        @SerializedName("data")
        RspData data;
    }

    @SerializedName("uid")
    private final String uid;
}
