package com.telvilix.mhsdk.common;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Reads back the content stored under a dimension (QR) code.
 */
public class RequestDimensionDecode extends RequestByJson {
    @SerializedName("qrid")
    private final String qrId;

    RequestDimensionDecode(String qrId, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.qrId = qrId;
    }

    /**
     * The json stored by dimension.generate under this code.
     */
    public static class SuccessRsp {
        @SerializedName("content")
        public JsonObject content;
    }

    @Override
    public String getName() {
        return "dimension.decode";
    }

    @Override
    public String getUrlPath() {
        return "/dimension/decode";
    }

    /**
     * A null or empty qrId fails validation.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(qrId);
    }
}
