package com.telvilix.mhsdk.video.forestry;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Asks the sts server named by the upload registration for a temporary object-storage credential.
 */
public class RequestStsInfo extends RequestByJson {
    /**
     * transient keeps the url out of the Gson body; it is the address of the request, not a field
     * of it.
     */
    private final transient String stsUrl;

    public RequestStsInfo(String stsUrl, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.stsUrl = stsUrl;
    }

    /**
     * statusCode 200 means the credential was granted.
     */
    public static class SuccessRsp {
        @SerializedName("StatusCode")
        public int statusCode;
        @SerializedName("AccessKeyId")
        public String accessKeyId;
        @SerializedName("AccessKeySecret")
        public String accessKeySecret;
        @SerializedName("SecurityToken")
        public String securityToken;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.GET;
    }

    @Override
    public boolean requireAuthorization() {
        // No SDK authorization is sent, since the sts server is a separate host named by the
        // registration.
        return false;
    }

    @Override
    public String getName() {
        return "sts.info";
    }

    @Override
    public String getUrlPath() {
        // There is no path; getFullUrl gives the whole address instead.
        return null;
    }

    @Override
    public String getFullUrl() {
        return stsUrl;
    }

    @Override
    protected boolean validate() {
        // Without an sts url there is nothing to ask.
        return !StringUtil.isEmpty(stsUrl);
    }
}
