package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Set;

import okhttp3.RequestBody;

/**
 * Changes the member type of members of a conference.
 */
class RequestUpdateMbrType extends RequestConf {
    /**
     * The set must not be null, since getBody calls size() on it.
     */
    RequestUpdateMbrType(String confId, Set<MemberInfo> members, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.members = members;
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
        // An empty confId or an empty member set gives no body. Only the set is serialized, so the
        // body is a bare array without the "members" key.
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

    /**
     * One member and its member type.
     */
    static class MemberInfo {
        /**
         * MemberInfo keeps identity equality, so two entries for the same mid are both sent.
         */
        @SerializedName("mid")
        int mid;

        @SerializedName("mbrType")
        String mbrType;
    }

    /**
     * transient keeps confId out of the Gson form; it travels only in the URL path.
     */
    private final transient String confId;

    @SerializedName("members")
    private final Set<MemberInfo> members;
}
