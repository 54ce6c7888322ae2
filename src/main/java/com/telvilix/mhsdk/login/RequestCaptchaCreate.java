package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * A new image captcha: its base64 image and the id its answer is sent with.
 */
class RequestCaptchaCreate extends RequestByJson {

    static class SuccessRsp {
        @SerializedName("ret")
        int ret;
        @SerializedName("msg")
        String msg;
        @SerializedName("data")
        CaptchaData captchaData;
    }

    static class CaptchaData {
        @SerializedName("image")
        String image;
        /**
         * Sent back as captchaId (the mhsession header) together with the typed text (capcode)
         * when asking for a verification code.
         */
        @SerializedName("session_id")
        String session_id;
    }

    RequestCaptchaCreate(CallbackX<SuccessRsp, ?> callback) {
        super(callback);
    }

    @Override
    public HostType getHostType() {
        return HostType.SECURITY;
    }

    /**
     * No token: a captcha is needed before any login.
     */
    @Override
    public boolean requireAuthorization() {
        return false;
    }

    @Override
    public String getName() {
        return "mhuser.captcha.create";
    }

    @Override
    public String getUrlPath() {
        return "/mhuser/captcha/create";
    }
}
