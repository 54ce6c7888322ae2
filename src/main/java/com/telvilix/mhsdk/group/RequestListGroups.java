package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * Lists the groups a user belongs to: the ordinary ones and the system ones.
 */
class RequestListGroups extends RequestGroup {
    @SerializedName("userid")
    private final String userid;

    RequestListGroups(String userid, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.userid = userid;
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(userid);
    }

    @Override
    public String getName() {
        return "pgm.group.list";
    }

    @Override
    public String getUrlPath() {
        return "/group/display/list";
    }

    static class SuccessRsp {
        @SerializedName("groups")
        List<GroupInfo> groups;
        @SerializedName("sysgroups")
        List<GroupInfo> sysgroups;

        static class GroupInfo {
            /**
             * Only the id is read; any other fields of a group are ignored.
             */
            @SerializedName("id")
            String id;
        }
    }
}
