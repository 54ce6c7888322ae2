package com.telvilix.mhsdk.boss;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Fetches the device-management (dm) config by the login user alone; the answer has the same
 * form as RequestDmConfig's. A null version (what BossRequestUtil passes) asks for the whole
 * config and is left out of the body.
 */
public class RequestDmConfigV2 extends RequestByJson
{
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
