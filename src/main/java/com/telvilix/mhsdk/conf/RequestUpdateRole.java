package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

import okhttp3.RequestBody;

/**
 * Reports this client's role in the conference (1 speaker, 0 listener).
 */
class RequestUpdateRole extends RequestConf {
    RequestUpdateRole(String confId, int mid, int role, ICallback callback) {
        super(callback);
        this.confId = confId;
        // Wraps the single change in a one-entry set so the body matches the other member status
        // updates.
        MemberInfo memberInfo = new MemberInfo();
        memberInfo.mid = mid;
        memberInfo.role = role;
        this.members = new HashSet<>();
        this.members.add(memberInfo);
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/members/status";
    }

    /**
     * The body is the bare JSON array of member changes, like the live status update.
     */
    @Override
    public RequestBody getBody() {
        // The constructor always adds one entry, so only an empty confId leaves the body null.
        // Only the set is serialized, giving a bare array.
        if (!StringUtil.isEmpty(this.confId) && this.members.size() > 0) {
            return RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(this.members));
        } else {
            return null;
        }
    }

    @Override
    public String getName() {
        return "pgm.conf.updateMember";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    private static class MemberInfo {
        @SerializedName("mid")
        int mid;

        /**
         * role is not checked; any int is sent as is.
         */
        @SerializedName("role")
        int role;
    }

    /**
     * transient keeps confId out of the Gson form; it travels only in the URL path.
     */
    private final transient String confId;

    @SerializedName("members")
    private final Set<MemberInfo> members;
}
