package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Saves the user's personal information; fields left null are not sent and stay as they are.
 * The answer carries a result code and message (ret 0 is success).
 */
class RequestPutPersonInfo extends RequestContact {
    @SerializedName("userid")
    private final String userid;
    @SerializedName("name")
    private final String name;
    @SerializedName("nickname")
    private final String nickname;
    /**
     * This is an Integer, so null leaves sex as it is. A 0 would set it to undisclosed.
     */
    @SerializedName("sex")
    private final Integer sex;
    @SerializedName("city")
    private final String city;
    @SerializedName("province")
    private final String province;
    @SerializedName("area")
    private final String area;
    @SerializedName("address")
    private final String address;
    /**
     * Sent under the key "describe".
     */
    @SerializedName("describe")
    private final String describe;

    RequestPutPersonInfo(String userid, String name, String nickname, Integer sex, String city,
                         String province, String area, String address, String describe,
                         CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.userid = userid;
        this.name = name;
        this.nickname = nickname;
        this.sex = sex;
        this.city = city;
        this.province = province;
        this.area = area;
        this.address = address;
        this.describe = describe;
    }

    @Override
    protected boolean validate() {
        // Only userid is needed. Every other field may be null and is then left unchanged.
        return !StringUtil.isEmpty(userid);
    }

    @Override
    public String getName() {
        return "pgm.user.personinfo";
    }

    @Override
    public String getUrlPath() {
        return "/mhuser/put/personinfo";
    }

    static class SuccessRsp {
        /**
         * If ret is missing from the answer it stays 0, which reads as success.
         */
        @SerializedName("ret")
        int ret;
        @SerializedName("msg")
        String msg;
    }
}
