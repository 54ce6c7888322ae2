package com.telvilix.mhsdk.common;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Stores a content on the server under a short dimension (QR) code; the reply carries the code.
 * version and size are optional.
 */
public class RequestDimensionGenerate extends RequestByJson {
    @SerializedName("content")
    private final JsonObject content;
    /**
     * Integer, not int, so a missing version stays null; size may be null as well.
     */
    @SerializedName("version")
    private final Integer version;
    @SerializedName("size")
    private final String size;

    RequestDimensionGenerate(JsonObject content, Integer version, String size, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.content = content;
        this.version = version;
        this.size = size;
    }

    public static class SuccessRsp {
        @SerializedName("qrid")
        public String qrId;
    }

    @Override
    public String getName() {
        return "dimension.generate";
    }

    @Override
    public String getUrlPath() {
        return "/dimension/generate";
    }

    /**
     * Only content is required; a null content fails validation.
     */
    @Override
    protected boolean validate() {
        return content != null;
    }
}
