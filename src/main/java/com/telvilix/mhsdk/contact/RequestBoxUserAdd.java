package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Invites contacts to become users of the device, with a message.
 */
class RequestBoxUserAdd extends RequestContact {
    @SerializedName("boxid")
    private final String boxid;
    @SerializedName("users")
    private final List<String> users;
    @SerializedName("message")
    private final String message;

    RequestBoxUserAdd(String boxid, Collection<String> users, String message, ICallback callback) {
        super(callback);
        this.boxid = boxid;
        // The invitees are copied, so they are fixed at construction. A null collection throws
        // NullPointerException here.
        this.users = new ArrayList<>(users);
        this.message = message;
    }

    @Override
    protected boolean validate() {
        // A device id and at least one invitee are both needed. The message is not checked and may
        // be null or empty.
        return !StringUtil.isEmpty(boxid) && !users.isEmpty();
    }

    @Override
    public String getName() {
        return "pgm.device.user.add";
    }

    @Override
    public String getUrlPath() {
        return "/device/add/users";
    }
}
