package com.telvilix.mhsdk.conf;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MxLog;

/**
 * One member entry of a conference, as pushed in mx.conf3.member and returned by the member
 * queries. Every wrapper field stays null when its key is absent, and null means "not sent".
 */
class ConfMemberBean {
    @SerializedName("v")
    private Integer version;
    @SerializedName("mid")
    private Integer mid;
    @SerializedName("memberID")
    private Integer memberId;
    /**
     * Read from either "uid" or "userID".
     */
    @SerializedName(value = "uid", alternate = "userID")
    private String userId;
    @SerializedName("name")
    private String name;
    @SerializedName("mute")
    private Boolean mute;
    @SerializedName("voiceLevel")
    private Integer voiceLevel;
    @SerializedName("online")
    private Boolean online;
    @SerializedName("vs")
    private Integer videoStatus;
    @SerializedName("cause")
    private String cause;
    /** "CONTROL" for a hidden controller, "OBSERVED" for an observer */
    @SerializedName("multiview")
    private String multiviewType;
    @SerializedName("role")
    private Integer role;

    /**
     * Returns null when the json does not map to a member.
     */
    @Nullable
    static ConfMemberBean fromJson(@Nullable JsonObject json) {
        if (json == null) {
            return null;
        }
        try {
            // A type mismatch, such as text in "mid", throws; it is logged and gives null instead
            // of failing the caller.
            return MHConstants.gson.fromJson(json, ConfMemberBean.class);
        } catch (Exception e) {
            MxLog.warn("invalid member", json, e);
            return null;
        }
    }

    Integer getVersion() {
        return version;
    }

    /**
     * The member id under either key, "mid" first.
     */
    Integer getMemberId() {
        // Null when neither key was sent.
        return mid != null ? mid : memberId;
    }

    /**
     * Setting memberId alone is hidden while mid is set, since getMemberId reads mid first.
     */
    void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    void setMid(Integer mid) {
        this.mid = mid;
    }

    String getUserId() {
        return userId;
    }

    /**
     * The user id as a number, or -1 when it is absent or not numeric.
     */
    long getUid() {
        // "123" gives 123; "abc" or null gives -1, so a real uid of -1 cannot be told from none.
        try {
            return userId == null ? -1 : Long.parseLong(userId);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    String getName() {
        return name;
    }

    Boolean getMute() {
        return mute;
    }

    /**
     * 0 when no level was sent.
     */
    int getVoiceLevel() {
        return voiceLevel == null ? 0 : voiceLevel;
    }

    Boolean getOnline() {
        return online;
    }

    Integer getVideoStatus() {
        return videoStatus;
    }

    String getCause() {
        return cause;
    }

    String getMultiviewType() {
        return multiviewType;
    }

    Integer getRole() {
        return role;
    }

    @Override
    public String toString() {
        return "[member " + userId + "/" + getMemberId() + " " + name + " online=" + online + " mute=" + mute + "]";
    }
}
