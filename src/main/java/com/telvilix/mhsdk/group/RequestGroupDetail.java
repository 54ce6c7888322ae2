/*
 * Requests the details of one group, which can be identified by group id, chat id or share id,
 * with membersflag passed through. The response maps onto SuccessRsp, which holds the group
 * attributes, member and appending lists, and optional value-added services. Gson runs
 * SuccessRsp's no-arg constructor, so its field initializers stay in effect. Keys missing from the
 * response therefore leave membersCount and inviteesCount at -1 and shareId at "-1".
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class RequestGroupDetail extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;
    @SerializedName("chatid")
    private final String chatid;
    @SerializedName("shareid")
    private final String shareid;
    @SerializedName("membersflag")
    private final String membersflag;

    RequestGroupDetail(String groupid, String chatid, String shareid, String membersflag, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.groupid = groupid;
        this.chatid = chatid;
        this.shareid = shareid;
        this.membersflag = membersflag;
    }

    @Override
    protected boolean validate() {
        // Any one non-empty identifier is enough. For example, an empty groupid with chatid "5"
        // passes, but all three empty fails.
        return !StringUtil.isEmpty(groupid) || !StringUtil.isEmpty(chatid) || !StringUtil.isEmpty(shareid);
    }

    @Override
    public String getName() {
        return "pgm.group.detail";
    }

    @Override
    public String getUrlPath() {
        return "/group/v2/display/detail";
    }

    static class SuccessRsp {
        @SerializedName("groupid")
        String groupid;
        @SerializedName("name")
        String name;
        /**
         * The owner is read as a number here, while RequestCreateGroup sends owner as a string.
         */
        @SerializedName("owner")
        long owner;
        @SerializedName("invite")
        String invite;
        @SerializedName("confauth")
        String confAuth;
        @SerializedName("mainlecturer")
        String mainlecturer;
        @SerializedName("mainclassroom")
        String mainclassroom;
        @SerializedName("grouptype")
        String groupType;
        @SerializedName("tp_chatid")
        String tpChatid;
        @SerializedName("vip")
        String vip;
        @SerializedName("vipname")
        String vipname;
        @SerializedName("scheduleTag")
        long scheduleTag;
        @SerializedName("membersflag")
        String membersFlag;
        @SerializedName("open_id")
        String openId;
        /**
         * May be absent from the response, leaving the list null.
         */
        @Nullable
        @SerializedName("addservices")
        List<ValueAddedServiceBean> valueAddedServices;
        @SerializedName("members")
        List<MemberInfo> members;
        @SerializedName("appendings")
        List<AppendingInfo> appendings;
        /**
         * Stays -1 when members_total is absent, which keeps it distinct from a real count of 0.
         */
        @SerializedName("members_total")
        int membersCount = -1;
        @SerializedName("invitees_total")
        int inviteesCount = -1;
        /**
         * Defaults to "-1" when share_id is absent. RequestGroupDetailWithoutMember's response
         * replaces this default with "0".
         */
        @SerializedName("share_id")
        String shareId = "-1";
        @Nullable @SerializedName("isRandomSort")
        String isRandomSort;

        /**
         * Gson uses this constructor, so the -1 and "-1" initializers above apply to every parsed
         * response.
         */
        public SuccessRsp() {}

        /**
         * A member as returned by the server. The id is numeric, and the gnick key fills
         * nicknameInGroup.
         */
        static class MemberInfo {
            @SerializedName("id")
            long id;
            @SerializedName("type")
            String type;
            @SerializedName("tmpnickname")
            String tmpnickname;
            @SerializedName("remark")
            String remark;
            @SerializedName("gnick")
            String nicknameInGroup;
            @SerializedName("is_attacher")
            boolean attacher;
        }

        static class AppendingInfo {
            @SerializedName("id")
            long id;
        }

        static class ValueAddedServiceBean {
            @SerializedName("type")
            String type;
            @SerializedName("loc")
            String location;
        }

    }
}
