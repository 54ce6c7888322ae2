package com.telvilix.mhsdk.screenshot;

import com.google.gson.annotations.SerializedName;

/**
 * An FTP server that conference screenshots can be uploaded to, as the server lists them.
 */
public class FtpBean {
    @SerializedName("name")
    private String name;
    @SerializedName("host")
    private String host;
    /**
     * A missing port reads as 0.
     */
    @SerializedName("port")
    private int port;
    /**
     * user and password have no getters. The bean goes whole into RequestScreenShotTask, which
     * sends it under "ftp".
     */
    @SerializedName("user")
    private String user;
    @SerializedName("password")
    private String password;

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
