package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

import okhttp3.RequestBody;

/**
 * Puts this client in a mute control group, named by its key.
 */
class RequestUpdateMuteControlGroup extends RequestConf {
    RequestUpdateMuteControlGroup(String confId, int mid, String muteGroup, ICallback callback) {
        super(callback);
        this.confId = confId;
        // Wraps the single change in a one-entry set so the body matches the other member status
        // updates.
        MemberInfo memberInfo = new MemberInfo();
        memberInfo.mid = mid;
        memberInfo.muteGroup = muteGroup;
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
         * The group key is sent as given; a null key is not checked here.
         */
        @SerializedName("muteGroup")
        String muteGroup;
    }

    /**
     * transient keeps confId out of the Gson form; it travels only in the URL path.
     */
    private final transient String confId;

    @SerializedName("members")
    private final Set<MemberInfo> members;
}
