package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * The PC login steps taken on this device: confirm (a key read from the PC's QR code), accept
 * or reject (the PC's login of that key), kick (end the PC's session), bind (pass a box's
 * binding on to the PC).
 */
class RequestPCLogin extends RequestByJson {
    /**
     * The action picks both the path and the name. For example, ACCEPT gives
     * /mhuser/pclogin/accept and "mhuser.pclogin.accept".
     */
    static final String CONFIRM = "confirm";
    static final String ACCEPT = "accept";
    static final String REJECT = "reject";
    static final String KICK = "kick";
    static final String BIND = "bind";

    /**
     * Transient: the action goes into the path, never into the body.
     */
    private final transient String action;
    @SerializedName("key")
    private final String key;
    @SerializedName("info")
    private final String info;

    RequestPCLogin(String action, String key, String info, ICallback callback) {
        super(callback);
        this.action = action;
        this.key = key;
        this.info = info;
    }

    @Override
    public String getName() {
        return "mhuser.pclogin." + action;
    }

    @Override
    public String getUrlPath() {
        return "/mhuser/pclogin/" + action;
    }
}
