/*
 * Turns conference SDK events into EventBus messages and toasts for the conference main screen,
 * and drives screen-layout sync and paged patrol through participants. The constructor registers a
 * service watcher, a conference watcher and a participant watcher, and seeds the static applicant
 * id sets from the conference; release() detaches them and clears those sets. Most watcher
 * callbacks post a MessageEventLoadStream, a notify, a speakers or a member-count message for UI
 * subscribers. The edu apply-floor handler compares the previous and current applicant sets to
 * emit apply and cancel events. The patrol methods share patrolRank, patrolInfo and
 * patrolDirection across calls: each computes a rank from the last page, then
 * queryPatrolParticipants fetches a page, stores it and updates infoModel's participant list.
 */
package cn.com.dormetra.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;

import cn.com.dormetra.director.ConfLayoutWithRole;
import cn.com.dormetra.msg.ConferenceMsg;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.ConfLayoutControl;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.conf.MHWatch4Participant;
import com.telvilix.mhsdk.conf.PatrolInfo;
import com.telvilix.mhsdk.conf.RequestMuteMember;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 会议主界面的model. 用于描述&管理会议的状态变化，并驱动界面变化以响应会议状态变化
 */
public class MHConferenceMainModel {
    /**
     * Static, so every instance shares these sets; they are reseeded by the constructor and
     * refreshApplyFloorIds and cleared by release. The edu set is the previous side of the diff in
     * the APPLIED_FLOOR_LIST_FOR_EDU handler.
     */
    private static Set<Integer> applyFloorMemberIds = new HashSet<>();
    private static Set<Integer> applyFloorEduMemberIds = new HashSet<>();
    private IMHConferenceInfoModel infoModel;
    private IMHConference conference;
    private IMHConferenceService conferenceService;
    private MHConferenceControlModel controlModel;

    /**
     * 参与者状态监听器，当参与者入会/接入视频该watcher将被触发
     */
    private MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher() {
        @Override
        public void onEvent(@NonNull IMHParticipant subject, @NonNull MHWatch4Participant.IN_CONF event) {
            MxLog.debug(subject.isInConf());
            EventBus.getDefault().post(new MessageEventLoadStream());
        }

        @Override
        public void onEvent(@NonNull IMHParticipant subject, @NonNull MHWatch4Participant.VIDEO_CAPCITY event) {
            // Only TV builds notify, and only when the participant's video is not normal; the
            // stream reload below runs either way.
            if (MHConstants.isTv() && !subject.isVideoStatusNormal()) {
                String msg = subject.getName() + "视频已关闭";
                EventBus.getDefault().post(new MessageEventNotify(NotifyEnum.COMMON, msg));
            }
            EventBus.getDefault().post(new MessageEventLoadStream());
        }
    };
    /**
     * The rank sent with the next patrol query; 0 restarts from the beginning.
     */
    private int patrolRank;
    /**
     * The last page returned by a successful patrol query; null before the first page and after
     * stopPatrol.
     */
    private PatrolInfo patrolInfo;
    /**
     * The direction of the last page request, reused by refreshPatrol; before any paging, a
     * refresh queries "BACKWARD".
     */
    private String patrolDirection = "BACKWARD";

    /**
     * 会议状态监听器，当会议状态/列表变化该watcher将被触发
     */
    private MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference subject, @NonNull MHWatch4Conf.SPEAKING_LIST event) {
            EventBus.getDefault().post(new MessageEventSpeakers());
        }

        @Override
        public void onEvent(@NonNull IMHConference subject, @NonNull MHWatch4Conf.APPLIED_FLOOR_MEMBERS event) {
            // Course conferences skip this reload; their applicants are handled by the
            // APPLIED_FLOOR_LIST_FOR_EDU handler.
            if (!subject.isCourseConf()) {
                EventBus.getDefault().post(new MessageEventLoadStream());
            }
        }

        //点名发言的成员改变
        @Override
        public void onEvent(@NonNull IMHConference subject, @NonNull MHWatch4Conf.TAKE_ATTENDANCE_CHANGED event) {
            IMHParticipant takeAttendance = subject.getTakeAttendance();
            if (SharePreferenceUtil.getProductType() == 0 && takeAttendance != null) {
                subject.isChairControl();
            }
            // A called member who is not muted and is not infoModel's chairman gets a "speak"
            // toast; a muted one gets a "cancelled speaking" toast.
            if (takeAttendance != null) {
                if (!takeAttendance.isMute()) {
                    IMHParticipant chairman = subject.getChairman();
                    boolean isHaveChairman = chairman != null && chairman.isInConf();
                    if (takeAttendance != MHConferenceMainModel.this.infoModel.getChairmanParticipant() && !takeAttendance.isMute()) {
                        String takeAttendanceEduName;
                        if (takeAttendance.isMyself()) {
                            // If no chairman is in the conference, the text for myself reads
                            // "已允许您发言"; otherwise it uses the group's chairman wording.
                            takeAttendanceEduName = isHaveChairman ?
                                    StringResourceUtil.getInstance().getGroupString(R.string.mx_conference_chairman_have_ask, subject.getGroup())
                                    : "已允许";
                            takeAttendanceEduName += "您发言";
                        } else {
                            String chairName = subject.imChairman() ? "您" : StringResourceUtil.getInstance().getGroupString(R.string.mx_conference_chairman, subject.getGroup());
                            takeAttendanceEduName = isHaveChairman ? chairName + "已点名" + takeAttendance.getName() + "发言并已经切换到大屏显示" :
                                    "已允许" + takeAttendance.getName() + "发言并已经切换到大屏显示";
                        }
                        // With product type 1, the toast shows only while the edu applicant list
                        // is non-empty; other product types always show it.
                        if (SharePreferenceUtil.getProductType() == 1) {
                            if (subject.getApplyFloorForEduMemberIds().size() != 0) {
                                WidgetUtil.showToast(takeAttendanceEduName);
                            }
                        } else {
                            WidgetUtil.showToast(takeAttendanceEduName);
                        }
                    }
                } else {
                    WidgetUtil.showToast(String.format("%s已取消发言", takeAttendance.isMyself() ? "您" : takeAttendance.getName()));
                }
            }
            // Layout work runs only while the main display is not shown. App builds in a course
            // conference post a PC layout-change message; otherwise participants are reselected
            // when the condition below holds, and an edu load-stream event is posted in either
            // case.
            if (!MHAppRuntimeInfo.isMainDisplayed()) {
                if (MHConstants.isApp() && subject.isCourseConf()) {
                    ConferenceMsg.MessageEventLayoutChanged4Pc messageEventLayoutChanged4Pc = new ConferenceMsg.MessageEventLayoutChanged4Pc(true);
                    EventBus.getDefault().post(messageEventLayoutChanged4Pc);
                } else {
                    // && binds tighter than ||, so this reads as (op number contains "COURSE") or
                    // (app not in foreground).
                    if (!StringUtil.isEmpty(subject.getOpNumber()) && subject.getOpNumber().contains("COURSE") || !MHAppRuntimeInfo
                            .isForeground()) {
                        subject.setTakeFoorEdu(subject.getTakeAttendance() != null);
                        ConfLayoutWithRole manager = ConfLayoutWithRole.mainTalkingClassroomLayout;
                        // Course layouts: with a PPT shower (member id > 0), use the PiP PPT
                        // layout, switching to the attendee-PPT layout when the called member is
                        // not the PPT shower. Without PPT, use the lecturer layout, or the
                        // attend-talking lecturer layout when someone is called. Non-course
                        // conferences keep mainTalkingClassroomLayout.
                        if (subject.isCourseConf()) {
                            if (subject.getPptShower() != null && subject.getPptShower().getMemberId() > 0) {
                                manager = ConfLayoutWithRole.pipPptLecturerOrMyselfLayout;
                                if (subject.getTakeAttendance() != null) {
                                    manager = (subject.getTakeAttendance().getMemberId() == subject.getPptShower().getMemberId()) ?
                                            ConfLayoutWithRole.pipPptLecturerOrMyselfLayout :
                                            ConfLayoutWithRole.pipAttendeePptLayout;
                                }
                            } else {
                                manager = ConfLayoutWithRole.lecturerLayout;
                                if (subject.isCourseConf() && subject.getTakeAttendance() != null) {
                                    manager = ConfLayoutWithRole.pipAttendTalkingLecturerLayout;
                                }
                            }
                            // selectParticipants gets a new ArrayList built from the participants,
                            // so structural changes it makes do not reach the conference's
                            // collection.
                            infoModel.setParticipantList(manager.selectParticipants(subject, new ArrayList<>(subject.getParticipants())));
                        } else {
                            infoModel.setParticipantList(manager.selectParticipants(subject, new ArrayList<>(subject.getParticipants())));

                            if (!MHAppRuntimeInfo.isMainDisplayed() && subject.getTakeAttendance() != null) {
                                ConfLayoutWithRole userManager = ConfLayoutWithRole.mainTalkingClassroomLayout;
                                infoModel.setParticipantList(userManager.selectParticipants(subject, new ArrayList<>(subject.getParticipants())));
                            }
                        }
                    }
                    MessageEventLoadStream messageEventLoadStream = new MessageEventLoadStream();
                    // The type follows takeAttendance as read at the start of this handler: null
                    // gives EDU_APPLY_CANCEL, otherwise EDU_APPLY.
                    messageEventLoadStream.setType(takeAttendance == null ? LoadStreamType.EDU_APPLY_CANCEL : LoadStreamType.EDU_APPLY);
                    EventBus.getDefault().post(messageEventLoadStream);
                }
            }
        }

        /**
         * 申请发言列表（用于互动课）改变
         */
        @Override
        public void onEvent(@NonNull IMHConference subject, @NonNull MHWatch4Conf.APPLIED_FLOOR_LIST_FOR_EDU event) {


            // Set diff. Example: previous {1,2,3}, current {2,4}. repeat = {2}, the static set
            // becomes the departed {1,3}, and newIds becomes the arrivals {4}.
            Set<Integer> newIds = new HashSet<>(subject.getApplyFloorForEduMemberIds());
            Set<Integer> repeat = new HashSet<>();
            repeat.addAll(applyFloorEduMemberIds);
            repeat.retainAll(newIds);
            applyFloorEduMemberIds.removeAll(repeat);
            newIds.removeAll(repeat);

            // Each departed applicant still in the conference gets a "结束发言" notification and the
            // cancel status. The cancel stream event is posted only while the main display is not
            // shown. Departed applicants who left the conference produce nothing.
            for (Integer memberId : applyFloorEduMemberIds) {
                IMHParticipant member = subject.getMemberByMemberId(memberId);
                if (member != null && member.isInConf()) {
                    if (!MHAppRuntimeInfo.isMainDisplayed()) {
                        MessageEventLoadStream messageEventLoadStream = new MessageEventLoadStream();
                        messageEventLoadStream.setType(LoadStreamType.EDU_APPLY_CANCEL);
                        EventBus.getDefault().post(messageEventLoadStream);
                    }
                    EventBus.getDefault().post(new MessageEventNotify(NotifyEnum.COMMON, member.getName() + "结束发言"));
                    member.setApplyFloorStatus(IMHParticipant.ApplyFloorStatus.APPLY_FLOOR_CANCEL);
                }
            }

            // Signals that myself is the called member while more than one applicant is queued and
            // at least one is new.
            if (subject.getApplyFloorForEduMemberIds().size() > 1 && newIds.size() > 0 && subject.getTakeAttendance() != null &&
                    subject.getMyself() != null && subject.getTakeAttendance().getMemberId() == subject.getMyself().getMemberId()) {
                EventBus.getDefault().post(new MessageEventTakeAttendanceIsTop());
            }
            // Each new applicant in the conference posts its own EDU_APPLY event and is marked
            // APPLY_FLOOR_ING.
            for (Integer memberId : newIds) {
                IMHParticipant takeAttendance = subject.getMemberByMemberId(memberId);
                if (takeAttendance != null && takeAttendance.isInConf()) {
                    MessageEventLoadStream messageEventLoadStream = new MessageEventLoadStream();
                    messageEventLoadStream.setType(LoadStreamType.EDU_APPLY);
                    EventBus.getDefault().post(messageEventLoadStream);
                    takeAttendance.setApplyFloorStatus(IMHParticipant.ApplyFloorStatus.APPLY_FLOOR_ING);
                }

            }
            // The conference's current set becomes the baseline for the next diff.
            applyFloorEduMemberIds = subject.getApplyFloorForEduMemberIds();
            // With no applicants left: if the group's main lecturer is in the conference, they are
            // unmuted, and a failure toasts the server message when one is present. Otherwise an
            // EDU_APPLY_CANCEL event is posted. A null group does nothing.
            if (applyFloorEduMemberIds.size() == 0) {
                MHIGroup group = subject.getGroup();
                if (group != null) {
                    long mChairmanId = group.getMainLecturerId();
                    if (mChairmanId > 0) {
                        IMHParticipant chairman = subject.getMemberByUserId(mChairmanId);
                        if (chairman != null && chairman.isInConf()) {
                            conferenceService.muteConfMember(subject, chairman, false, new CallbackX<Types.Ignored, RequestMuteMember.FailureRsp>() {
                                @Override
                                protected void onFailure(int errorCode, RequestMuteMember.FailureRsp rsp) {
                                    super.onFailure(errorCode, rsp);
                                    if (rsp != null && !StringUtil.isEmpty(rsp.msg)) {
                                        WidgetUtil.showToast(rsp.msg);
                                    }
                                }
                            });
                        } else {
                            subject.getChairman();
                            MessageEventLoadStream messageEventLoadStream = new MessageEventLoadStream();
                            messageEventLoadStream.setType(LoadStreamType.EDU_APPLY_CANCEL);
                            EventBus.getDefault().post(messageEventLoadStream);
                        }
                    } else {
                        subject.getChairman();
                        MessageEventLoadStream messageEventLoadStream = new MessageEventLoadStream();
                        messageEventLoadStream.setType(LoadStreamType.EDU_APPLY_CANCEL);
                        EventBus.getDefault().post(messageEventLoadStream);
                    }

                }

            }

        }

        //UI布局改变
        @Override
        public void onEvent(@NonNull IMHConference subject, @NonNull MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED event) {
            // Only app builds post this layout-change message.
            if (MHConstants.isApp())
                EventBus.getDefault().post(new ConferenceMsg.MessageEventLayoutChanged());
        }

        //入会人数改变
        @Override
        public void onEvent(@NonNull IMHConference subject, @NonNull MHWatch4Conf.MEMBER_COUNT_OF_IN_CONF event) {
            // The in-conf, total and control-total count events all post this same message; only
            // the live count posts a different one.
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventMemberCountOfInConfChanged());
        }

        @Override
        public void onEvent(@NonNull IMHConference subject, @NonNull MHWatch4Conf.MEMBER_COUNT_OF_TOTAL event) {
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventMemberCountOfInConfChanged());
        }

        @Override
        public void onEvent(@NonNull IMHConference subject, @NonNull MHWatch4Conf.MEMBER_COUNT_OF_CONTROL_TOTAL event) {
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventMemberCountOfInConfChanged());
        }

        @Override
        public void onEvent(@NonNull IMHConference subject,
                            @NonNull MHWatch4Conf.MEMBER_COUNT_OF_LIVE event) {
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventMemberCountOfLiveChanged());
        }

        // PPT shower changes post nothing here.
        @Override
        public void onEvent(@NonNull IMHConference subject, @NonNull MHWatch4Conf.PPT_SHOWER_ID event) {

        }

        //会议主持人发生变化
        @Override
        public void onEvent(@NonNull IMHConference subject, @NonNull MHWatch4Conf.CHAIRMAN_ID event) {
            // A chairman change reloads streams.
            EventBus.getDefault().post(new MessageEventLoadStream());
        }
    };
    /**
     * A missed incoming conference becomes a MISS_CALL notification whose message is the
     * conference name.
     */
    private IMHConferenceService.Watcher serviceWatcher = new IMHConferenceService.SimpleWatcher() {
        @Override
        public void onMissedIncomingConference(IMHConference conf) {
            super.onMissedIncomingConference(conf);
            EventBus.getDefault().post(new MessageEventNotify(NotifyEnum.MISS_CALL, conf.getName()));
        }
    };

    /**
     * The conference comes from infoModel, so infoModel must already hold one. The static
     * applicant sets are reseeded here, which also resets the baseline seen by any other instance.
     */
    public MHConferenceMainModel(IMHConferenceInfoModel infoModel) {
        this.infoModel = infoModel;
        this.conference = infoModel.getConference();
        this.conferenceService = MHCore.getInstance().getConferenceService();

        conferenceService.registerWatcher(serviceWatcher);
        this.conference.addConfWatcher(confWatcher);
        this.conference.addParticipantWatcher(participantWatcher);

        applyFloorMemberIds = this.conference.getApplyFloorMemberIds();
        applyFloorEduMemberIds = this.conference.getApplyFloorForEduMemberIds();
        controlModel = MHConferenceControlModelFactory.getControlModel(this.conference.getId());
    }

    //同步自已的画面布局给其他人
    public synchronized void syncLayoutToAllMembers(ConfLayoutControl.MemberViewLayoutRect subRect) {


        MxLog.info("syncLayoutToControlled");
        IMHConference.LayoutType layoutType = infoModel.getLayoutType();
        List<IMHParticipant> speakers = infoModel.getSpeakerList();
        IMHConferenceService mhConferenceService = MHCore.getInstance().getConferenceService();
        List<IMHParticipant> participantList = new ArrayList<>(conference.getParticipants());
        for (int i = 0; i < participantList.size(); i++) {
            IMHParticipant member = participantList.get(i);
            if (member != null && member.isInConf()) {
                if (conference.isStrictSyncLocal() && member.isMyself()) {
                    continue;
                }
                MxLog.info("被同步布局的成员：member.getName()--" + member.getName());
                mhConferenceService.syncScreenLayout(conference, member.getContactId(), layoutType, true,
                        IMHConference.PollType.TYPE_NO, speakers, null, null, false, true, false, false, false,
                        subRect);
            }
        }
    }
    /**
     * Sends the layout, speakers and selected ids to the single contact held by controlModel,
     * passing the three flags through; returns without sending when there is no control contact.
     */
    public synchronized void syncLayoutToContact(boolean removeParticipants,
                                                     boolean includePptParams,
                                                     boolean includePlayParams,
                                                     boolean playImmediately) {
        MxLog.info("syncLayoutToControlled");
        IMHConference.LayoutType layoutType = infoModel.getLayoutType();
        List<IMHParticipant> speakers = infoModel.getSpeakerList();
        IMHConferenceService mhConferenceService = MHCore.getInstance().getConferenceService();

        MHIContact contact = controlModel.getControlContact();
        if(contact==null){
            MxLog.info("contact is null");
            return;
        }

        MxLog.info("被同步布局的成员：member.getName()--" + contact.getName());
        mhConferenceService.syncScreenLayout(conference, contact.getId(), layoutType, true,
                IMHConference.PollType.TYPE_NO, speakers, null, infoModel.getSelectedIds(), false, removeParticipants, includePptParams, includePlayParams, playImmediately,
                null);

    }

    /**
     * Reseeds both static baseline sets from the conference, as the constructor does; the next edu
     * list event diffs against them.
     */
    public void refreshApplyFloorIds() {
        applyFloorMemberIds = conference.getApplyFloorMemberIds();
        applyFloorEduMemberIds = conference.getApplyFloorForEduMemberIds();
    }

    /**
     * Detaches the conference and participant watchers, unregisters the service watcher, then
     * empties the static sets shared by every instance.
     */
    public void release() {
        participantWatcher.removeAll();
        confWatcher.removeAll();
        conferenceService.unregisterWatcher(serviceWatcher);
        applyFloorMemberIds.clear();
        applyFloorEduMemberIds.clear();
    }

    /**
     * Fails with -4 when there is no self contact. Otherwise it pages with patrolBackward, and a
     * failure resets the patrol state before the caller's callback is told.
     */
    public void startPatrol(int pageSize, MHOperationCallback.SimpleCallback callback) {

        if (MHCore.getInstance().getContactService().getSelfContact() == null) {
            if (callback != null) {
                callback.onFailure(-4, null);
            }
            return;
        }
        patrolBackward(pageSize, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onFailure(int errorCode) {
                stopPatrol();
                if (callback != null) {
                    callback.onFailure(errorCode, null);
                }
            }

            @Override
            protected void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Unlocks the layout and forgets the page, so the next patrol starts at rank 0.
     */
    public void stopPatrol() {
        infoModel.setLayoutLocked(false);
        patrolRank = 0;
        patrolInfo = null;
    }

    //刷新当前页面
    public void refreshPatrol(int pageSize, final MHOperationCallback.SimpleCallback callback) {
        // Re-queries with the current rank and the last direction, which fetches the same position
        // again.
        queryPatrolParticipants(patrolDirection, pageSize, callback);
    }

    //前进到下一页
    public void patrolBackward(int pageSize, final MHOperationCallback.SimpleCallback callback) {
        MxLog.info("mPatrolInfo---" + patrolInfo);
        if (patrolInfo != null && patrolInfo.getNameRanks() != null && patrolInfo.getNameRanks().size() > 0) {
            // The next rank follows the last rank on the current page. The offset added to the
            // progress index is 0 while PiP shows and my id is not selected, otherwise 1. Example:
            // ranks [5,6,7], progress 7, total 8, offset 1 gives 8 >= 8, so the rank wraps to 0;
            // with total 10 the rank becomes 8.
            patrolRank = (patrolInfo.getNameRanks().get(patrolInfo.getNameRanks().size() - 1) + 1);
            if ((patrolInfo.getPatrolProgressIndex() + (infoModel.isShowingPip() && SundryUtil.indexOf(infoModel.getSelectedIds(), ContactUtil.getMyId()) == -1
                    ? 0 : 1)) >= patrolInfo.getPatrolTotal()) {
                patrolRank = 0;
            }
        }
        patrolDirection = "BACKWARD";
        queryPatrolParticipants(patrolDirection, pageSize, callback);
    }

    //后退到上一页
    public void patrolForward(int pageSize, final MHOperationCallback.SimpleCallback callback) {
        // With no page or empty ranks, nothing is queried and the callback is never called.
        if (patrolInfo != null && patrolInfo.getNameRanks() != null && patrolInfo.getNameRanks().size() > 0) {
            // Steps back from the first rank on the page. A progress index at or below pageSize
            // means the first page: for example pageSize 4 and progress 4 gives a toast and
            // failure -1.
            patrolRank = (patrolInfo.getNameRanks().get(0) - 1);
            if (patrolInfo.getPatrolProgressIndex() <= pageSize) {
                patrolRank = 0;
                WidgetUtil.showToast("当前已经是第一页");
                if (callback != null) callback.onFailure(-1, null);
                return;
            } else {
                patrolDirection = "FORWARD";
                queryPatrolParticipants(patrolDirection, pageSize, callback);
            }
        }
    }

    private void queryPatrolParticipants(final String direction, final int pageSize, final MHOperationCallback.SimpleCallback callback) {
        // My own contact id, when known, is excluded from the patrol query.
        final MHIContact contact = MHCore.getInstance().getContactService().getSelfContact();
        long[] arrayExclude = null;
        if (contact != null) {
            long idExclude = contact.getId();
            arrayExclude = new long[]{idExclude};
        }

        MHCore.getInstance().getConferenceService().queryParticipantsForPatrol(conference, direction, patrolRank, pageSize, true, infoModel.getSelectedIds(), arrayExclude, new MHOperationCallback<PatrolInfo, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable final PatrolInfo patrolInfo) {
                // A null page leaves the state unchanged and does not call the callback.
                if (patrolInfo == null)
                    return;

                infoModel.setParticipantList(patrolInfo.getParticipants());
                MHConferenceMainModel.this.patrolInfo = patrolInfo;
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable Types.Ignored signal) {
                if (callback != null) {
                    callback.onFailure(errorCode, null);
                }
            }
        });
    }

    /**
     * True only when an info model exists and its poll is running.
     */
    public boolean isPatrolAllowed() {
        if (infoModel == null)
            return false;
        else if (!infoModel.isPollRunning()) {
            return false;
        }
        return true;
    }

    public void updatePatrolProgress(ProgressBar patrolProgress, int pageSize) {
        if (patrolInfo != null) {
            // The bar is hidden when either the total or the index is 0; nothing changes when
            // there is no page yet.
            if (patrolInfo.getPatrolTotal() == 0 || patrolInfo.getPatrolProgressIndex() == 0) {
                patrolProgress.setVisibility(View.INVISIBLE);
                return;
            }
            patrolProgress.setVisibility(View.VISIBLE);
            patrolProgress.setMax(patrolInfo.getPatrolTotal());
            // Uses the same offset as patrolBackward, capped at the total. Example: total 10,
            // index 10, offset 1 gives min(11,10) = 10.
            patrolProgress.setProgress(Math.min(patrolInfo.getPatrolProgressIndex() + (infoModel.isShowingPip()
                    && SundryUtil.indexOf(infoModel.getSelectedIds(), ContactUtil.getMyId()) == -1 ? 0 : 1), patrolInfo.getPatrolTotal()));
        }
    }

    /**
     * Empties the baseline, so the next edu list event treats every current applicant as new.
     */
    public void clearApplyFloorEdu() {
        applyFloorEduMemberIds.clear();
    }

    public static class MessageEventLecturerInConf {
    }

    /**
     * Posted by the edu apply-floor handler when myself is the called member among several
     * applicants.
     */
    public static class MessageEventTakeAttendanceIsTop {
    }

    public class MessageEventMissCourse {
    }

    /**
     * COMMON carries participant and applicant texts; MISS_CALL carries a missed conference's
     * name.
     */
    public enum NotifyEnum {
        COMMON, ALARM, MISS_CALL
    }

    /**
     * A non-static inner class, so each instance is bound to a model; only this package can
     * construct it.
     */
    public class MessageEventNotify {
        private String message;
        private NotifyEnum type;

        MessageEventNotify(NotifyEnum type, String message) {
            this.message = message;
            this.type = type;
        }

        public NotifyEnum getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }
    }

    public class MessageEventSpeakers {
    }

    /**
     * The type defaults to DEFAULT; the edu handlers set EDU_APPLY or EDU_APPLY_CANCEL before
     * posting.
     */
    public static class MessageEventLoadStream {

        LoadStreamType type;

        public MessageEventLoadStream() {
            this(LoadStreamType.DEFAULT);
        }

        public MessageEventLoadStream(LoadStreamType type) {
            this.type = type;
        }

        public LoadStreamType getType() {
            return type;
        }

        public void setType(LoadStreamType type) {
            this.type = type;
        }
    }

    public enum LoadStreamType {
        DEFAULT,
        ALL_CONTROL,
        EDU_APPLY_CANCEL,
        EDU_APPLY
    }

}
