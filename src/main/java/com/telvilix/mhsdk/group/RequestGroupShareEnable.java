package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Turns joining by share id on or off; the answer carries the group's share id, null when
 * sharing is off.
 */
class RequestGroupShareEnable extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;
    /**
     * This goes out as a JSON boolean, unlike history in RequestGroupLocation, which is text.
     */
    @SerializedName("enable")
    private final boolean enable;

    RequestGroupShareEnable(String groupid, boolean enable, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.groupid = groupid;
        this.enable = enable;
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(groupid);
    }

    @Override
    public String getName() {
        return "pgm.group.share.enable";
    }

    @Override
    public String getUrlPath() {
        return "/group/share/enable";
    }

    static class SuccessRsp {
        /**
         * Stays null when the key is absent as well as when sharing is off.
         */
        @SerializedName("share_id")
        String shareId;
    }
}
