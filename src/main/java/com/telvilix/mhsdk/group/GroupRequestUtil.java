/*
 * Builds one server request object per group operation from SDK group and contact objects and
 * hands it to MHRequestExecutor.execute, so each method returns at once and the result arrives
 * only through the callback passed in. The methods turn numeric contact ids into decimal strings
 * and map boolean options to the protocol's strings ("admin"/"free", "NC"/"UC"). Operations on the
 * current user's own lists read the self contact id from MHCore's contact service at call time.
 * The methods share no state and can be called in any order. createSchedule is the only method
 * that wraps its result, reducing the server response to a schedule id string.
 */
package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpCallbackX;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

class GroupRequestUtil {

    /**
     * needAuth picks "admin" or "free" and ignoreNoncontact picks "NC" or "UC"; for example
     * needAuth true with ignoreNoncontact false sends authorise "admin" and auth "UC". owner and
     * members must be non-null, because owner.getId() and the for-each loop dereference them; an
     * empty members collection sends an empty member list.
     */
    static void createGroup(String name, MHIContact owner, boolean needAuth, boolean ignoreNoncontact,
                            List<JsonObject> attrs, Collection<MHIContact> members, HttpCallback1<RequestCreateGroup.SuccessRsp> callback) {

        String ownerId = String.valueOf(owner.getId());
        String confName = name;
        String authorise = needAuth ? "admin" : "free";
        String auth = ignoreNoncontact ? "NC" : "UC";
        List<RequestCreateGroup.MemberInfo> m = new ArrayList<>();
        for (MHIContact contact: members) {
            // Each member is sent by id alone, with an empty string as the second MemberInfo
            // field; member order follows the collection's iteration order.
            m.add(new RequestCreateGroup.MemberInfo(String.valueOf(contact.getId()), ""));
        }
        List<JsonObject> groupAttrs = attrs;

        RequestCreateGroup requestCreate = new RequestCreateGroup(confName, ownerId, authorise, auth, groupAttrs, m, callback);
        MHRequestExecutor.execute(requestCreate);
    }


    /**
     * Same option mapping and member list as createGroup, but it uses the RequestCreateGroup
     * constructor that also takes the topic right after the name.
     */
    static void createGroupWithDetail(String name, String topic, MHIContact owner, boolean needAuth, boolean ignoreNoncontact,
                            List<JsonObject> attrs, Collection<MHIContact> members, HttpCallback1<RequestCreateGroup.SuccessRsp> callback){

        String ownerId = String.valueOf(owner.getId());
        String confName = name;
        String authorise = needAuth ? "admin" : "free";
        String auth = ignoreNoncontact ? "NC" : "UC";
        List<RequestCreateGroup.MemberInfo> m = new ArrayList<>();
        for (MHIContact contact: members) {
            m.add(new RequestCreateGroup.MemberInfo(String.valueOf(contact.getId()), ""));
        }
        List<JsonObject> groupAttrs = attrs;

        RequestCreateGroup requestCreate = new RequestCreateGroup(confName, topic, ownerId, authorise, auth, groupAttrs, m, callback);
        MHRequestExecutor.execute(requestCreate);
    }


    /**
     * Adapts the typed schedule response to a plain string callback: the caller gets the new
     * schedule id, or "" when none is available.
     */
    static void createSchedule(String title, String location, String organizer, String remark, long start, List<String> participants,
                               long duration, String repeat,SundryUtil.IGenericCallback1<String> callback) {
        RequestCreateConfSchedule request = new RequestCreateConfSchedule(title, location, organizer, remark, start, participants,
                duration, repeat,new CallbackX<RequestCreateConfSchedule.SuccessRsp, Object>(){
            @Override
            protected void onSuccess(RequestCreateConfSchedule.SuccessRsp response) {
                // The super call runs before the callback, so CallbackX's own success handling
                // happens first.
                super.onSuccess(response);
                // A null response, null data or empty schid all become "", so a caller sees the
                // same empty string here as for a failed request and must treat "" as "no schedule
                // created".
                if(response == null || response.data == null || StringUtil.isEmpty(response.data.schid)){
                    callback.onResult("");
                }else{
                    callback.onResult(response.data.schid);
                }
            }

            @Override
            protected void onFailure(int code, Object error) {
                super.onFailure(code, error);
                // Failure details (code and error) are dropped; the caller gets only the empty
                // string.
                callback.onResult("");
            }
        });
        MHRequestExecutor.execute(request);
    }

    static void dismissGroup(MHGroup group, HttpCallback0 callback) {
        RequestDissmissGroup request = new RequestDissmissGroup(group.getId(), callback);
        MHRequestExecutor.execute(request);
    }

    /**
     * A null contact sends a null contact id so that field is left out of the change; name, topic
     * and description are passed through as given, null included.
     */
    static void modifyGroup(MHGroup group, String name, MHIContact contact, String topic, String description, HttpCallback0 callback) {
        RequestGroupModify request = new RequestGroupModify(group.getId(), name,
                contact == null ? null : ContactUtil.getContactIdString(contact),
                topic, description, callback);
        MHRequestExecutor.execute(request);
    }

    static void listGroups(HttpCallback1<RequestListGroups.SuccessRsp> callback) {
        // The group list is always fetched for the signed-in user, read from the contact service
        // at call time.
        long currentId = MHCore.getInstance().getContactService().getSelfContactId();

        RequestListGroups request = new RequestListGroups(String.valueOf(currentId), callback);
        MHRequestExecutor.execute(request);
    }


    /**
     * Group ids are collected into a HashSet, so a group listed twice is asked for once and order
     * is not kept; an empty collection sends an empty id set.
     */
    static void queryGroupsBrief(@NonNull Collection<? extends MHIGroup> groups,
                                           CallbackX<RequestGroupsBrief.SuccessRsp, ?> callback) {

        HashSet<String> questIds = new HashSet<>();
        for(MHIGroup group : groups){
            questIds.add(group.getId());
        }

        RequestGroupsBrief request = new RequestGroupsBrief(questIds, callback);
        MHRequestExecutor.execute(request);
    }

    static void queryGroupDetail(@NonNull MHIGroup group, boolean noDetail,
                                           CallbackX<RequestGroupDetail.SuccessRsp, ?> callback) {

        String groupId = group.getId();
        // When noDetail is false the group must be an MHGroup, since the cast throws
        // ClassCastException for any other MHIGroup; its stored members flag is then sent to the
        // server, while noDetail true sends null.
        String exportDetail = noDetail ? null : ((MHGroup) group).getMembersFlagInServer();
        RequestGroupDetail request = new RequestGroupDetail(groupId, null, null, exportDetail, callback);
        MHRequestExecutor.execute(request);
    }

    static void queryTerminalOu(@NonNull String ouid, String scope, String terminalType,
                                CallbackX<RequestQueryTerminalOu.SuccessRsp, ?> callback) {
        // The request constructor takes the scope before the unit, the reverse of this method's
        // parameter order.
        RequestQueryTerminalOu request = new RequestQueryTerminalOu(scope, ouid, terminalType, callback);
        MHRequestExecutor.execute(request);
    }

    /**
     * Looks the group up by its code alone: the id slot and both other optional fields are null.
     */
    static void queryGroupDetailByCode(@NonNull String groupCode,
                                 CallbackX<RequestGroupDetail.SuccessRsp, ?> callback) {
        RequestGroupDetail request = new RequestGroupDetail(null, groupCode, null, null, callback);
        MHRequestExecutor.execute(request);
    }

    static void queryGroupDetailWithoutMember(@NonNull MHIGroup group,
                                           CallbackX<RequestGroupDetailWithoutMember.SuccessRsp, ?> callback) {
        String groupId = group.getId();
        RequestGroupDetailWithoutMember request = new RequestGroupDetailWithoutMember(groupId, callback);
        MHRequestExecutor.execute(request);
    }


    /**
     * Member ids go into a List, so duplicates in the collection are kept and sent, unlike
     * removeGroupMembers, which removes duplicates.
     */
    static void addGroupMembers(@NonNull MHIGroup group, @NonNull Collection<MHIContact> members,
                                HttpCallback0 callback) {
        List<RequestGroupMemberAdd.MembersBean> memberList = new ArrayList<>();
        for(MHIContact contact : members){
            memberList.add(new RequestGroupMemberAdd.MembersBean(String.valueOf(contact.getId())));
        }

        // A group whose isRealname() is true goes through the realname add request; every other
        // group uses the plain member add request.
        MHRequestExecutor.execute(!group.isRealname() ? new RequestGroupMemberAdd(group.getId(), memberList, callback)
                : new RequestRealnameGroupMemberAdd(group.getId(), memberList, callback));
    }

    static void removeGroupMember(@NonNull MHIGroup group, @NonNull MHIContact member, HttpCallback0 callback) {
        RequestGroupMemberRemove request = new RequestGroupMemberRemove(group.getId(), String.valueOf(member.getId()), callback);
        MHRequestExecutor.execute(request);
    }

    /**
     * A HashSet removes duplicate ids before sending, so the server receives each member once, in
     * no fixed order.
     */
    static void removeGroupMembers(@NonNull MHIGroup group, @NonNull Collection<MHIContact> members, HttpCallback0 callback) {
        Collection<String> memberIds = new HashSet<>();
        for(MHIContact contact : members){
            memberIds.add(String.valueOf(contact.getId()));
        }

        RequestGroupMemberRemove request = new RequestGroupMemberRemove(group.getId(), memberIds, callback);
        MHRequestExecutor.execute(request);
    }

    static void modifyMemberRemark(@NonNull MHIGroup group, @NonNull MHIContact contact, String remark,
                                   HttpCallback0 callback) {
        RequestGroupMemberRemarkModify request = new RequestGroupMemberRemarkModify(group.getId(),
                String.valueOf(contact.getId()), remark, callback);
        MHRequestExecutor.execute(request);
    }


    /**
     * Adds the group to the signed-in user's saved list; removeSavedGroup below undoes it with the
     * same user id lookup.
     */
    static void addSavedGroup(MHIGroup group, HttpCallback0 callback) {
        String userId = String.valueOf(MHCore.getInstance().getContactService().getSelfContactId());

        RequestSavedListAdd request = new RequestSavedListAdd(userId, group.getId(), callback);
        MHRequestExecutor.execute(request);
    }

    static void removeSavedGroup(MHIGroup group, HttpCallback0 callback) {
        String userId = String.valueOf(MHCore.getInstance().getContactService().getSelfContactId());

        RequestSavedListRemove request = new RequestSavedListRemove(userId, group.getId(), callback);
        MHRequestExecutor.execute(request);
    }

    /**
     * Links the group to the given open id; keepOpenGroupAlive and detachOpenGroup then act on it
     * by group id alone.
     */
    static void attachOpenGroup(MHIGroup group, String groupOpenId,
                                HttpCallback1<RequestOpenGroupAttach.SuccessRsp> callback) {
        String groupId = group.getId();

        RequestOpenGroupAttach request = new RequestOpenGroupAttach(groupId, groupOpenId, callback);
        MHRequestExecutor.execute(request);
    }

    static void keepOpenGroupAlive(MHIGroup group, HttpCallback1<RequestOpenGroupKeepAlive.SuccessRsp> callback) {
        String groupId = group.getId();

        RequestOpenGroupKeepAlive request = new RequestOpenGroupKeepAlive(groupId, callback);
        MHRequestExecutor.execute(request);
    }

    static void detachOpenGroup(MHIGroup group, HttpCallback1<RequestOpenGroupDetach.SuccessRsp> callback) {
        String groupId = group.getId();

        RequestOpenGroupDetach request = new RequestOpenGroupDetach(groupId, callback);
        MHRequestExecutor.execute(request);
    }

    /**
     * Both ints are sent as decimal strings, e.g. duration 60 and after 0 become "60" and "0"; no
     * range check is done here.
     */
    static void startGroupTrace(@NonNull MHIGroup group, int duration, int after, HttpJsonObjectCallback callback) {
        RequestGroupStartTrace request = new RequestGroupStartTrace(group.getId(), String.valueOf(duration), String.valueOf(after), callback);
        MHRequestExecutor.execute(request);
    }

    static void getGroupLocation(@NonNull MHIGroup group, HttpCallback1<RequestGroupLocation.Response> callback) {
        // The second request argument is always the string "false"; callers cannot change it
        // through this method.
        RequestGroupLocation request = new RequestGroupLocation(group.getId(), "false", callback);
        MHRequestExecutor.execute(request);
    }

    static void getGroupOnlineState(@NonNull MHIGroup group, HttpCallback1<RequestGroupOnlineState.SuccessRsp> callback) {
        RequestGroupOnlineState request = new RequestGroupOnlineState(group.getId(), callback);
        MHRequestExecutor.execute(request);
    }

    static void setGroupShareEnabled(@NonNull MHIGroup group, boolean enable,
                                          HttpCallback1<RequestGroupShareEnable.SuccessRsp> callback) {

        RequestGroupShareEnable request = new RequestGroupShareEnable(group.getId(), enable, callback);
        MHRequestExecutor.execute(request);
    }


    /**
     * Joins as the signed-in user; on success the callback gets a group detail response, and a
     * failure carries RequestGroupShareJoin's own failure body.
     */
    static void joinGroupByShare(String shareCode,
                                       HttpCallbackX<RequestGroupDetail.SuccessRsp, RequestGroupShareJoin.FailureRsp> callback ) {
        String userId = String.valueOf(MHCore.getInstance().getContactService().getSelfContactId());

        RequestGroupShareJoin request = new RequestGroupShareJoin(userId, shareCode, callback);
        MHRequestExecutor.execute(request);
    }

    /**
     * Each invite adds its invitee's id to the approval list, while the inviter is sent once as a
     * separate field; duplicates among invitees are not removed.
     */
    static void approveRealnameGroupInvites(MHGroup group, MHIContact inviter,
                                            Collection<RealnameGroupInviteEvent> invites, HttpCallback0 callback) {
        List<RequestRealnameGroupApprove.MemberInfo> members = new ArrayList<>();
        for (RealnameGroupInviteEvent invite : invites) {
            String id = String.valueOf(invite.getInvitee().getId());
            members.add(new RequestRealnameGroupApprove.MemberInfo(id));
        }
        RequestRealnameGroupApprove request =
                new RequestRealnameGroupApprove(group.getId(), String.valueOf(inviter.getId()), members, callback);
        MHRequestExecutor.execute(request);
    }

    static void acceptRealnameGroup(MHGroup group, HttpCallback0 callback) {
        RequestRealnameGroupAccept request = new RequestRealnameGroupAccept(group.getId(), callback);
        MHRequestExecutor.execute(request);
    }

    static void modifyConfAuth(MHGroup group, boolean ignoreNoncontact, HttpCallback0 callback) {
        // Uses the same "NC"/"UC" mapping as group creation, so this changes the setting chosen by
        // ignoreNoncontact there.
        RequestModConfauth request =
                new RequestModConfauth(group.getId(), ignoreNoncontact ? "NC" : "UC", callback);
        MHRequestExecutor.execute(request);
    }


}
