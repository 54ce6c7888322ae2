/*
 * Describes the JSON request that files a feedback problem report at the relative path
 * /feedback/add/problem. The Gson annotations give each field its JSON key. SuccessRsp models the
 * reply, which carries the new feedback id, a sync URL and a site id.
 */
package com.telvilix.mhsdk.boss;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.RequestByJson;

public class RequestFeedbackAdd extends RequestByJson
{
    /**
     * Reply body: the id key is read into feedbackId, and sync_url and site_id are read into
     * syncUrl and siteId.
     */
    public static class SuccessRsp
    {
        @SerializedName("id")
        public String feedbackId;

        @SerializedName("sync_url")
        public String syncUrl;

        @SerializedName("site_id")
        public String siteId;
    }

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
     * The arguments are positional strings in an order that differs from the field declarations,
     * so swapped arguments still compile. feedbackType is sent under the key type.
     */
    RequestFeedbackAdd(String telNo,
                       String appKey, String feedbackType, String desc,String appver, String osver, String operinfo,
                       String netinfo, String devicetype, String deviceid, CallbackX<SuccessRsp, ?> callback)
    {
        super(callback);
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
    public String getName()
    {
        return "feedback.add";
    }


    @Override
    public String getUrlPath()
    {
        return "/feedback/add/problem";
    }
}
