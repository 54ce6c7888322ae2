package com.telvilix.mhsdk.common;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Reads the permissions an account has in a service; the reply is data.user.privilegeids.
 */
class RequestPermission extends RequestByJson {
    /**
     * serv and cmd are the json keys sent; validate is false when either name is null or empty.
     */
    @SerializedName("serv")
    private final String servName;
    @SerializedName("cmd")
    private final String cmdName;

    RequestPermission(String servName, String cmdName, ICallback callback) {
        super(callback);
        this.servName = servName;
        this.cmdName = cmdName;
    }

    @Override
    public String getName() {
        return "permission.query";
    }

    @Override
    public String getUrlPath() {
        return "/permission/query";
    }

    @Override
    protected boolean validate() {
        // Both names must be set for the query to be valid.
        return !StringUtil.isEmpty(servName) && !StringUtil.isEmpty(cmdName);
    }
}
