package com.telvilix.mhsdk.common;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Reports this phone and its user to an area's statistics url (the full url given).
 */
class RequestUploadPhoneInfo extends RequestByJson {
    /**
     * transient, so Gson leaves the url out of the json body; it is only the target.
     */
    private final transient String url;
    @SerializedName("username")
    private final String userName;
    @SerializedName("areacode")
    private final String areaCode;
    @SerializedName("tenantcode")
    private final String tenantCode;
    @SerializedName("telno")
    private final String telNo;
    @SerializedName("devicetype")
    private final String deviceType;
    @SerializedName("iscrypt")
    private final boolean isCrypt;
    @SerializedName("softid")
    private final String softId;
    @SerializedName("slogid")
    private final String slogId;
    @SerializedName("content")
    private final String content;
    @SerializedName("escape")
    private final boolean escape;
    @SerializedName("stmid")
    private final String stmId;

    /**
     * Parameter order differs from field order (url comes after softId), so keep callers in step
     * when changing it.
     */
    RequestUploadPhoneInfo(String userName, String areaCode, String tenantCode, String telNo, String deviceType,
                           boolean isCrypt, String softId, String url, String slogId, String content,
                           boolean escape, String stmId, ICallback callback) {
        super(callback);
        this.url = url;
        this.userName = userName;
        this.areaCode = areaCode;
        this.tenantCode = tenantCode;
        this.telNo = telNo;
        this.deviceType = deviceType;
        this.isCrypt = isCrypt;
        this.softId = softId;
        this.slogId = slogId;
        this.content = content;
        this.escape = escape;
        this.stmId = stmId;
    }

    /**
     * Sent without authorization.
     */
    @Override
    public boolean requireAuthorization() {
        return false;
    }

    @Override
    public String getName() {
        return "phone.info";
    }

    /**
     * No path: the full url given is the whole target.
     */
    @Override
    public String getUrlPath() {
        return null;
    }

    @Override
    public String getFullUrl() {
        return url;
    }

    @Override
    protected boolean validate() {
        // Only the url is checked; every body field may be null or empty.
        return !StringUtil.isEmpty(url);
    }
}
