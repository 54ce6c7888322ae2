package com.telvilix.mhsdk;

import com.google.gson.annotations.SerializedName;

/**
 * The answer envelope the server wraps its payloads in: {"ret": 0, "msg": "...", "data": {...}}.
 * A request's SuccessRsp extends it with its payload type, which Gson resolves for data.
 */
public class CommonResponse<T> {
    @SerializedName("ret")
    public int ret;
    @SerializedName("msg")
    public String msg;
    /**
     * Null when the answer has no data; only a subclass that fixes T lets Gson read data as that
     * type.
     */
    @SerializedName("data")
    public T data;

    /**
     * For answers whose data carries nothing the caller reads.
     */
    public static class EmptyResponse extends CommonResponse<Object> {
    }
}
