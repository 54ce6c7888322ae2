package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Set;

/**
 * Invites contacts into a conference; required members are called as main members.
 */
class RequestAddMembers extends RequestConf {
    RequestAddMembers(String confId, Set<MemberInfo> members, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.members = members;
    }

    @Override
    public String getName() {
        return "pgm.conf.members.add";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/members/add";
    }

    @Override
    protected boolean validate() {
        // An empty conference id is rejected, because it would produce the path
        // "/conf//members/add".
        return !StringUtil.isEmpty(confId);
    }

    /**
     * One invited contact.
     */
    static class MemberInfo {
        @SerializedName("uid")
        String userId;
        @SerializedName("name")
        String name;
        @SerializedName("required")
        boolean required;
    }

    /**
     * Transient, so Gson leaves it out of the body. It only goes into the URL path.
     */
    private final transient String confId;
    /**
     * Serialized as "members". MemberInfo defines no equals or hashCode, so a hash-based set keeps
     * two entries for the same uid.
     */
    @SerializedName("members")
    private final Set<MemberInfo> members;
}
