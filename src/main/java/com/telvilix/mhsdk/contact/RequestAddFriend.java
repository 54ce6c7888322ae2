package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Asks for a friendship with a contact, or accepts one. The answer's desc is "ok" when the
 * friendship is in place at once, else the request waits for the peer.
 */
class RequestAddFriend extends RequestContact {
    @SerializedName("userid")
    private final String userid;
    /**
     * The id of the contact asked.
     */
    @SerializedName("sponsorjid")
    private final String sponsorjid;
    /**
     * The user's own type, "PERSON" or "TERMINAL".
     */
    @SerializedName("sponsortype")
    private final String sponsortype;
    @SerializedName("targettype")
    private final String targettype;
    @SerializedName("nickname")
    private final String nickname;
    @SerializedName("targetnickname")
    private final String targetNickname;
    @SerializedName("comment")
    private final String comment;
    /**
     * "bind" when the request follows a message; absent otherwise.
     */
    @SerializedName("channel")
    private final String channel;

    RequestAddFriend(String userid, String sponsorjid, String sponsortype, String targettype,
                     String nickname, String targetNickname, String comment, String channel,
                     CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.userid = userid;
        this.sponsorjid = sponsorjid;
        this.sponsortype = sponsortype;
        this.targettype = targettype;
        this.nickname = nickname;
        this.targetNickname = targetNickname;
        this.comment = comment;
        this.channel = channel;
    }

    @Override
    protected boolean validate() {
        // Only userid and sponsorjid are required; all other fields may be null.
        return !StringUtil.isEmpty(userid) && !StringUtil.isEmpty(sponsorjid);
    }

    @Override
    public String getName() {
        // The request name differs from the URL path; the two are kept separately.
        return "pgm.contact.add";
    }

    @Override
    public String getUrlPath() {
        return "/contact/add/friend";
    }

    /**
     * desc is "ok" when the friendship is in place at once. Otherwise the request waits for the
     * peer.
     */
    static class SuccessRsp {
        @SerializedName("desc")
        String desc;
    }
}
