/*
 * Builds the JSON request that posts the same feedback fields as RequestFeedbackAdd to a sync
 * endpoint whose complete URL the caller supplies. requireAuthorization returns false. Instead, an
 * Authorization header taken from a caller-given value is written onto the OkHttp Request.Builder
 * in hookBeforeRequestBuild. getUrlPath returns null, and getFullUrl returns the stored address.
 */
package com.telvilix.mhsdk.boss;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.RequestByJson;

import okhttp3.Request;

public class RequestFeedbackSyncAdd extends RequestByJson
{

    public static class SuccessRsp
    {
        @SerializedName("id")
        public String feedbackId;
    }

    /**
     * Used verbatim as the request URL; nothing is appended to it, unlike the sync picture upload,
     * which adds a path to its domain.
     */
    private final String fullUrl;
    private final String authorization;

    @SerializedName("telNo")
    private final String telNo;

    @SerializedName("appKey")
    private final String appKey;

    @SerializedName("type")
    private final String type;

    @SerializedName("desc")
    private final String desc;

    @SerializedName("operinfo")
    private final String operinfo;

    @SerializedName("appver")
    private final String appver;

    @SerializedName("deviceid")
    private final String deviceid;

    @SerializedName("netinfo")
    private final String netinfo;

    @SerializedName("devicetype")
    private final String devicetype;

    @SerializedName("osver")
    private final String osver;




    /**
     * siteSyncUrlDomain becomes the whole target URL and authorization becomes the header value.
     * The remaining strings map to their JSON keys, with feedbackType sent as type.
     */
    RequestFeedbackSyncAdd(String siteSyncUrlDomain,
                           String authorization,
                           String telNo,
                           String appKey,
                           String feedbackType,
                           String desc,
                           String appver,
                           String osver,
                           String operinfo,
                           String netinfo,
                           String devicetype,
                           String deviceid,
                           CallbackX<SuccessRsp, ?> callback)
    {
        super(callback);
        this.fullUrl = siteSyncUrlDomain;
        this.authorization = authorization;

        this.type = feedbackType;
        this.desc = desc;
        this.appver = appver;
        this.osver = osver;
        this.operinfo = operinfo;
        this.netinfo = netinfo;
        this.devicetype = devicetype;
        this.deviceid = deviceid;
        this.appKey = appKey;
        this.telNo = telNo;
    }

    @Override
    public boolean hookBeforeRequestBuild(Request.Builder builder)
    {
        // The header value is passed through unchanged, so the caller must supply any scheme
        // prefix the server expects.
        builder.header("Authorization", authorization);
        return true;
    }

    @Override
    public boolean requireAuthorization()
    {
        return false;
    }

    @Override
    public String getUrlPath()
    {
        return null;
    }

    @Override
    public String getName()
    {
        return "syncfeedback.add";
    }

    @Override
    public String getFullUrl()
    {
        return fullUrl;
    }
}
