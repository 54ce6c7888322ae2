package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;

/**
 * One SIP (media) server of the account, from the account info.
 */
public class FsServerInfo {
    /**
     * Fields absent from the account info stay null, 0 or false.
     */
    @SerializedName("host")
    public String host;
    @SerializedName("sipPort")
    public int sipPort;
    @SerializedName("tlsPort")
    public int tlsPort;
    @SerializedName("weight")
    public int weight;
    @SerializedName("available")
    public boolean available;
    @SerializedName("preferred")
    public boolean preferred;
}
