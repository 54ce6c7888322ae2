package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Fetches the user's account on the instant messaging service.
 */
public class RequestMyImAccount extends RequestContact {
    @SerializedName("userid")
    private final String userid;

    /**
     * The constructor is package-private, so only this package creates the request. The class and
     * its answer are public for readers elsewhere.
     */
    RequestMyImAccount(String userid, CallbackX<SuccessRsp, ?> callback) {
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
        return "pgm.user.imaccount";
    }

    @Override
    public String getUrlPath() {
        return "/mhuser/im/account";
    }

    public static class SuccessRsp {
        /**
         * Absent when the user has no account there.
         */
        @SerializedName("tp_info")
        public TpInfo tp_info;

        public static class TpInfo {
            /**
             * Both fields are read only when tp_info is present.
             */
            @SerializedName("tp_userid")
            public String tp_userid;
            @SerializedName("tp_pass")
            public String tp_pass;
        }
    }
}
