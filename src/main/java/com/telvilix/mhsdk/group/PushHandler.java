/*
 * Handles group push events. Each handler parses the push JSON with the shared Gson into its own
 * Notify type, looks up the group by groupid, and returns after a warning when no group is found.
 * The handlers then either update group state (flags, members, member count, chat id, name) or
 * write a chat log entry through GroupChatLog. The change and reservation handlers first call
 * refreshGroupMembers and act only in its success callback. The two static helpers give the
 * handlers this user's contact and id, which they use to tell their own actions apart from other
 * users' actions.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.R;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.newtork.push.MHIPushMessageHandler;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.ArrayList;
import java.util.List;

/** 群聊Push消息的处理. */
class PushHandler {

    /**
     * Both helpers read from the contact service on each call. Nothing is cached here, so they
     * reflect the current self contact.
     */
    private static MHIContact getSelfContact() { return MHCore.getInstance().getContactService().getSelfContact(); }
    private static long getSelfUserId() { return MHCore.getInstance().getContactService().getSelfContactId(); }
    /** 参与会议群聊权限变更 */
    public static class ConfAuthChangeHandler implements MHIPushMessageHandler {

        /**
         * When the action is "NC" the conference authority is opened. Any other action, or a
         * missing one, closes it. Hidden groups are left as they are.
         */
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            Notify notify = MHConstants.gson.fromJson(jsonObject, Notify.class);
            MHGroup group = MHGroupFactory.getInstance().getGroup(notify.groupid);
            if(group == null){
                MxLog.warn("invalid group", notify.groupid);
                return;
            }
            if(!group.isHidden())
                group.setOpenConfAuthority("NC".equals(notify.action));
        }

        /**
         * The action defaults to null when the push has no "action" field, and null counts as not
         * "NC".
         */
        static class Notify extends GroupNotify{
            String action;
        }
    }


    /**自己退出群聊的通知*/
    public static class SelfGroupQuitHandler implements MHIPushMessageHandler {

        /**
         * Deactivates the group's session when this user has left the group. Hidden groups are
         * skipped.
         */
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            GroupNotify notify = MHConstants.gson.fromJson(jsonObject, GroupNotify.class);
            MHGroup group = MHGroupFactory.getInstance().getGroup(notify.groupid);
            if(group == null){
                MxLog.warn("invalid group", notify.groupid);
                return;
            }
            if(!group.isHidden()){
                GroupChatLog.deactivateSession(group);
            }
        }
    }


    /** 群聊被从保存列表里面移除 */
    public static class SelfGroupRemovedHandler implements MHIPushMessageHandler {

        /**
         * Clears the saved flag only when it is set, so a repeated push does not call setSaved
         * again.
         */
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            GroupNotify notify = MHConstants.gson.fromJson(jsonObject, GroupNotify.class);
            MHGroup group = MHGroupFactory.getInstance().getGroup(notify.groupid);
            if(group == null){
                MxLog.warn("invalid group", notify.groupid);
                return;
            }
            if(group.isSaved()){
                group.setSaved(false);
            }
        }
    }


        /** 群聊被添加到保存列表 */
    public static class SelfGroupAddedHandler implements MHIPushMessageHandler {

        /**
         * The mirror of the removal handler: it sets the saved flag only when it is not already
         * set.
         */
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            GroupNotify notify = MHConstants.gson.fromJson(jsonObject, GroupNotify.class);
            MHGroup group = MHGroupFactory.getInstance().getGroup(notify.groupid);
            if(group == null){
                MxLog.warn("invalid group", notify.groupid);
                return;
            }
            if(!group.isSaved()){
                group.setSaved(true);
            }
        }
    }


    /** 群聊创建后写入创建成功的提示 */
    public static class SelfGroupCreatedHandler implements MHIPushMessageHandler {

        /**
         * Chooses the creation notice in this order. In the app build with an empty display name,
         * the plain "创建群聊成功" is used, even for real-name groups. Otherwise a real-name group gets
         * the fixed real-name text and any other group gets the resource string formatted for this
         * group.
         */
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            GroupNotify notify = MHConstants.gson.fromJson(jsonObject, GroupNotify.class);
            MHGroup group = MHGroupFactory.getInstance().getGroup(notify.groupid);
            if(group == null){
                MxLog.warn("invalid group", notify.groupid);
                return;
            }
            String msg = group.isRealname() ?
                    "创建实名团队成功" :
                    StringResourceUtil.getInstance(). getGroupString(R.string.mx_group_create_group_success,group);
            GroupChatLog.getChatLogIfNoSession(group, MHConstants.isApp() && StringUtil.isEmpty(group.getDisplayName()) ?
                    "创建群聊成功" : msg);
        }
    }


    /** 保存第三方聊天的ID */
    public static class TpChatIdAddedHandler implements MHIPushMessageHandler {

        /**
         * Stores the pushed tpChatId as the group's chat id. When the field is absent the chat id
         * is set to null.
         */
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            Notify notify = MHConstants.gson.fromJson(jsonObject, Notify.class);
            MHGroup group = MHGroupFactory.getInstance().getGroup(notify.groupid);
            if(group == null){
                MxLog.warn("invalid group", notify.groupid);
                return;
            }
            group.setChatid(notify.tpChatId);
        }

        static class Notify extends GroupNotify{
            String tpChatId;
        }
    }


    /**
     * Logs an invite entry only when the inviting contact is found and is not this user. When the
     * "userid" field is absent, the Gson default of 0 is used for the lookup.
     */
    public static class AuthGroupInvitedHandler implements MHIPushMessageHandler {

        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            Notify notify = MHConstants.gson.fromJson(jsonObject, Notify.class);
            MHGroup group = MHGroupFactory.getInstance().getGroup(notify.groupid);
            if(group == null){
                MxLog.warn("invalid group", notify.groupid);
                return;
            }
            MHIContact c = MHCore.getInstance().getContactService().getContactById(notify.userid);
            if(c!=null && !c.isSelf())
                GroupChatLog.createInviteChatLog(group, c, getSelfContact());
        }
        static class Notify extends GroupNotify{
            @SerializedName("userid")          long    userid;
            @SerializedName("username")        String  username;
        }
    }

    /**
     * Requires a known group and at least one pushed member. Each member id becomes a not yet
     * accepted RealnameGroupInviteEvent. These events, with the applicant contact and an
     * application id of -1, form the real-name application that is logged in the group.
     */
    public static class MemberApplyHandler implements  MHIPushMessageHandler {

        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            Notify notify = MHConstants.gson.fromJson(jsonObject, Notify.class);
            MHGroup group = MHGroupFactory.getInstance().getGroup(notify.groupid);
            if(group == null || notify.members == null || notify.members.size() == 0){
                MxLog.warn("invalid group", notify.groupid);
                return;
            }
            ArrayList<RealnameGroupInviteEvent> events = new ArrayList<>();
            for(int i = 0; i < notify.members.size(); i++){
                // A member without an "id" field keeps the default of -1. The contact lookup
                // result is passed on as returned.
                long id = notify.members.get(i).id;
                MHIContact contact = MHCore.getInstance().getContactService().getContactById(id);
                RealnameGroupInviteEvent event1 = new RealnameGroupInviteEvent(contact);
                event1.setAccepted(false);
                events.add(event1);
            }
            MHIContact c = MHCore.getInstance().getContactService().getContactById(notify.userid);
            RealnameGroupApplication application = new RealnameGroupApplication(-1, group,c,events);
            GroupChatLog.createRealnameChatLog(group, application);
        }

        static class Notify extends GroupNotify {
            @SerializedName("userid")                       long    userid;
            @SerializedName("username")                     String  username;
            @SerializedName("usernickname")                 String  usernickname;
            @SerializedName("members")                      List<MemberInfo> members;
            static class MemberInfo {
                @SerializedName("nickname")                 String nickname;
                @SerializedName("id")                       long id              = -1L;
                @SerializedName("name")                     String name;
            }
        }
    }



    /**
     * Dispatches group change pushes by action. An action it does not know, or a missing action,
     * is logged and ignored.
     */
    public static class GroupChangeHandler implements MHIPushMessageHandler {

        /**
         * The action is mapped to "" when missing, so the switch reaches the default branch
         * instead of switching on null.
         */
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            Notify notify = MHConstants.gson.fromJson(jsonObject, Notify.class);
            MHGroup group = MHGroupFactory.getInstance().getGroup(notify.groupid);
            if(group == null){
                MxLog.warn("invalid group", notify.groupid);
                return;
            }
            switch (notify.action == null ? "" : notify.action){
                case "new_attacher":
                case "new_member": {
                    addMembers(group, notify);
                    break;
                }case "info_change": {
                    notifyNameChange(group, notify);
                    break;
                }default:{
                    MxLog.warn("unknown group change action", notify.action);
                    break;
                }
            }
        }

        /**
         * Only "new_attacher" marks the members as added invisibly. Each pushed member is queued
         * with empty text fields, and flushLog runs once after the loop, so a batch of members is
         * written out together. A null member list returns before the helper is created.
         */
        private void addMembers(MHGroup group, Notify notify) {
            boolean membersAddedInvisibly = "new_attacher".equalsIgnoreCase(notify.action);
            if(notify.members == null) return;
            MHGroup.QueueToAddMemberHelper helper = MHGroup.QueueToAddMemberHelper.create(group, -1);
            for(int i=0; i<notify.members.size(); i++)
                helper.tryQueue(notify.members.get(i).memberId,"","" , membersAddedInvisibly ,true);
            helper.flushLog();
        }

        /**
         * The name change is logged only after refreshGroupMembers succeeds, only when the pushed
         * name differed from the local name before the refresh, and only when this user was not
         * the operator. The logged text uses the pushed name.
         */
        private void notifyNameChange(MHGroup group, Notify notify) {
            // Captured before the refresh, because the refresh may replace the local name with the
            // pushed one.
            final boolean nameChanged = !SundryUtil.isEqual(notify.groupname, group.getName());
            MHGroupService.getInstance().refreshGroupMembers(group, false, new MHOperationCallback.SimpleCallback() {
                @Override
                public void onSuccess() {
                    if(nameChanged && notify.operatorId != getSelfUserId()){
                        String msg = StringResourceUtil .getInstance().getGroupString(R.string.mx_group_name_change,
                                group)+notify.groupname;
                        GroupChatLog.getChatLog(group,msg);
                    }
                }
            });
        }

        /**
         * operatorId and memberId default to -1 when the push omits them.
         */
        static class Notify extends GroupNotify{
            String action;
            long operatorId = -1;
            List<MemberInfo> members;
            static class MemberInfo{
                long memberId = -1;
            }
        }
    }

    /**
     * When I own the group (I dismissed it), only its session is deactivated. Any other group is
     * marked dismissed and unsaved, and a dismissal notice is logged.
     */
    public static class GroupDismissHandler implements MHIPushMessageHandler {

        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            GroupNotify notify = MHConstants.gson.fromJson(jsonObject, GroupNotify.class);
            MHGroup group = MHGroupFactory.getInstance().getGroup(notify.groupid);
            if(group == null){
                MxLog.warn("invalid group", notify.groupid);
                return;
            }
            if(group.isOwner())
                GroupChatLog.deactivateSession(group);
            else {
                group.setDismissed(true);
                group.setSaved(false);
                String msg = StringResourceUtil.getInstance().getGroupString(R.string.mx_group_owner_dimiss_group,group);
                GroupChatLog.getChatLog(group, msg);
            }
        }
    }

    /**
     * Removes the kicked contact, lowers the member count by one, and then asks the conference
     * service to update the group, so the update sees the reduced membership. The count is lowered
     * even when the removed contact was not in the member list.
     */
    public static class GroupKickHandler implements MHIPushMessageHandler {

        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            Notify notify = MHConstants.gson.fromJson(jsonObject, Notify.class);
            MHGroup group = MHGroupFactory.getInstance().getGroup(notify.groupid);
            if(group == null){
                MxLog.warn("invalid group", notify.groupid);
                return;
            }
            group.removeMember(MHCore.getInstance().getContactService().
                    getContactByIdWithTimeout(notify.userid, 0L));
            group.setMemberCount(group.getMemberCount() - 1);
            MHCore.getInstance().getConferenceService().updateGroupConference(group, false, null);
        }

        static class Notify extends GroupNotify{
            @SerializedName("userid")                       long     userid;
        }
    }


    /** 被邀请进群 */
    public static class GroupInviteHandler implements MHIPushMessageHandler {

        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            Notify notify = MHConstants.gson.fromJson(jsonObject, Notify.class);
            // Checked before getGroup so that the result shows whether the group was already held
            // locally before this push.
            final boolean hadCached = MHGroupFactory.getInstance().getLocalGroup(notify.groupid) != null;
            MHGroup group = MHGroupFactory.getInstance().getGroup(notify.groupid);
            if(group == null){
                MxLog.warn("invalid group", notify.groupid);
                return;
            }
            // The pushed name overwrites the local one. A push without "groupname" sets it to
            // null.
            group.setName(notify.groupname);
            MHIContact contact = ContactUtil.getMyContact();

            //群聊里还没有成员时, 手动把自己加入成员列表
            if(group.getTotalMemberCount()<=0 && contact!=null){
                group.updateMember(contact, null, null, false);
                group.setMemberCount(group.getMemberCount() + 1);
                // The conference update runs only for a group that was already cached. A group
                // first seen through this push is not updated here.
                if(hadCached)
                    MHCore.getInstance().getConferenceService().updateGroupConference(group, false, null);
            }
            // The "您已加入群聊" notice is written only on TV builds and only when another user
            // performed the invite. The operatorId here defaults to 0 when absent, not -1.
            if(notify.operatorId != getSelfUserId() && MHConstants.isTv()){
                GroupChatLog.getChatLog(group, "您已加入群聊");
            }
        }
        static class Notify extends GroupNotify{
            long operatorId;
        }
    }

    /**
     * Base type for every pushed Notify. The handlers read groupid for the lookup, and some also
     * read groupname.
     */
    static class GroupNotify {
        @SerializedName("groupid")                      String  groupid;
        @SerializedName("groupname")                    String  groupname;
    }

    /**
     * meetingtime and meetinglength arrive as strings of seconds. The meeting title is read from
     * the JSON key "tile".
     */
    static class GroupScheduleNotify {
        @SerializedName("groupid") String groupid;
        @SerializedName("schid") String schid;
        @SerializedName("meetingdesc") String meetingdesc;
        @SerializedName("name") String name;
        @SerializedName("tile")
        String tile;
        @SerializedName("meetingtime")
        public String meetingtime;
        @SerializedName("meetinglength")
        String meetinglength;
    }


    /**团队日程创建的通知*/
    public static class GroupReservationCreateHandler implements MHIPushMessageHandler {

        /**
         * Uses getLocalGroup, so schedule pushes for groups not held locally are dropped. After
         * refreshGroupMembers succeeds it logs the creation and sets the session times. Seconds are
         * turned into milliseconds, for example 1800 becomes 1800000.
         */
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            final GroupScheduleNotify notify = MHConstants.gson.fromJson(jsonObject, GroupScheduleNotify.class);
            MxLog.info("groupid", notify.groupid);
            final MHGroup group = MHGroupFactory.getInstance().getLocalGroup(notify.groupid);
            if(group == null){
                MxLog.warn("invalid group", notify.groupid);
                return;
            }
            MHGroupService.getInstance().refreshGroupMembers(group, false, new MHOperationCallback.SimpleCallback() {
                @Override
                public void onSuccess() {
                    GroupChatLog.getChatLog(group, "会议预约:" + notify.tile + "已创建");
                    MHISession session = MHCore.getInstance().getSessionService().getSession(group);
                    // meetinglength is converted only inside this check, so a push with an empty
                    // meetingtime leaves both session times unchanged.
                    if(!StringUtil.isEmpty(notify.meetingtime)){
                        session.setConfStartTime(Long.valueOf(notify.meetingtime) * 1000);
                        session.setConfMeetingLength(Long.valueOf(notify.meetinglength) * 1000);
                    }
                }
            });
        }
    }


    /**日程修改的通知*/
    public static class GroupReservationChatHandler implements MHIPushMessageHandler {

        /**
         * Unlike the create handler, this uses getGroup. After a successful refresh it updates
         * only the start time, for example 60 seconds becomes 60000, and it leaves the meeting
         * length as it is and writes no chat log.
         */
        @Override
        public void onMessageReceived(String event, JsonObject jsonObject, String messageId) {
            final GroupScheduleNotify notify = MHConstants.gson.fromJson(jsonObject, GroupScheduleNotify.class);
           final MHGroup group = MHGroupFactory.getInstance().getGroup(notify.groupid);
            if (group == null) {
                MxLog.warn("invalid group", notify.groupid);
                return;
            }
            MHGroupService.getInstance().refreshGroupMembers(group, false, new MHOperationCallback.SimpleCallback(){
                @Override
                public void onSuccess() {
                    MHISession session = MHCore.getInstance().getSessionService().getSession(group);

                    if(!StringUtil.isEmpty(notify.meetingtime)) {
                        session.setConfStartTime(Long.valueOf(notify.meetingtime) * 1000);
                    }
                }
            });
        }
    }

}
