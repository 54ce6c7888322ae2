package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Removes users from the device.
 */
class RequestBoxUserRemove extends RequestContact {
    @SerializedName("boxid")
    private final String boxid;
    @SerializedName("users")
    private final List<String> users;

    RequestBoxUserRemove(String boxid, Collection<String> users, ICallback callback) {
        super(callback);
        this.boxid = boxid;
        // The users are copied, so the list is fixed at construction. A null collection throws
        // NullPointerException here.
        this.users = new ArrayList<>(users);
    }

    @Override
    protected boolean validate() {
        // A device id and at least one user to remove are both needed.
        return !StringUtil.isEmpty(boxid) && !users.isEmpty();
    }

    @Override
    public String getName() {
        return "pgm.device.user.remove";
    }

    @Override
    public String getUrlPath() {
        return "/device/remove/users";
    }
}
