package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Set;

import okhttp3.RequestBody;

/**
 * Mutes or unmutes members of a conference.
 */
public class RequestMuteMember extends RequestConf {
    /**
     * The set is serialized as given; it must not be null, since getBody calls size() on it.
     */
    RequestMuteMember(String confId, Set<MemberInfo> members, CallbackX<?, FailureRsp> callback) {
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
        // "members" key on the field never appears and the body is a bare array.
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
     * One member to mute (true) or to let speak (false).
     */
    static class MemberInfo {
        /**
         * MemberInfo keeps identity equality, so two entries for the same mid are both sent.
         */
        @SerializedName("mid")
        int mid;

        @SerializedName("mute")
        boolean mute;
    }

    /**
     * Error body; msg is shown to the user.
     */
    public static class FailureRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
    }

    /**
     * transient keeps confId out of the Gson form; it travels only in the URL path.
     */
    private final transient String confId;

    @SerializedName("members")
    private final Set<MemberInfo> members;
}
