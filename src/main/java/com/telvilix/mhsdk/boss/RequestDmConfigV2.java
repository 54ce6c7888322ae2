package com.telvilix.mhsdk.boss;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * The second dm config endpoint, keyed by the login user only; DeviceManager turns to it when the
 * first one answers 403, 404 or 500. A null version asks for the whole config (Gson leaves a null
 * field out of the body).
 */
public class RequestDmConfigV2 extends RequestByJson
{
    /**
     * Same key as in dm.config, so both endpoints receive the user under the same name.
     */
    @SerializedName("telNo")
    private final String telNo;

    @SerializedName("version")
    private final String version;

    RequestDmConfigV2(String telNo, String version, CallbackX<JsonObject, ?> callback)
    {
        super(callback);
        this.telNo = telNo;
        this.version = version;
    }

    /**
     * Distinct from dm.config, so the fallback call can be told apart from the first by name.
     */
    @Override
    public String getName()
    {
        return "dm.config.v2";
    }

    @Override
    public String getUrlPath()
    {
        return "/dm/v2/config";
    }
}
