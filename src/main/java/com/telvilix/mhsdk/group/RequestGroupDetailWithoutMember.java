/*
 * Requests a group's details by group id alone from the withoutmember path, reusing the full
 * detail response shape with a different default for the share id.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

class RequestGroupDetailWithoutMember extends RequestGroup {

    @SerializedName("groupid")
    private final String groupid;

    RequestGroupDetailWithoutMember(String groupid, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.groupid = groupid;
    }

    @Override
    protected boolean validate() {
        // Only the group id is required; an empty one fails.
        return !StringUtil.isEmpty(groupid);
    }

    @Override
    public String getName() {
        return "group.detail.no_member";
    }

    @Override
    public String getUrlPath() {
        return "/group/display/withoutmember";
    }

    /**
     * The parent initializer sets shareId to "-1" and this constructor then overwrites it. When
     * share_id is missing, this response reads "0".
     */
    static class SuccessRsp extends RequestGroupDetail.SuccessRsp {
        public SuccessRsp() {
            shareId = "0";
        }
    }
}
