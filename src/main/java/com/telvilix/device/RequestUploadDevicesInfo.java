package com.telvilix.device;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Uploads this device's information for operations and maintenance: its serial number and the
 * contact it is logged in as, with the two runtime values CollectionAlarmService reads for it.
 * The answer is a JSON object.
 */
public class RequestUploadDevicesInfo extends RequestByJson {

    @SerializedName("sn")
    private final String sn;

    @SerializedName("contactId")
    private final String contactId;

    @SerializedName("contactInfo")
    private final String contactInfo;

    @SerializedName("name")
    private final String name;

    @SerializedName("password")
    private final String password;

    /**
     * The callback receives the server's answer as a JsonObject.
     */
    public RequestUploadDevicesInfo(String sn, String contactId, String contactInfo, String name,
                                    String password, CallbackX<JsonObject, ?> callback) {
        super(callback);
        this.sn = sn;
        this.contactId = contactId;
        this.contactInfo = contactInfo;
        this.name = name;
        this.password = password;
    }

    /**
     * The name this request is known by in the HTTP layer.
     */
    @Override
    public String getName() {
        return "dm.devices.info";
    }

    /**
     * The path is appended to the server address used by RequestByJson.
     */
    @Override
    public String getUrlPath() {
        return "/dm/devices/info";
    }
}
