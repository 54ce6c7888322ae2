/*
 * Builds conference-related HTTP request objects from the SDK's conference, participant and
 * contact state, and passes each one to MHRequestExecutor.execute with the caller's callback
 * inside. Several methods first look up the local contact or the conference's own member entry.
 * When that is missing, they send nothing and report onFailure(null) to the callback. The only
 * shared state is a static counter that hands out sequence numbers to the subscription,
 * interaction, range and poll requests. Stream loading comes in plain, LAN and bandwidth-saving
 * forms, and the LAN and bandwidth-saving forms attach RTP info built from runtime info and the
 * conference's call.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.CommonResponse;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpCallbackX;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.CollectionUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.linphone.core.LinphoneCall;

/**
 * Package-private holder of static helpers with no instance state; everything it knows comes from
 * its arguments, singletons such as MHCore and ConfService, or MHAppRuntimeInfo.
 */
class ConfRequestUtil {

    /**
     * Starts at 1 and lives for the whole process, so the first sequenced request gets 1, the next
     * 2, and so on, whichever kind of request asks for it.
     */
    private static int requestSeq = 1;

    /**
     * Post-increment returns the current value and then advances the counter, so a first call
     * yields 1 and leaves 2 for the next caller.
     */
    private static int nextRequestSeq(){
        return requestSeq++;
    }

    /**
     * The callback is handed unchanged to whichever request is built, so success and failure come
     * back from that request rather than from this method.
     */
    static void createConfForSession(@NonNull MHISession session,
                                     RequestCreateGroupConf.ConfLessonConfig confLessonConfig,
                                     String defaultMainScreen, String shared, String confScenes, String confTheme,
                                     String schema, String liveStyle,
                                     Set<RequestCreateGroupConf.CallMember> callMembers,
                                     boolean joinAlone,
                                     boolean controlMode,
                                     String opNumber,
                                     String confType,
                                     String localRecordBox,
                                     String liveBox,
                                     HttpCallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp> callback){
        // Group sessions send every argument. One-to-one sessions send only the contact and the op
        // number, which goes out as the conference theme; every other argument is ignored.
        if(session.isGroupSession()){
            createGroupConf(session.getGroup(), confLessonConfig, defaultMainScreen, shared,confScenes,confTheme,schema,liveStyle,callMembers,
                    joinAlone, controlMode, opNumber, confType,localRecordBox,liveBox,callback);
        }else{
            createNonGroupConf(session.getContact(), opNumber, callback);
        }
    }

    /**
     * Serializes the lesson config, turns controlMode into a string flag, and sends one creation
     * request keyed by the group's id together with its system-group flag and group type.
     */
    private static void createGroupConf(@NonNull MHIGroup group,
                                        RequestCreateGroupConf.ConfLessonConfig confLessonConfig,
                                        String defaultMainScreen,String shared,String confScenes,String confTheme,String schema,String liveStyle,
                                        Set<RequestCreateGroupConf.CallMember> callMembers,
                                        boolean joinAlone,
                                        boolean controlMode,
                                        String opNumber,
                                        String confType,
                                        String localRecordBox,
                                        String liveBox,
                                        HttpCallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp> callback)
    {
        // Stays empty when there is no lesson config or serialization throws, so the request
        // always gets a non-null lesson string.
        String confLesson = "";
        if(confLessonConfig != null) {
            // A serialization failure is only printed; conference creation still goes ahead with
            // the empty lesson string.
            try{
                confLesson = GsonUtil.toJson2(confLessonConfig);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // controlMode true sends the literal "control" and false sends null; the group type is
        // turned into a string by concatenation with an empty string, and the current HA status
        // from ConfService is attached.
        RequestCreateGroupConf requestCreateGroupConf = new RequestCreateGroupConf(
                group.getId(),
                confLesson,
                defaultMainScreen, shared,confScenes,confTheme,schema,liveStyle,callMembers, group.isSystemGroup(),
                joinAlone,
                controlMode ? "control" : null,
                opNumber,confType,localRecordBox,liveBox,
                group.getGroupType() + "" ,
                ConfService.getInstance().getHaStatus(),
                callback
        );

        MHRequestExecutor.execute(requestCreateGroupConf);
    }

    /**
     * topic receives the op number from createConfForSession, so the one-to-one conference is
     * named after it.
     */
    private static void createNonGroupConf(@NonNull MHIContact contact,
                                           String topic,
                                           HttpCallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp> callback)
    {
        // The local user's own contact is needed because the caller must appear in the member set
        // next to the callee.
        MHIContact myself = MHCore.getInstance().getContactService().getSelfContact();
        // With no local contact, no request is sent and a non-null callback gets onFailure(null).
        if(myself == null){
            if(callback != null) {
                callback.onFailure(null);
            }
            return;
        }

        // The set holds two entries, the callee and the local user, each with the numeric id
        // converted to a string and the contact's display name.
        Set<RequestCreateNonGroupConf.MemberInfo> members = new HashSet<>();
        RequestCreateNonGroupConf.MemberInfo calleeInfo = new RequestCreateNonGroupConf.MemberInfo();
        calleeInfo.userId = String.valueOf(contact.getId());
        calleeInfo.name = contact.getName();
        members.add(calleeInfo);

        RequestCreateNonGroupConf.MemberInfo callerInfo = new RequestCreateNonGroupConf.MemberInfo();
        callerInfo.userId = String.valueOf(myself.getId());
        callerInfo.name =  myself.getName();
        members.add(callerInfo);

        // The fixed false is sent on every one-to-one creation, together with the same HA status
        // that group creation sends.
        RequestCreateNonGroupConf requestCreateNonGroupConf = new RequestCreateNonGroupConf(
                members,
                topic,
                false,
                ConfService.getInstance().getHaStatus(),
                callback
                );

        MHRequestExecutor.execute(requestCreateNonGroupConf);
    }

    /**
     * Uses the conference's schedule id from getConferenceSchid(), not the id the other requests
     * send, together with the new timestamp.
     */
    static void modifyMeetingTime(@NonNull MHConf conf, long timestamp, ICallback callback){
        RequestModMeetingTime requestModMeetingTime = new RequestModMeetingTime(conf.getConferenceSchid(), timestamp, callback);
        MHRequestExecutor.execute(requestModMeetingTime);
    }

    /**
     * Ends the conference identified by conf.getId(); only the id and the callback are sent.
     */
    static void endConf(@NonNull MHConf conf, ICallback callback){
        RequestEndConf requestEndConf = new RequestEndConf(conf.getId(), callback);
        MHRequestExecutor.execute(requestEndConf);
    }

    /**
     * The four boolean flags go to RequestConfInfo exactly as given, with no defaults or checks
     * applied here.
     */
    static void queryConfInfo(@NonNull String confId,
                              boolean exceptAll,
                              boolean selectNull,
                              boolean selectAttendees,
                              boolean selectRemovedMember,
                              ICallback callback){
        MHRequestExecutor.execute(
                new RequestConfInfo(confId, exceptAll, selectNull, selectAttendees, selectRemovedMember, callback)
        );
    }

    /**
     * All the group ids go in one request, so a single callback covers the whole set.
     */
    static void queryConfIdByGroup(@NonNull Set<String> groupIds, ICallback callback){
        RequestQueryConfIdByGroup requestQueryConfIdByGroup = new RequestQueryConfIdByGroup(groupIds, callback);
        MHRequestExecutor.execute(requestQueryConfIdByGroup);
    }

    /**
     * Fills the member-id argument and leaves the user-id argument null; queryMembersByContacts
     * does the opposite with the same request class.
     */
    static void queryMembersByIds(
            @NonNull IMHConference mhConference, @NonNull Collection<Integer> ids, ICallback callback){
        RequestMembersById requestMembersById = new RequestMembersById(
                mhConference.getId(), ids, null, callback
        );
        MHRequestExecutor.execute(requestMembersById);
    }

    static void queryMembersByContacts(
            @NonNull IMHConference mhConference,
            @NonNull List<MHIContact> contacts,
            ICallback callback)
    {
        // Null contacts are skipped, so a list of only nulls sends an empty user-id list. Repeated
        // contacts stay, because a list is used instead of a set.
        List<String> uidList = new LinkedList<>();
        for(MHIContact contact: contacts){
            if(contact != null) {
                uidList.add(String.valueOf(contact.getId()));
            }
        }
        RequestMembersById requestMembersById = new RequestMembersById(
                mhConference.getId(), null, uidList, callback
        );
        MHRequestExecutor.execute(requestMembersById);
    }

    static void countInConf(@NonNull IMHConference mhConference,
                            @NonNull long[] contacts,
                            CallbackX<RequestCountOfInConf.SuccessRsp, Types.Ignored> callback
    ){
        // A HashSet drops repeated ids, so the array {7, 7, 9} sends only the two strings "7" and
        // "9".
        Collection<String> uidList = new HashSet<>();
        for(long uid: contacts){
            uidList.add(String.valueOf(uid));
        }
        RequestCountOfInConf requestCountOfInConf =  new RequestCountOfInConf(
                mhConference.getId(), null, uidList, callback
        );
        MHRequestExecutor.execute(requestCountOfInConf);
    }

    /**
     * The uid and mid arrays are turned into string lists by SundryUtil before sending; type,
     * start and end pass through unchanged.
     */
    static void queryPatrolInfos(@NonNull IMHConference mhConference,
                                 String type,
                                 int start, int end, long[] uids, long[] mids,
                                 HttpCallback1<RequestPatrolInfos.SuccessRsp> callback
    ){
        String myId = mhConference.getId();
        RequestPatrolInfos requestPatrolInfos = new RequestPatrolInfos(
                myId, type, start, end, SundryUtil.toStringList(uids), SundryUtil.toStringList(mids), callback
        );

        MHRequestExecutor.execute(requestPatrolInfos);
    }

    /**
     * Unlike setPptState, this sends an empty status string and uses the on flag where setPptState
     * passes focusPpt.
     */
    static void setPptStateByFlag(@NonNull IMHConference mhConference, boolean on,
                         HttpCallback1<RequestSetToPPTState.SuccessRsp> callback){
        String myId = mhConference.getId();
        RequestSetToPPTState requestSetToPPTState =
                new RequestSetToPPTState(myId, "", on, callback);
        MHRequestExecutor.execute(requestSetToPPTState);
    }

    /**
     * The status string and focusPpt are forwarded as given under the conference's id.
     */
    static void setPptState(@NonNull IMHConference mhConference, String status, boolean focusPpt,
                         HttpCallback1<RequestSetToPPTState.SuccessRsp> callback){
        String myId = mhConference.getId();
        RequestSetToPPTState requestSetToPPTState =
                new RequestSetToPPTState(myId, status, focusPpt, callback);
        MHRequestExecutor.execute(requestSetToPPTState);
    }

    /**
     * The group name and notice go out under the conference's id, not under a group id.
     */
    static void updateGroupInfo(@NonNull IMHConference mhConference,
                                String groupName, String groupNotice,
                                HttpCallback1<RequestUpdateGinfo.SuccessRsp> callback){
        String myId = mhConference.getId();
        RequestUpdateGinfo RequestUpdateGinfo = new RequestUpdateGinfo(
                myId, groupName, groupNotice, callback
        );
        MHRequestExecutor.execute(RequestUpdateGinfo);
    }

    /**
     * mhConf must be non-null because its id is read at once.
     */
    static void getMyInfo(MHConf mhConf, HttpCallback1<RequestGetMyInfo.SuccessRsp> callback){
        RequestGetMyInfo requestGetMyInfo = new RequestGetMyInfo(mhConf.getId(), callback);
        MHRequestExecutor.execute(requestGetMyInfo);
    }

    /**
     * Joins by conference id as the local contact, sending its id and nickname.
     */
    static void joinConf(@NonNull String confId,
                         boolean control,
                         HttpCallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp> callback){
        MHIContact mhMyself = MHCore.getInstance().getContactService().getSelfContact();
        // With no local contact no request is sent and the callback receives a failure with a
        // null argument.
        if(mhMyself == null){
            if(callback != null) {
                callback.onFailure(null);
            }
            return;
        }

        // PPT input or foreground runtime forces control to true, so in those modes a caller
        // cannot join in NORMAL mode.
        if(MHAppRuntimeInfo.isPptInput() || MHAppRuntimeInfo.isForeground()){
            MxLog.info("join conf inMode change to control");
            control = true;
        }
        // fron takes the runtime feature flag and is passed to the request unchanged.
        boolean fron = MHAppRuntimeInfo.isFeatureEnabled();
        // control maps to "CONTROL" or "NORMAL"; the fixed 2 and the HA status go out on every
        // join, just as in joinConfWithMode.
        RequestJoinConf requestJoinConf = new RequestJoinConf(
                confId,
                mhMyself.getId(),
                mhMyself.getNickname(),
                control ? "CONTROL" : "NORMAL",
                2,
                ConfService.getInstance().getHaStatus(),
                fron,
                callback);

        MHRequestExecutor.execute(requestJoinConf);
    }

    /**
     * Same flow as joinConf, but the mode comes as an enum, and a null mode is treated as NORMAL.
     */
    static void joinConfWithMode(@NonNull String confId,
                         IMHConference.ConfMode mode,
                         HttpCallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp> callback){
        MHIContact mhMyself = MHCore.getInstance().getContactService().getSelfContact();
        // Same as joinConf: with no local contact no request is sent and the callback receives a
        // failure with a null argument.
        if(mhMyself == null){
            if(callback != null) {
                callback.onFailure(null);
            }
            return;
        }

        // Same override as joinConf: PPT input or foreground replaces any given mode, null
        // included, with CONTROL.
        if(MHAppRuntimeInfo.isPptInput() || MHAppRuntimeInfo.isForeground()){
            MxLog.info("join conf inMode change to control");
            mode = IMHConference.ConfMode.CONTROL;
        }
        // The null-to-NORMAL choice is made the same way here and in the request below, so the log
        // matches what is sent.
        MxLog.info("join conf:" + (mode == null ? IMHConference.ConfMode.NORMAL.getValue() : mode.getValue()));
        boolean fron = MHAppRuntimeInfo.isFeatureEnabled();
        RequestJoinConf requestJoinConf = new RequestJoinConf(
                confId,
                mhMyself.getId(),
                mhMyself.getNickname(),
                mode == null ? IMHConference.ConfMode.NORMAL.getValue(): mode.getValue(),
                2,
                ConfService.getInstance().getHaStatus(),
                fron,
                callback);

        MHRequestExecutor.execute(requestJoinConf);
    }

    /**
     * Only the local participant may report video status; any other participant throws
     * UnsupportedOperationException before anything is sent.
     */
    static void updateVideoStatus(@NonNull MHConf conf,
                                  @NonNull IMHParticipant participant,
                                  ICallback callback){
        if(!participant.isMyself()){
            throw new UnsupportedOperationException();
        }
        // The cast assumes a participant that reports isMyself() is an MHMyself; any other
        // implementation would throw ClassCastException here.
        MHMyself myself = (MHMyself) participant;
        RequestUpdateVideoStatus requestUpdateVideoStatus = new RequestUpdateVideoStatus(
                conf.getId(), myself.getMemberId(), myself.getDisplayVideoStatus(), callback);
        MHRequestExecutor.execute(requestUpdateVideoStatus);
    }

    /**
     * Sends the play flag for member mid in the given conference; no local state is read.
     */
    static void updateLiveStatus(String confId, int mid, boolean play, ICallback callback){
        MHRequestExecutor.execute(
                new RequestUpdateLiveStatus(confId, mid, play, callback)
        );
    }

    /**
     * The keep-alive carries only the conference id.
     */
    static void liveKeepAlive(String confId, ICallback callback){
        MHRequestExecutor.execute(
                new RequestLiveKeepAlive(confId, callback)
        );
    }

    static void updateVoiceLevel(@NonNull MHConf conf,
                                 int level,
                                 @NonNull IMHParticipant participant,
                                 ICallback callback)
    {

        // Returns without touching the callback when the participant is someone else or is muted,
        // so a caller waiting on the callback gets no answer in those cases.
        if(!participant.isMyself() || participant.isMute()){
            return;
        }
        MHMyself myself = (MHMyself) participant;
        RequestUpdateVoiceLevelStatus requestUpdateVoiceLevelStatus =
                new RequestUpdateVoiceLevelStatus(conf.getId(), myself.getMemberId(), level, callback);
        MHRequestExecutor.execute(requestUpdateVoiceLevelStatus);
    }

    /**
     * Sends the role currently stored on the conference's own member entry, under its member id.
     */
    static void updateRole(@NonNull MHConf conf, ICallback callback){
        MHMyself myself = conf.getMyselfMember();
        // With no own member entry, no request is sent and a non-null callback gets
        // onFailure(null).
        if(myself == null){
            if(callback != null) {
                callback.onFailure(null);
            }
            return;
        }
        RequestUpdateRole requestUpdateRole = new RequestUpdateRole(
                conf.getId(), myself.getMemberId(), myself.getRole(), callback
        );
        MHRequestExecutor.execute(requestUpdateRole);
    }

    /**
     * Asks for a mic proxy for the given uid on behalf of the conference's own member.
     */
    static void updateMicProxy(@NonNull MHConf conf, int uid, HttpCallback0 callback){
        MHMyself myself = conf.getMyselfMember();
        if(myself == null){
            if(callback != null) {
                // Casting null to Exception picks the onFailure overload that takes an Exception.
                callback.onFailure((Exception) null);
            }
            return;
        }
        RequestUpdateMicProxy requestUpdateMicProxy = new RequestUpdateMicProxy(
                conf.getId(), myself.getMemberId(), uid, callback
        );
        MHRequestExecutor.execute(requestUpdateMicProxy);
    }

    /**
     * Same guard and failure path as updateMicProxy, but sends the given group id for mute
     * control.
     */
    static void updateMuteControlGroup(@NonNull MHConf conf, String groupId, HttpCallback0 callback){
        MHMyself myself = conf.getMyselfMember();
        if(myself == null){
            if(callback != null) {
                callback.onFailure((Exception) null);
            }
            return;
        }
        RequestUpdateMuteControlGroup requestUpdateMuteControlGroup = new RequestUpdateMuteControlGroup(
                conf.getId(), myself.getMemberId(), groupId, callback
        );
        MHRequestExecutor.execute(requestUpdateMuteControlGroup);
    }

    /**
     * main sets the required flag the same way on every member being added.
     */
    static void addMembers(boolean main,
                           @NonNull MHConf conf,
                           @NonNull Set<Long> uids,
                           ICallback callback){

        Set<RequestAddMembers.MemberInfo> memberInfos = new HashSet<>();
        for(long uid : uids){
            RequestAddMembers.MemberInfo memberInfo = new RequestAddMembers.MemberInfo();
            memberInfo.userId = String.valueOf(uid);
            // Names come from the contact service; an unknown uid is still added, with an empty
            // name.
            MHIContact MHIContact = MHCore.getInstance().getContactService().getContactById(uid);
            memberInfo.name = MHIContact == null ? "" : MHIContact.getName();
            memberInfo.required = main;
            memberInfos.add(memberInfo);
        }
        RequestAddMembers requestAddMember = new RequestAddMembers(conf.getId(), memberInfos, callback);
        MHRequestExecutor.execute(requestAddMember);
    }

    /**
     * The video stream value goes out with a fresh sequence number from nextRequestSeq.
     */
    static void addMemberToInteract(@NonNull IMHConference mhConference, @NonNull int videoStream,
                                    ICallback callback){
        int seq = nextRequestSeq();
        RequestAddMember2Interact requestAddMember2Interact =
                new RequestAddMember2Interact(mhConference.getId(), videoStream , seq, callback);
        MHRequestExecutor.execute(requestAddMember2Interact);
    }

    /**
     * applyFloor and applyEduFloor take the same arguments and differ only in the request class
     * they build.
     */
    static void applyFloor(@NonNull MHConf conf, boolean apply, ICallback callback){
        RequestApplyFloor requestApplyFloor = new RequestApplyFloor(conf.getId(), apply, callback);
        MHRequestExecutor.execute(requestApplyFloor);
    }

    static void applyEduFloor(@NonNull MHConf conf, boolean apply, ICallback callback){
        RequestEduApplyFloor requestApplyFloor = new RequestEduApplyFloor(conf.getId(), apply, callback);
        MHRequestExecutor.execute(requestApplyFloor);
    }

    /**
     * Wraps one participant's member id and the mute flag in a one-entry set, so it uses the same
     * request as muteMembers.
     */
    static void muteMember(@NonNull MHConf conf,
                           @NonNull IMHParticipant participant,
                           boolean mute,
                           CallbackX<?, RequestMuteMember.FailureRsp> callback)
    {
        Set<RequestMuteMember.MemberInfo> muteMemberInfos = new HashSet<>();
        RequestMuteMember.MemberInfo memberInfo = new RequestMuteMember.MemberInfo();
        memberInfo.mid = participant.getMemberId();
        memberInfo.mute = mute;
        muteMemberInfos.add(memberInfo);
        RequestMuteMember requestMuteMember = new RequestMuteMember(conf.getId(), muteMemberInfos, callback);
        MHRequestExecutor.execute(requestMuteMember);
    }

    static void muteMembers(@NonNull MHConf conf,
                            @NonNull Set<IMHParticipant> participants,
                            boolean mute,
                            CallbackX<?, RequestMuteMember.FailureRsp> callback)
    {
        Set<RequestMuteMember.MemberInfo> muteMemberInfos = new HashSet<>();
        // Null participants are skipped, so an empty or all-null set still sends a request with no
        // entries.
        for(IMHParticipant participant : participants){
            if(participant == null){
                continue;
            }
            RequestMuteMember.MemberInfo memberInfo = new RequestMuteMember.MemberInfo();
            memberInfo.mid = participant.getMemberId();
            memberInfo.mute = mute;
            muteMemberInfos.add(memberInfo);
        }

        RequestMuteMember requestMuteMember = new RequestMuteMember(conf.getId(), muteMemberInfos, callback);
        MHRequestExecutor.execute(requestMuteMember);
    }

    /**
     * Builds one request over the union of currently speaking members and the listed members. For
     * example, speaking {3, 5} and list {5, 8} mutes 3 and unmutes 5 and 8.
     */
    static void muteOthersByList(@NonNull MHConf conf,
                                 @NonNull List<IMHParticipant> participants,
                                 CallbackX<?, RequestMuteMember.FailureRsp> callback){
        List<Integer> memberIds = ConfUtil.getParticipantsMid(participants);

        final Set<RequestMuteMember.MemberInfo> muteMemberInfos = new HashSet<>();
        // A new HashSet is built, so the addAll below never changes the collection returned by the
        // conference.
        Set<Integer> murmursAndMembers = new HashSet<>(conf.getSpeakingMemberIdsCopy());
        murmursAndMembers.addAll(memberIds);
        for(Integer mid: murmursAndMembers){
            // A mid of 0 or -1 never reaches the request.
            if(mid <= 0){
                //非法的mid
                continue;
            }
            RequestMuteMember.MemberInfo memberInfo = new RequestMuteMember.MemberInfo();
            memberInfo.mid = mid;
            //只对名单中的成员放开语音，其他的都进行静音
            memberInfo.mute = !(memberIds.contains(mid));
            muteMemberInfos.add(memberInfo);
        }

        RequestMuteMember requestMuteMember = new RequestMuteMember(conf.getId(), muteMemberInfos, callback);
        MHRequestExecutor.execute(requestMuteMember);
    }

    /**
     * A null participant sends an empty member-id set instead of failing.
     */
    static void takeAttendance(@NonNull MHConf mhConf, @Nullable IMHParticipant mhParticipant,
                               CallbackX<?, RequestTakeAttendance.FailureRsp> callback){
        Set<Integer> memberIds = new HashSet<>();
        if(mhParticipant != null){
            memberIds.add(mhParticipant.getMemberId());
        }

        RequestTakeAttendance requestTakeAttendance = new RequestTakeAttendance(mhConf.getId(), memberIds, callback);
        MHRequestExecutor.execute(requestTakeAttendance);
    }

    /**
     * Each participant must be non-null, since its member id is read directly with no check.
     */
    static void callMembers(@NonNull MHConf conf,
                            @NonNull Collection<IMHParticipant> participants,
                            ICallback callback)
    {
        Set<RequestCallConfMembers.MemberInfo> memberInfos = new HashSet<>();
        for(IMHParticipant p: participants){
            RequestCallConfMembers.MemberInfo memberInfo = new RequestCallConfMembers.MemberInfo();
            memberInfo.mid = p.getMemberId();
            memberInfos.add(memberInfo);
        }
        RequestCallConfMembers requestCallMember = new RequestCallConfMembers(
                conf.getId(),
                memberInfos,
                callback);
        MHRequestExecutor.execute(requestCallMember);
    }

    static void callAll(@NonNull MHConf conf,
                        boolean callOrEnd,
                        HttpCallback0 callback
    ){
        // callOrEnd is sent as the string "true" or "false".
        RequestCallAll requestCallAll = new RequestCallAll(conf.getId(), "" + callOrEnd, callback);
        MHRequestExecutor.execute(requestCallAll);
    }

    /**
     * The auto flag and period timestamp are forwarded unchanged under the conference's id.
     */
    static void callAuto(@NonNull MHConf conf,
                        boolean auto,
                        long periodTimestamp,
                        HttpCallback0 callback
    ){
        RequestCallAuto requestCallAuto = new RequestCallAuto(conf.getId(),
                auto, periodTimestamp, callback);
        MHRequestExecutor.execute(requestCallAuto);
    }

    /**
     * Member ids are widened from int to long and collected in a set, so repeated participants
     * give one id.
     */
    static void hangupMembers(@NonNull MHConf conf,
                              @NonNull Collection<IMHParticipant> participants,
                              ICallback callback){

        Set<Long> memberIds = new HashSet<>();
        for(IMHParticipant p: participants){
            memberIds.add((long) p.getMemberId());
        }
        RequestHangupMembers requestHangupMembers = new RequestHangupMembers(
                conf.getId(), memberIds, callback);
        MHRequestExecutor.execute(requestHangupMembers);
    }

    static void setControlMode(@NonNull MHConf conf, boolean controlByChairman,
                               CallbackX<?, RequestSetControlMode.FailureRsp> callback){
        // true maps to "CHAIRCONTROL" and false to "FREE"; no other mode string can be sent from
        // here.
        String mode = controlByChairman ? "CHAIRCONTROL" : "FREE";
        RequestSetControlMode requestSetControlMode = new RequestSetControlMode(
                conf.getId(), mode, callback
        );
        MHRequestExecutor.execute(requestSetControlMode);
    }

    /**
     * The plain loader passes null RTP info, which makes loadStreamsWithRtp build the standard
     * request.
     */
    static void loadStreams(@NonNull MHConf conf,
                            @NonNull Set<MHStreamDescription> streamDescSet,
                            int pageIndex,
                            HttpJsonObjectCallback callback
                            ){
        loadStreamsWithRtp(conf, streamDescSet, pageIndex, null, callback);
    }

    /**
     * rtpInfo picks the request form: null gives RequestLoadStreams, and non-null gives
     * RequestLoadStreams4Lan, whose descriptions also carry each participant's user id.
     */
    private static void loadStreamsWithRtp(@NonNull MHConf conf,
                                           @NonNull Set<MHStreamDescription> streamDescSet,
                                           int pageIndex,
                                           RequestLoadStreams.RtpInfo rtpInfo,
                                           HttpJsonObjectCallback callback){
        Set<RequestLoadStreams.Description> descriptions = new HashSet<>();
        for(MHStreamDescription streamDesc: streamDescSet){
            // Entries with no participant, and the local user's own entry, are skipped, so only
            // other members' streams are requested.
            if(streamDesc.participant == null || streamDesc.participant.isMyself()){
                continue;
            }

            RequestLoadStreams.Description description;
            if(rtpInfo != null){
                description = new RequestLoadStreams4Lan.Description();
            }else{
                description = new RequestLoadStreams.Description();
            }

            IMHVideoStream stream =
                    streamDesc.participant.getVideoStream(streamDesc.level);
            // A participant with no stream at the described level is logged and left out, and the
            // rest of the set still loads.
            if(stream == null){
                MxLog.error("invalid stream status", streamDesc);
                continue;
            }

            // The cast holds because the LAN description subclass is created above whenever
            // rtpInfo is non-null.
            if(rtpInfo != null){
                ((RequestLoadStreams4Lan.Description)description).uid = streamDesc.participant.getUserId();
            }

            description.label = stream.getLabel();
            description.level = streamDesc.level.getValue();
            // selected carries the participant's member id, while label and level come from the
            // stream and the description.
            description.selected = streamDesc.participant.getMemberId();

            descriptions.add(description);
        }

        // The descriptions set is built the same way for both branches; only the request class and
        // the added RTP info differ.
        if(rtpInfo == null) {
            RequestLoadStreams requestLoadStreams = new RequestLoadStreams(
                    conf.getId(), conf.getMyselfId(), pageIndex, descriptions, callback
            );
            MHRequestExecutor.execute(requestLoadStreams);
        }else{
            RequestLoadStreams4Lan request4LanLoadStreams = new RequestLoadStreams4Lan(
                    conf.getId(), conf.getMyselfId(), pageIndex,
                    CollectionUtil.castSuperSet(descriptions),
                    rtpInfo, callback
            );
            MHRequestExecutor.execute(request4LanLoadStreams);
        }
    }

    /**
     * rtpIP comes from MHAppRuntimeInfo.getUserName(). The port is the call's video port as a
     * string, and it stays unset when the conference has no call.
     */
    private static RequestLoadStreams.RtpInfo buildRtpInfo(@NonNull MHConf conf){
        RequestLoadStreams.RtpInfo rtpInfo = new RequestLoadStreams.RtpInfo();
        rtpInfo.rtpIP = MHAppRuntimeInfo.getUserName();
        LinphoneCall call = conf.getCall();
        if(call != null) {
            rtpInfo.rtpPort = call.getVideoPort() + "";
        }

        return rtpInfo;
    }

    /**
     * Same as loadStreams, but with RTP info built from the conference, which selects the LAN
     * request form.
     */
    static void loadStreamsForLan(@NonNull MHConf conf,
                                     @NonNull Set<MHStreamDescription> streamDescSet,
                                     int pageIndex,
                                     HttpJsonObjectCallback callback
    ){
        RequestLoadStreams.RtpInfo rtpInfo = buildRtpInfo(conf);
        loadStreamsWithRtp(conf, streamDescSet, pageIndex, rtpInfo, callback);
    }

    /**
     * Always sends RTP info and a layout with the members in mmbList. The local user's own stream
     * is included here only when conf.isEGov() is true.
     */
    static void loadStreamsSavingBw(@NonNull MHConf conf,
                                    @NonNull Set<MHStreamDescription> streamDescSet,
                                    @NonNull IMHConference.LayoutType layoutType,
                                    @Nullable List<IMHParticipant> mmbList,
                                    HttpJsonObjectCallback callback
    ){
        Set<RequestLoadStreams.Description> descriptions = new HashSet<>();
        List<RequestLoadStreams4SavingBW.MssMembers> mssMembers = new ArrayList<>();
        RequestLoadStreams4SavingBW.MssLayout mssLayout = new RequestLoadStreams4SavingBW.MssLayout();

        for(MHStreamDescription streamDesc: streamDescSet){

            // Entries with no participant are skipped before any stream lookup.
            if(streamDesc.participant == null) continue;

            RequestLoadStreams.Description description = new RequestLoadStreams.Description();
            IMHVideoStream stream =
                    streamDesc.participant.getVideoStream(streamDesc.level);

            if(stream == null){
                MxLog.error("invalid stream status", streamDesc);
                continue;
            }

            // The local stream goes in through its own description, only when isEGov() is true,
            // and in either case the loop then moves to the next entry.
            if(streamDesc.participant.isMyself()){
                if(conf.isEGov()) {
                    RequestLoadStreams.Description desc2 = new RequestLoadStreams.Description();
                    desc2.label = stream.getLabel();
                    desc2.level = streamDesc.getLevel().getValue();
                    desc2.selected = streamDesc.participant.getMemberId();

                    descriptions.add(desc2);
                }
                continue;
            }


            if(stream.getLabel() >= 0
                    && stream.getLabel() != stream.getLabel()){
                MxLog.error2("invalid label: streamDesc.label=%d, stream.getLabel()=%d",
                        stream.getLabel(), stream.getLabel());
            }

            description.label = stream.getLabel();
            description.level = streamDesc.level.getValue();
            description.selected = streamDesc.participant.getMemberId();

            descriptions.add(description);
        }
        // A null mmbList sends an empty member list in the layout.
        if(mmbList != null){
            for(IMHParticipant participant : mmbList){

                RequestLoadStreams4SavingBW.MssMembers mssMember = new RequestLoadStreams4SavingBW.MssMembers();
                // The uid is parsed only from a non-empty user id string; a non-numeric one would
                // make Long.valueOf throw NumberFormatException.
                if(!StringUtil.isEmpty((CharSequence)participant.getUserId())) {
                    mssMember.uid = Long.valueOf(participant.getUserId());
                }
                mssMember.mid = participant.getMemberId();
                mssMembers.add(mssMember);
            }
        }
        mssLayout.members = mssMembers;

        // The layout type is sent as the string form of its enum value.
        mssLayout.type = String.valueOf(layoutType.getValue());
        // Sends the stream manager's counter from getCounter(false), the descriptions, the layout,
        // and freshly built RTP info.
        RequestLoadStreams4SavingBW request4SavingBW = new RequestLoadStreams4SavingBW(
                conf.getId(), conf.getMyselfId(),
                conf.getVideoStreamManager().getCounter(false),
                descriptions, mssLayout, buildRtpInfo(conf), callback
        );
        MHRequestExecutor.execute(request4SavingBW);
    }

    /**
     * Each subscription takes its own sequence number, shared with the other sequenced requests.
     */
    static void subscribeMembers(@NonNull MHConf conf, Set<Integer> memberIds, ICallback callback){
        int seq = nextRequestSeq();
        RequestSubscribeMembers requestSubscribeMembers =
                new RequestSubscribeMembers(conf.getId(), memberIds, seq, callback);
        MHRequestExecutor.execute(requestSubscribeMembers);
    }

    static void callMe(@NonNull String confId, HttpJsonObjectCallback callback){

        // The client type is "box" on TV builds and "android" otherwise.
        String clientType = MHConstants.isTv() ? "box" : "android";

        boolean isPptinput = MHAppRuntimeInfo.isPptInput();
        // Video starts on only for PPT input that is neither exam touchscreen nor recorder. For
        // example, PPT input on a plain device gives true, and the branch below may still change
        // it.
        boolean videoCall = isPptinput && !MHAppRuntimeInfo.isExamTouchscreen() && !MHAppRuntimeInfo.isMsRecorder();

        // Foreground mode forces video on; otherwise an F1 device calls in without video.
        if(MHAppRuntimeInfo.isForeground()){
            videoCall = true;
        }else if(MHAppRuntimeInfo.isF1()){
            videoCall = false;
        }

        // The feature flag is sent together with the conference id, client type, video choice and
        // HA status.
        boolean fron = MHAppRuntimeInfo.isFeatureEnabled();
        RequestCallMe requestCallMe = new RequestCallMe(
                confId,
                clientType,
                videoCall,
                ConfService.getInstance().getHaStatus(),
                fron,
                callback
        );

        MHRequestExecutor.execute(requestCallMe);
    }

    /**
     * timeoutSec is forwarded unchanged with the conference's id.
     */
    static void timeoutContinue(@NonNull MHConf conf, int timeoutSec,
                                HttpJsonObjectCallback callback){
        RequestTimeoutContinue requestTimeoutContinue =
                new RequestTimeoutContinue(conf.getId(), timeoutSec, callback);
        MHRequestExecutor.execute(requestTimeoutContinue);
    }

    static void membersInRange(@NonNull MHConf mhConf, int start, int end,
                               long[] uids, long[] mids,
                               HttpCallback1<RequestMembersInRange.SuccessRsp> callback){
        // Each range query takes a fresh sequence number from the shared counter.
        int seq = nextRequestSeq();

        // The conference's own member id is sent as a decimal string.
        String myId = Integer.toString(mhConf.getMyselfId());
        // The inclusive range becomes a start and a count: start 10 and end 19 send count 10, with
        // the fixed 1 placed between them.
        RequestMembersInRange requestMembersInRange =
                new RequestMembersInRange(mhConf.getId(), seq, myId, start, 1, end - start + 1,
                        SundryUtil.toStringList(uids), SundryUtil.toStringList(mids), callback);

        MHRequestExecutor.execute(requestMembersInRange);
    }

    static void membersForPoll(@NonNull MHConf mhConf, int filterNumber,
                               long[] uids, long[] mids,
                               HttpCallback1<RequestMembersForPoll.SuccessRsp> callback){
        // Each poll query takes a fresh sequence number, and the conference's video select type is
        // sent with the filter number.
        int seq = nextRequestSeq();

        RequestMembersForPoll request =
                new RequestMembersForPoll(mhConf.getId(), seq, mhConf.getVideoSelectType(),
                        filterNumber, SundryUtil.toStringList(uids), SundryUtil.toStringList(mids), callback);

        MHRequestExecutor.execute(request);
    }

    static void lanStreamSelector(MHConf mhConf,
                                  HttpCallback1<RequestLanStreamSelector.SuccessRsp> callback){
        // mhConf must be non-null because its id is read at once.
        RequestLanStreamSelector request =
                new RequestLanStreamSelector(mhConf.getId(), callback);
        MHRequestExecutor.execute(request);
    }

    static void setVideoSource(@NonNull MHConf mhConf, String videoMode,
                               HttpCallback0 requestCallback) {
        RequestSetVideoSource request =
                new RequestSetVideoSource(mhConf.getId(), videoMode, requestCallback);

        MHRequestExecutor.execute(request);
    }

    static void haMyInfo(@Nullable HttpCallback1<RequestHaMyInfo.SuccessRsp> callback){
        // Sends the local user's id string from ContactUtil; the callback may be null.
        RequestHaMyInfo request = new RequestHaMyInfo(ContactUtil.getMyIdString(), callback);
        MHRequestExecutor.execute(request);
    }

    static void haHeartbeat(@Nullable HttpCallback1<RequestHaHeartbeat.SuccessRsp> callback){
        MHConf mhConf = ConfService.getInstance().getCurrentConf();
        // With no current conference, the heartbeat still goes out, carrying an empty conference
        // id.
        String confId = mhConf == null ? "": mhConf.getId();
        RequestHaHeartbeat request = new RequestHaHeartbeat(confId, callback);
        MHRequestExecutor.execute(request);
    }

    static void haSwitchover(@Nullable HttpCallback1<CommonResponse.EmptyResponse> callback){
        long peerId = 0;
        // When imHaSlave() is true the target is getHaPeerId(), otherwise the local user's own id.
        if(ConfService.getInstance().imHaSlave()){
            peerId = ConfService.getInstance().getHaPeerId();
        }else{
            peerId = ContactUtil.getMyId();
        }
        MHConf mhConf = ConfService.getInstance().getCurrentConf();
        // Requires both a current conference and a positive peer id. With no current conference,
        // the call fails even if the peer id is valid.
        if(mhConf != null && peerId > 0){
            RequestHaSwitchover request = new RequestHaSwitchover(
                    mhConf.getId(), String.valueOf(peerId), callback
            );
            MHRequestExecutor.execute(request);
        }else{
            if(callback != null){
                // The failure path calls onError with -9 and null, and only when a callback was
                // given.
                callback.onError(-9, null);
            }
        }
    }
}
