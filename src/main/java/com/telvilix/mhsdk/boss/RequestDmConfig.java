package com.telvilix.mhsdk.boss;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Fetches the device-management (dm) config for this device, told by the login user, the
 * software id and the device's type, OS build, model and engine version. The answer is a JSON
 * object with one entry a dm key, each {"value": "...", "override": true|false}.
 */
public class RequestDmConfig extends RequestByJson
{
    @SerializedName("telNo")
    private final String telNo;

    @SerializedName("softid")
    private final String softid;

    @SerializedName("devicetype")
    private final String devicetype;

    @SerializedName("osver")
    private final String osver;

    @SerializedName("deviceid")
    private final String deviceid;

    @SerializedName("clientver")
    private final String clientver;

    @SerializedName("btelNo")
    private final String btelNo;

    RequestDmConfig(String telNo, String softid, String devicetype, String osver, String deviceid,
                    String clientver, String btelNo, CallbackX<JsonObject, ?> callback)
    {
        super(callback);
        this.telNo = telNo;
        this.softid = softid;
        this.devicetype = devicetype;
        this.osver = osver;
        this.deviceid = deviceid;
        this.clientver = clientver;
        this.btelNo = btelNo;
    }

    @Override
    public String getName()
    {
        return "dm.config";
    }

    @Override
    public String getUrlPath()
    {
        return "/dm/config";
    }
}
