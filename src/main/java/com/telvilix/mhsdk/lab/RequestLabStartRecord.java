/*
 * Asks the server to start recording a conference at /mhistoryconf/record/start, still on the PGM
 * host through RequestLab. Its body fields are final and set once in the constructor, so an
 * instance cannot be changed after it is built.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

public class RequestLabStartRecord extends RequestLab {

    /**
     * JSON keys here are camelCase, unlike most lab requests.
     */
    @SerializedName("confID")
    private final String confID;
    @SerializedName("uid")
    private final String uid;//uid
    @SerializedName("startTime")
    private final String startTime;//时间
    @SerializedName("localUri")
    private final String localUri;//uri
    @SerializedName("localHost")
    private final String localHost;//本地地址
    @SerializedName("shared")
    private final String shared;

    /**
     * The callback is typed to SuccessRsp; LabRequestUtil passes one that retries on failure.
     */
    public RequestLabStartRecord(String confID, String uid, String startTime, String localUri, String localHost, String shared, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.confID = confID;
        this.uid = uid;
        this.startTime = startTime;
        this.localUri = localUri;
        this.localHost = localHost;
        this.shared = shared;
    }

    public static class SuccessRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
    }


    @Override
    public String getName() {
        return "mhistoryconf.record.start";
    }

    @Override
    public String getUrlPath() {
        return "/mhistoryconf/record/start";
    }

    @Override
    protected boolean validate() {
        // Always passes, so null fields are not blocked.
        return true;
    }


}
