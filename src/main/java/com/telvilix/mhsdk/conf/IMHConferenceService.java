/*
 * Declares the conference service contract: conferences are found by session, group, contact, call
 * or id, created or joined, and then controlled (members, mic, layout, video, floor, time) through
 * methods whose results come back through callbacks rather than return values. Lookups, creation
 * and joining return nullable conferences, so callers must handle a missing one. Listeners
 * register as Watcher objects to hear of group conference start and end, new and missed incoming
 * conferences, mic and HDMI-in mute changes and finished voice sentences; SimpleWatcher lets them
 * override only what they need. The nested classes are small holders for query results and event
 * data.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceView;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.video.RequestLabAddComment;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.linphone.core.LinphoneCall;

public interface IMHConferenceService extends MHWatch4ConfService.IMHConferenceServiceWatchable {



    //region acquire

    @Nullable
    IMHConference getConference(MHISession session);

    /**
     * Like the session overload above, each lookup overload is marked nullable, so a caller checks
     * the result before use.
     */
    @Nullable
    IMHConference getConference(MHIGroup group);

    @Nullable
    IMHConference getConference(MHIContact contact);

    @Nullable
    IMHConference getConference(LinphoneCall linphoneCall);

    @Nullable
    IMHConference getConference(String confID);

    /**
     * Nullable as well, so a caller checks for null before acting on the current conference.
     */
    @Nullable
    IMHConference getCurrentConference();

    //endregion


    void refreshMemberInvite(IMHConference conference);

    /**
     * The counts arrive through the two-Integer callback rather than a return value.
     */
    void refreshFilterCountOfInConf(IMHConference conference,
                                    long[] include_fmoid_list,
                                    SundryUtil.IGenericCallback2<Integer, Integer> callback);
    /**
     * Answers synchronously from a String id, unlike queryConfIdByGroup, which reports through a
     * callback.
     */
    String getConfId(String groupId);

    Map<String, String> getAllInConfGroups();



    //region create
    @Nullable
     IMHConference createConference(@NonNull MHISession session, String defaultMainScreen, boolean withVideo, boolean defaultParticipant, boolean controlMode, @Nullable MHOperationCallback.ErrorMessageCallback callback);

    /**
     * Takes many positional String parameters of the same type, so the compiler cannot catch two
     * swapped arguments; keep the order exact when calling or changing it.
     */
    @Nullable
     IMHConference createAdminConference(@NonNull MHISession session, RequestCreateGroupConf.ConfLessonConfig config, String defaultMainScreen, String shared, String confScenes, String confTheme, String schema, String liveStyle, boolean defaultParticipant, boolean controlMode, Set<RequestCreateGroupConf.CallMember> callMembers, String opNumber, String confType, String localRecordBox, String liveBox, @Nullable MHOperationCallback.ErrorMessageCallback callback);

    @Nullable
     IMHConference createSchemaConference(@NonNull MHISession session, String confName, String confSchemaId, boolean defaultParticipant, boolean controlMode, @Nullable MHOperationCallback.ErrorMessageCallback callback);

    /**
     * Synchronous check; getConfId and queryConfIdByGroup give the id itself.
     */
    boolean isGroupInConf(String groupId);

    /**
     * The members of the group changed: its conference, if this client has one, tells its
     * watchers the member count changed, and with refreshInfo its info is read again from the
     * server.
     */
    void updateGroupConference(@Nullable MHIGroup group, boolean refreshInfo, @Nullable MHOperationCallback.JsonCallback callback);


    /**
     * Pair each registerWatcher with this call so a listener stops receiving events.
     */
    void unregisterWatcher(Watcher watcher);

    void registerWatcher(Watcher watcher);


    /////////////////////////////////////////////////////////////////////////////////////////the behavior of ConfSession///

    void muteAllExceptConfMember(@Nullable IMHConference conference, @Nullable List<IMHParticipant> except, CallbackX<?, RequestMuteMember.FailureRsp> callback);

    /**
     * Pages with offset and limit; include and exclude take arrays of fmoid values, and the result
     * carries totalCount beside the list of participants.
     */
    void queryParticipants(IMHConference conference, int offset, int limit, long[] include_fmoid, long[] exclude_fmoid, List<Long> group_id_list, boolean online, MHOperationCallback<QueryParticipantsResult, Types.Ignored> cb);

    void queryParticipantsByUid(IMHConference conference, List<MHIContact> contacts, boolean online, MHOperationCallback<List<IMHParticipant>, Types.Ignored> cb);

    /**
     * Returns QueryConfMembersResult, which holds ConfMembersBean entries rather than
     * IMHParticipant objects.
     */
    void queryParticipantsOnly(IMHConference conference, int offset, int limit, MHOperationCallback<QueryConfMembersResult, Types.Ignored> cb);

    void queryMembersByMid(IMHConference conference, int memberId, ICallback callback);

    void setMember2Interact(IMHConference conference, int fmoid, MHOperationCallback.SimpleCallback callback);

    void queryPollParticipants(IMHConference conference, int activeMembers, long[] include_fmoid_list, long[] exclude_fmoid_list, boolean showAll, MHOperationCallback<List<IMHParticipant>, Types.Ignored> callback);

    void queryParticipantsForPatrol(@NonNull IMHConference conference, String patrolId, int offset, int limit, boolean online, long[] include_fmoid_list, long[] exclude_fmoid_list, MHOperationCallback<PatrolInfo, Types.Ignored> cb);

    void updateMbrType(String confId, int see, String name, ICallback icallback);

    void callConfMember(IMHConference conference, IMHParticipant participant, @Nullable MHOperationCallback.JsonCallback callback);

    /**
     * Collection form of the single-participant call above.
     */
    void callConfMember(IMHConference conference, Collection<IMHParticipant> participants, @Nullable MHOperationCallback.JsonCallback callback);

    void hangupConfMember(IMHConference conference, Collection<IMHParticipant> participants, @Nullable MHOperationCallback.JsonCallback callback);

    void addMemberToConf(boolean big, IMHConference conference, Set<Long> contact_ids, @Nullable MHOperationCallback.JsonCallback callback);

    void updateMicProxy(IMHConference conference, int proxyId, @Nullable MHOperationCallback.SimpleCallback callback);

    /**
     * Failures are typed as RequestMuteMember.FailureRsp, the same type used by muteConfMembers
     * and muteAllExceptConfMember.
     */
    void muteConfMember(IMHConference conference, IMHParticipant participant, boolean muted, @Nullable CallbackX<?, RequestMuteMember.FailureRsp> callback);

    void muteConfMembers(IMHConference conference, Set<IMHParticipant> participants, boolean muted, @Nullable CallbackX<?, RequestMuteMember.FailureRsp> callback);

    /**
     * The reason is marked NonNull, so every caller must supply one.
     */
    void muteMic(boolean muted, @NonNull String reason);

    boolean isMicMuted();

    /**
     * A separate query from isMicMuted; the two may be answered differently.
     */
    boolean isMicMutedByUser();

    boolean isInConf();

    boolean isDoNotDisturb();

    void setDoNotDisturb(boolean doNotDisturb);

    void setControlMode(IMHConference conference, boolean replaceConfMode, @Nullable CallbackX<?, RequestSetControlMode.FailureRsp> callback);

    void cancelScreenLayout(IMHConference conference);

    /**
     * Takes no callback, so no result is reported; capture is a boxed Boolean and may be null.
     */
    void syncScreenLayout(IMHConference conference, long screen_layout_sequence, IMHConference.LayoutType layout, Boolean capture, IMHConference.PollType poll, List<IMHParticipant> hidden_member, long[] uids,
                          long[] hidden_gids,
                          boolean ignoreAiLayout,
                          boolean includeHiddenAtAll,
                          boolean autoIgnoreHidden,
                          boolean canAddSmallPane,
                          boolean locked,
                          ConfLayoutControl.MemberViewLayoutRect mem_view_rect);

    void updateMuteControlGroup(IMHConference conference, String groupId, @Nullable MHOperationCallback.SimpleCallback callback);

    void timeoutContinue(IMHConference conference, @Nullable MHOperationCallback.JsonCallback callback);

    void callAll(IMHConference conference, boolean send, @Nullable MHOperationCallback.SimpleCallback callback);

    void callAllAuto(IMHConference conference, boolean b, long pollingTime, @Nullable MHOperationCallback.SimpleCallback cb);

    /**
     * Unlike exitConf below, this reports its result through a callback.
     */
    void endConf(IMHConference conference, IMHConference.ReleaseCause releaseCause, String reason, @Nullable MHOperationCallback.JsonCallback callback);

    /**
     * Takes no callback, so the caller gets no result from it.
     */
    void exitConf(IMHConference conference, IMHConference.ReleaseCause releaseCause, String reason);

    void applyFloor(IMHConference conference, boolean fetchReject, @Nullable MHOperationCallback.JsonCallback callback);

    void applyFloorForEdu(IMHConference conference, boolean fetchReject, @Nullable MHOperationCallback.JsonCallback callback);

    /**
     * mediaSend and ableRecv are boxed Booleans, so null can be passed for either.
     */
    void setLocalVideoStatus(IMHConference conference, Boolean mediaSend, Boolean ableRecv, Collection<VideoAbility> abilities, @Nullable MHOperationCallback.JsonCallback callback);

    void setLocalRole(IMHConference conference, Boolean participant, @Nullable MHOperationCallback.SimpleCallback cb);

    void modMeetingTime(IMHConference conference, long appendMin, MHOperationCallback.JsonCallback callback);

    void updateConfParentMss(@NonNull IMHConference conference);

    /**
     * Mode is chosen by a boolean here and by a ConfMode value in the overload below; both return
     * nullable.
     */
    @Nullable
    IMHConference joinConference(MHIGroup g, boolean controlMode, @Nullable MHOperationCallback.ErrorMessageCallback cb);

    @Nullable
    IMHConference joinConference(MHIGroup g, IMHConference.ConfMode whichMode, @Nullable MHOperationCallback.ErrorMessageCallback cb);

    void queryConfIdByGroup(String groupId, @Nullable MHOperationCallback.StringCallback cb);

    void queryConfIdByGroups(Set<String> groupIds, @Nullable MHOperationCallback.JsonCallback cb);

    void answer(IMHConference conference);

    /**
     * notify selects whether the decline is sent on; the call returns nothing.
     */
    void decline(IMHConference conference, boolean notify);

    /**
     * Every argument except layoutMode is nullable.
     */
    void loadStream(@Nullable IMHConference conference, @Nullable Set<MHStreamDescription> streamDescriptions, IMHConference.LayoutType layoutMode, @Nullable List<IMHParticipant> pinMembers);

    void requestLiveKeepAlive(String liveId, ICallback callback);

    void requestMySelfInfo(String confId, int mbr_ID, @Nullable CallbackX<RequestGetMyInfo.SuccessRsp, ?> callback);

    void addAddLabComment(RecordFileCommentBean recordFileComment, CallbackX<RequestLabAddComment.SuccessRsp, ?> callback);

    void updateMyselfLiveStatus(String liveId, int status, boolean commentOperate, ICallback callback);

    /**
     * tryTimes bounds the number of attempts.
     */
    void subscribeUntilSuccess(MHConf xxx, int tryTimes);


    /**
     * Holds one final json string; the package-private constructor means only classes in this
     * package create it.
     */
    class StartScheduleConf {
        public final String json;

        StartScheduleConf(String json) {
            this.json = json;
        }
    }

    /**
     * Fields are public and mutable, but the constructor is package-private, so instances are made
     * inside this package.
     */
    class ReenterConferInfo {
        public String confId;
        public int memberId;

        ReenterConferInfo(String confId, int memberId) {
            this.confId = confId;
            this.memberId = memberId;
        }
    }

    /**
     * Has no fields or methods, so an instance carries nothing beyond its type.
     */
    class MessageCallInitFail {
    }

    /**
     * totalCount is a separate field, so it can exceed the size of one returned page.
     */
    class QueryParticipantsResult {
        public List<IMHParticipant> participants;
        public int totalCount;
    }

    class QueryConfMembersResult {
        public List<ConfMembersBean> members;
        public int totalCount;
    }

    /**
     * Gives empty bodies for all six Watcher methods; it is abstract with no abstract method, so
     * it is used through a subclass that overrides only the events it needs.
     */
    abstract class SimpleWatcher implements Watcher {

        //group gconf
        @Override
        public void onGroupConferenceStart(String groupId, String confId) {
        }

        @Override
        public void onGroupConferenceEnd(String groupId, String confId) {
        }

        //================================================================= handle incoming call

        @Override
        public void onNewIncomingConference(IMHConference conference) {
        }

        @Override
        public void onMissedIncomingConference(IMHConference conference) {
        }

        @Override
        public void onMicMuted(boolean mute) {
        }

        @Override
        public void onHDMIINMuted(boolean mute) {
        }

        @Override
        public void onVoiceAiSentenceEnd(String[] sens) {
        }
    }

    /**
     * 接收|通知上层来电等会议事件
     */
    interface Watcher {
        //region ============================================================================  group gconf
        void onGroupConferenceStart(String groupId, String confId);

        /**
         * Carries the same group id and conference id pair as onGroupConferenceStart.
         */
        void onGroupConferenceEnd(String groupId, String confId);
        //endregion

        //region ========================================================================= handle incoming call
        void onNewIncomingConference(IMHConference conference);

        /**
         * Receives the conference itself, as onNewIncomingConference does.
         */
        void onMissedIncomingConference(IMHConference conference);
        //endregion

        void onMicMuted(boolean mute);

        void onHDMIINMuted(boolean mute);

        /**
         * Receives the sentences as one array.
         */
        void onVoiceAiSentenceEnd(String[] sens);

    }

    //region simple
    /**
     * define the default pre-create surface view
     */
    void setDefaultPreviewWindow(SurfaceView e);

    /**
     * [IMPORTANT] acquire the pre-create surface view
     */
    SurfaceView getDefaultPreviewWindow();

    //endregion


    void setMySelfConfStateToPPT(@NonNull IMHConference conference, boolean start, MHOperationCallback.SimpleCallback callback);
    /**
     * Same as setMySelfConfStateToPPT, but for the member with targetUid.
     */
    void setConfStateToPPTByUid(@NonNull IMHConference conference, String targetUid, boolean start, MHOperationCallback.SimpleCallback callback);
    /**
     * member is nullable; failures are typed as RequestTakeAttendance.FailureRsp.
     */
    void takeAttendance(IMHConference conference, @Nullable IMHParticipant member, CallbackX<?, RequestTakeAttendance.FailureRsp> callback);


    /**
     * conference must not be null; flag is passed as a plain int.
     */
    void requestUpdateGinfo(@NonNull IMHConference conference, String ginfo, String subject, int flag, MHOperationCallback.SimpleCallback callback);

    void setVideoSource(IMHConference conference, String sourceAddress, @Nullable MHOperationCallback.SimpleCallback callback);

    /**
     * imHaMaster and imHaSlave are two separate boolean queries.
     */
    boolean imHaMaster();

    boolean imHaSlave();

    /**
     * Reports only success or failure through the simple callback.
     */
    void haSwitchover(MHOperationCallback.SimpleCallback callback);
}
