package com.telvilix.mhsdk.boss;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Asks the device-management side for this terminal's dm config. The answer is the dm json that
 * DeviceManager hands to its dispatcher as it is.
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

    /**
     * Package-private, so only the boss package builds this request.
     */
    RequestDmConfig(String telNo,
                    String softid,
                    String devicetype,
                    String osver,
                    String deviceid,
                    String clientver,
                    String btelNo,
                    CallbackX<JsonObject, ?> callback)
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

    /**
     * Distinct from dm.config.v2, so the first call and its fallback can be told apart by name.
     */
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
