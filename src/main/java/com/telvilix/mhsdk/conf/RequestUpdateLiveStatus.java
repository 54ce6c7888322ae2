/*
 * Reports whether this user is live in a conference. The constructor puts one MemberInfo into the
 * set, and getBody sends that set to the conference's members/status path.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

import okhttp3.RequestBody;

class RequestUpdateLiveStatus extends RequestConf {
    RequestUpdateLiveStatus(
            String confId, int selfUserID, boolean isLive, ICallback callback) {
        super(callback);
        this.confId = confId;

        MemberInfo memberInfo = new MemberInfo();
        memberInfo.mid = selfUserID;
        memberInfo.liveInConf = isLive;

        this.members.add(memberInfo);
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/members/status";
    }

    /**
     * Serializes only the set, so the body is a bare JSON array such as
     * [{"mid":7,"liveInConf":true}] with no members wrapper. The constructor always adds one
     * entry, so a null body comes only when StringUtil.isEmpty reports confId empty.
     */
    @Override
    public RequestBody getBody() {
        if (!StringUtil.isEmpty(this.confId)
                && this.members.size() > 0) {
            return RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(this.members));
        } else {
            return null;
        }
    }

    @Override
    public String getName() {
        return "pgm.conf.updateMember";
    }

    private static class MemberInfo {
        @SerializedName("mid")
        long mid;

        @SerializedName("liveInConf")
        boolean liveInConf;
    }

    private final transient String confId;

    @SerializedName("members")
    private final Set<MemberInfo> members = new HashSet<>();
}
