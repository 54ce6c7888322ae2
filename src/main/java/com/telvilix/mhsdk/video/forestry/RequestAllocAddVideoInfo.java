package com.telvilix.mhsdk.video.forestry;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Registers a recorded video (mediaType 0) or photo (1) before it is uploaded: who took it, when,
 * how long and where. When "ret" is "0", data says where to put it (bucket, dir, resource code,
 * end point and the sts server that grants the upload).
 */
public class RequestAllocAddVideoInfo extends RequestByJson {
    /**
     * The JSON key is "uid", not the Java name.
     */
    @SerializedName("uid")
    private final String contactId;
    @SerializedName("number")
    private final String number;
    @SerializedName("fileName")
    private final String fileName;
    @SerializedName("fileKey")
    private final String fileKey;
    /**
     * The length is sent as a string, as the caller gives it.
     */
    @SerializedName("timeLength")
    private final String timeLength;
    /**
     * 0 for a video, 1 for a photo.
     */
    @SerializedName("mediaType")
    private final int mediaType;
    /**
     * Coordinates are sent as plain numbers, as the caller gives them.
     */
    @SerializedName("latitude")
    private final double latitude;
    @SerializedName("longitude")
    private final double longitude;

    public RequestAllocAddVideoInfo(String contactId, String number, String fileName, String fileKey,
                                    String timeLength, int mediaType, double latitude, double longitude,
                                    ICallback callback) {
        super(callback);
        this.contactId = contactId;
        this.number = number;
        this.fileName = fileName;
        this.fileKey = fileKey;
        this.timeLength = timeLength;
        this.mediaType = mediaType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String getName() {
        return "forestry.video.alloc";
    }

    @Override
    public String getUrlPath() {
        return "/forestry/video/alloc";
    }

    @Override
    protected boolean validate() {
        // Only fileName is checked; number, fileKey and the rest may be null or empty.
        return !StringUtil.isEmpty(fileName);
    }
}
