package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in person's own info, from the person info request.
 */
public class MyInfo {
    @SerializedName("userId")
    private long userId = -1;
    @SerializedName("countryCode")
    private String countryCode;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("realName")
    private String realName;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("alias")
    private String alias;
    @SerializedName("avatarUrl")
    private String avatarUrl;
    @SerializedName("email")
    private String email;
    @SerializedName("signature")
    private String signature;
    @SerializedName("title")
    private String title;
    @SerializedName("department")
    private String department;

    public long getUserId() {
        return userId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRealName() {
        return realName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAlias() {
        return alias;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getSignature() {
        return signature;
    }

    public String getTitle() {
        return title;
    }

    public String getDepartment() {
        return department;
    }
}
