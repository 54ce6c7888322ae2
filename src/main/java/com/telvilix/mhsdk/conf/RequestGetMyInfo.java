package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Reads this client's own member entry in a conference.
 */
public class RequestGetMyInfo extends RequestConf {
    /**
     * The class is public but this constructor is package-private. Only this package can send the
     * request, while others can still read SuccessRsp.
     */
    RequestGetMyInfo(String confId, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.confId = confId;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.GET;
    }

    @Override
    public String getName() {
        return "pgm.conf.member.myinfo";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/member/myinfo";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    /**
     * My member entry, under the keys of ConfMemberBean: callers read "mid" from its json tree,
     * and MHConf applies it as member json.
     */
    public static class SuccessRsp {
        /**
         * These fields are boxed, so a key missing from the reply stays null. That lets a missing
         * key be told apart from 0 or false.
         */
        @SerializedName("mid")
        Integer mid;
        @SerializedName("uid")
        String userId;
        @SerializedName("name")
        String name;
        @SerializedName("online")
        Boolean online;
        @SerializedName("mute")
        Boolean mute;
        @SerializedName("vs")
        Integer videoStatus;
        @SerializedName("cause")
        String cause;
        @SerializedName("role")
        Integer role;
        @SerializedName("multiview")
        String multiviewType;
        @SerializedName("v")
        Integer version;
    }

    private final transient String confId;
}
