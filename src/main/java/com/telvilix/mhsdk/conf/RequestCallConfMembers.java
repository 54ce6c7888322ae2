package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Set;

/**
 * Calls members of a conference that are not in it.
 */
class RequestCallConfMembers extends RequestConf {
    /**
     * The set goes out as a JSON array. MemberInfo defines no equals or hashCode, so two entries
     * with the same mid both stay in the set and both are sent.
     */
    RequestCallConfMembers(String confId, Set<MemberInfo> members, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.members = members;
    }

    @Override
    public String getName() {
        return "pgm.conf.members.call";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/members/call";
    }

    @Override
    protected boolean validate() {
        // Only the id is checked. The member set is not looked at before sending.
        return !StringUtil.isEmpty(confId);
    }

    /**
     * One member to call.
     */
    static class MemberInfo {
        @SerializedName("mid")
        int mid;
    }

    private final transient String confId;
    @SerializedName("members")
    private final Set<MemberInfo> members;
}
