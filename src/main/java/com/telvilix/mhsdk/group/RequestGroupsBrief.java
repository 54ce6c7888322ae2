package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.Collection;
import java.util.List;

/**
 * Fetches the brief information of several groups at once, without their member lists.
 */
class RequestGroupsBrief extends RequestGroup {
    @SerializedName("groupids")
    private final Collection<String> groupids;

    RequestGroupsBrief(Collection<String> groupids, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.groupids = groupids;
    }

    @Override
    protected boolean validate() {
        // Only null is refused; an empty collection passes and is sent.
        return groupids != null;
    }

    @Override
    public String getName() {
        return "pgm.group.brief";
    }

    @Override
    public String getUrlPath() {
        return "/group/display/brief";
    }

    static class SuccessRsp {
        @SerializedName("groups")
        List<GroupBean> groups;

        /**
         * The counts default to -1 so that an absent key reads as unknown.
         */
        static class GroupBean {
            @SerializedName("groupid")
            String groupid;
            @SerializedName("name")
            String name;
            /**
             * owner and scheduleTag are numbers that read 0 when absent, unlike the two counts,
             * which default to -1.
             */
            @SerializedName("owner")
            long owner;
            @SerializedName("open_id")
            String openId;
            @SerializedName("tp_chatid")
            String tpChatid;
            @SerializedName("share_id")
            String shareId;
            @SerializedName("scheduleTag")
            long scheduleTag;
            @SerializedName("mainclassroom")
            String mainclassroom;
            @SerializedName("mainlecturer")
            String mainlecturer;
            @SerializedName("invite")
            String invite;
            @SerializedName("members_total")
            int membersCount = -1;
            @SerializedName("invitees_total")
            int inviteesCount = -1;
            @SerializedName("grouptype")
            String groupType;
        }
    }
}
