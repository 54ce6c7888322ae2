/*
 * Holds per-conference view state alongside an SDK conference: lock and priority contact-id sets,
 * floor member ids with a periodically refreshed in-conference count, main-screen members, layout
 * and poll flags, and an HDMI out-2 poll list. The constructor binds to the conference found by op
 * number, and most methods then read or update that conference. Lock changes post EventBus events
 * per status change and call refreshFocusedMembers, which pushes the locked participants to the
 * conference as its focused set. setFloorMemberIds starts a self-rescheduling refresh task on the
 * service thread that clearParticipants cancels, and a timer worker repeatedly calls
 * pollNextHdmiMember to rotate the HDMI screen through its list.
 */
package cn.com.dormetra.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.com.dormetra.director.ConfLayoutWithRole;
import cn.com.dormetra.others.ConferenceScreen;
import cn.com.dormetra.util.EnterpriseAddBookManager;
import cn.com.dormetra.util.MHAppPreference;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.HdmiOut2PollMember;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHMyself;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.enterprise.EnterpriseAddBookRequestUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

class MHConferenceInfoModelImpl implements IMHConferenceInfoModel {
    /**
     * Page size returned by getPageSize; getSpeakerList applies the same limit of 16 with a
     * literal.
     */
    private final static int MAX_ONE_PAGE = 16;
    /**
     * Floor member ids as last passed to setFloorMemberIds, sorted ascending in place; null after
     * clearParticipants.
     */
    private long[] memberIds;
    /**
     * Sorted floor ids, narrowed on non-TV builds to members of the conference group; the sorted
     * order lets isContactInConf binary-search, and a non-empty array makes isShowingPip true.
     */
    private long[] filteredMemberIds;
    /**
     * Total reported by the refresh task; read by getPollInterval and overwritten by setPageSize.
     */
    private int filterCountTotal = 0;
    /**
     * In-conference count of the floor ids; -1 while unknown or after the refresh task stops; read
     * by getLayoutCount.
     */
    private int filterCountOfInConf = 0;

    private int reservedCounter = 0;

    /**
     * Contact ids added by tryLockParticipant (capped at 6) or replaced wholesale by
     * setMemberIdsChecked (no cap); getParticipantIds, getMemberIdSet, getInConfList and
     * refreshFocusedMembers all read this set.
     */
    private final HashSet<Long> lockedUserIds = new HashSet<>();
    /**
     * Priority contact ids in insertion order; setParticipantPriority adds an id only when absent,
     * so entries stay unique. getLockedIds and getOnlineList read it.
     */
    private final List<Long> priorityUserIds = new ArrayList<>();

    private IMHConferenceService conferenceService;
    private IMHConference conference;

    /**
     * Main-screen participants, replaced by setParticipantList and trimmed to 16 by
     * getSpeakerList.
     */
    private List<IMHParticipant> mainScreenMembers = new ArrayList<>();
    private boolean pollingEnabled;
    private boolean remoteControlFlag;
    private boolean screenSwitchPending = false;

    private boolean focusLocked;

    //所有与会者信息全集，并不具体区分在线与非在线
    private List<IMHParticipant> participantList = new ArrayList<>();
    /**
     * Last txId given to setPriorityMember for each participant.
     */
    private Map<IMHParticipant, Long> participantIdMap = new HashMap<>();
    /**
     * Last txId seen by updateParticipantState for each participant.
     */
    private Map<IMHParticipant,Long> participantSeqMap = new HashMap<>();
    /**
     * Number of successful results updateParticipantState has counted for each participant.
     */
    private Map<IMHParticipant,Integer> participantCountMap = new HashMap<>();
    private IMHParticipant selectedParticipant;
    private boolean pipSmallsShown;
    private IMHConference.LayoutType layoutType;
    private IMHConference.PollType pollType = IMHConference.PollType.TYPE_NO;//当前轮询类型
    private IMHConference.PollType previousPollType = IMHConference.PollType.TYPE_NO;

    /**
     * getFloorIds returns an empty array while this is null, and isVideoOn needs it non-empty.
     */
    private List<Long> hdmiPollIds;//hdmi 轮询 层列表
    /**
     * Position in hdmiOut2PollMembers of the next member pollNextHdmiMember sends; reset to 0 on
     * wrap-around or failure.
     */
    private int hdmiOut2PollIndex;//记录当前hdmi轮询的index

    private List<HdmiOut2PollMember> hdmiOut2PollMembers = new ArrayList<>();//hdmi轮询列表

    private boolean userChangeLayout = false;

    private ConferenceScreen.ConferenceScreenEnum conferenceScreen = ConferenceScreen.ConferenceScreenEnum.MAIN;
    /**
     * Returned by getFloorMemberIds; clearParticipants resets it to empty only on non-TV builds.
     */
    private long[] hiddenMemberIds = new long[0];

    @Override
    public long[] getFloorMemberIds() {
        return hiddenMemberIds;
    }

    @Override
    public void setRecording(boolean b) {
        focusLocked = b;
    }

    @Override
    public boolean isScreenShared() {
        return remoteControlFlag;
    }

    @Override
    public IMHConference getConference() {
        return conference;
    }

    /**
     * Looks up the conference the service holds for opNumber; when there is none it returns early,
     * leaving participantList empty and no focused set published.
     */
    MHConferenceInfoModelImpl(String opNumber) {
        MxLog.debug(this, opNumber);

        conferenceService = MHCore.getInstance().getConferenceService();
        this.conference = conferenceService.getConference(opNumber);

        if (conference == null) {
            return;
        }
        // Publishes the current locked set, empty at this point, as the conference's focused
        // members.
        refreshFocusedMembers();
        // On TV builds the list starts empty and only addParticipant adds to it; other builds
        // start from a snapshot of the conference's participants.
        if (!MHConstants.isTv()) {
            participantList.clear();
            participantList.addAll(this.conference.getParticipants());
        }
    }

    /**
     * check true tries to lock, false unlocks. Returns false only when a lock attempt fails;
     * unlocking, or locking an already locked participant, returns true. A lock-status event with
     * silent=false goes out only when the locked state really changes, and the focused set is
     * refreshed whenever the result is true. Example: with 6 ids locked, locking a seventh returns
     * false, posts nothing and skips the refresh.
     */
    @Override
    public boolean tryLockParticipant(IMHParticipant m, boolean check) {
        boolean lockedPrev = this.isParticipantLocked(m);
        boolean resultFlag = true;
        if (check) {
            if (!lockedPrev) {
                // At most 6 ids can be locked. add() returns false for an id already present, so a
                // duplicate counts as failure, but only when the participant was not already
                // locked.
                if (lockedUserIds.size() >= 6 || !lockedUserIds.add(m.getContactId())) {
                    resultFlag = false;
                }
            }
        } else {
            lockedUserIds.remove(m.getContactId());
        }

        boolean lockedNow = this.isParticipantLocked(m);
        if (lockedPrev != lockedNow) {
            EventBus.getDefault().post(new MessageEventLockStatus(m, false));
        }

        if (resultFlag) {
            refreshFocusedMembers();
        }

        return resultFlag;
    }

    /**
     * Only TV builds act: the participant and flag are sent to HDMI out 2. On other builds the
     * call does nothing, which also makes pollNextHdmiMember a no-op there.
     */
    @Override
    public void setParticipantLocked(IMHParticipant imParticipant, boolean isLocked) {
        if (MHConstants.isTv()) {
            this.conference.sendToHdmi2(imParticipant, isLocked);
        }
    }

    /**
     * Adding only when absent keeps the list free of duplicates; a priority event is posted only
     * when membership actually changes.
     */
    @Override
    public void setParticipantPriority(IMHParticipant m, boolean priority) {
        boolean priorityPrev = this.isParticipantPriority(m);
        if (priority) {
            if (!priorityPrev) {
                priorityUserIds.add(m.getContactId());
            }
        } else {
            priorityUserIds.remove(m.getContactId());
        }

        boolean priorityNow = this.isParticipantPriority(m);
        if (priorityPrev != priorityNow) {
            EventBus.getDefault().post(new MessageEventPriorityStatus(m));
        }
    }

    @Override
    public boolean isParticipantLocked(IMHParticipant m) {
        return lockedUserIds.contains(m.getContactId());
    }

    @Override
    public boolean isParticipantPriority(IMHParticipant m) {
        return priorityUserIds.contains(m.getContactId());
    }

    /**
     * Replaces the lock set with the given ids without the 6-id cap. After before.removeAll,
     * before holds only the unlocked ids, none of which can be in the new set, so
     * after.removeAll(before) removes nothing and every new id also gets an event. Example: old
     * {1,2}, new {2,3} posts events for 1, then for 2 and 3, each with the caller's silent flag.
     */
    @Override
    public void setMemberIdsChecked(Collection<Long> member, boolean isSilent) {
        HashSet<Long> before = new HashSet<>(lockedUserIds);
        HashSet<Long> after = new HashSet<>(member);

        lockedUserIds.clear();
        lockedUserIds.addAll(member);

        before.removeAll(lockedUserIds);
        for (long id : before) {
            IMHParticipant m = this.conference.getMemberByUserId(id);
            EventBus.getDefault().post(new MessageEventLockStatus(m, isSilent));
        }

        after.removeAll(before);
        for (long id : after) {
            IMHParticipant m = this.conference.getMemberByUserId(id);
            EventBus.getDefault().post(new MessageEventLockStatus(m, isSilent));
        }

        refreshFocusedMembers();
    }

    @NonNull
    @Override
    public Set<IMHParticipant> getParticipants() {
        // Empty fresh set when no conference is bound; otherwise the conference's own set is
        // returned.
        return conference == null ? new HashSet<IMHParticipant>() : conference.getParticipants();
    }

    @Override
    public boolean isShowingPip() {
        return filteredMemberIds != null && filteredMemberIds.length > 0;
    }

    /**
     * Focus mode is the small-pictures-shown state that isPipSmallsShown and setPipSmallsShown also keep.
     */
    @Override
    public boolean isFocusMode() {
        return pipSmallsShown;
    }

    @Override
    public void setFocusMode(boolean focusMode) {
        setPipSmallsShown(focusMode);
    }

    @Override
    public long[] getSelectedIds() {
        return filteredMemberIds;
    }

    /**
     * Returns filterCountTotal, the value setPageSize stores, including totals delivered by the
     * refresh task.
     */
    @Override
    public int getPollInterval() {
        return filterCountTotal;
    }

    @Override
    public void setPageSize(int pageSize) {
        filterCountTotal = pageSize;
    }

    /**
     * Returns the in-conference count of the floor ids, or -1 while it is unknown.
     */
    @Override
    public int getLayoutCount() {
        return filterCountOfInConf;
    }

    /**
     * 在会人员数量更新与事件发送
     */
    private void updateFilterCountOfInConf(int number) {
        // An event is posted only on a change, so repeated -1 updates post once.
        if (filterCountOfInConf != number) {
            filterCountOfInConf = number;
            EventBus.getDefault().post(new MessageEventFilterCountOfInConfChanged());
        }
    }

    /**
     * Service-thread loop that runs while the conference is not ended and floor ids exist. A reply
     * count of -1 retries after 1 s; any other reply stores the count, stores the total when it is
     * non-negative, and schedules the next check after 5 s. Each reschedule first removes pending
     * copies so only one stays queued. Once the conference has ended or no floor ids remain, the
     * count becomes -1 and nothing is rescheduled, which ends the loop.
     */
    private Runnable filterCountRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (!conference.isEnded() && isShowingPip()) {
                conferenceService.refreshFilterCountOfInConf(
                        conference,
                        filteredMemberIds,
                        new SundryUtil.IGenericCallback2<Integer, Integer>() {
                            @Override
                            public void onResult(Integer filterCountOfInConf, Integer filterCountTotal) {
                                if (filterCountOfInConf == -1) {
                                    ThreadUtil.removeServiceCallbacks(filterCountRefreshTask);
                                    ThreadUtil.postServiceDelayed(1000L, filterCountRefreshTask);
                                } else {
                                    updateFilterCountOfInConf(filterCountOfInConf);
                                    if (filterCountTotal >= 0) {
                                        setPageSize(filterCountTotal);// 不在分页时候，filterCountTotal返回-1
                                    }

                                    ThreadUtil.removeServiceCallbacks(filterCountRefreshTask);
                                    ThreadUtil.postServiceDelayed(5000L, filterCountRefreshTask);
                                }
                            }
                        }
                );
            } else {
                updateFilterCountOfInConf(-1);
            }
        }
    };

    /**
     * Sorts the caller's array in place, since this.memberIds refers to it. Example: {5,2,9} with
     * a group containing 2 and 9 becomes {2,5,9}, filtered to {2,9} on non-TV; a null group keeps
     * every id. The count is then reset to -1 and the refresh task restarted at once, cancelling
     * any pending run.
     */
    @Override
    public void setFloorMemberIds(@NonNull long[] memberIds) {
        this.memberIds = memberIds;
        Arrays.sort(this.memberIds);
        // The clone keeps filteredMemberIds a separate array on TV builds, where no filtering
        // follows.
        filteredMemberIds = this.memberIds.clone();
        if (!MHConstants.isTv()) {
            MHIGroup mhiGroup  = conference.getGroup();
            filteredMemberIds = new long[this.memberIds.length];

            int j = 0;
            for (long id : this.memberIds) {
                if (mhiGroup == null || mhiGroup.containsMemberId(id)) {
                    filteredMemberIds[j++]  = id;
                }
            }
            // Trims the unused tail left by skipped ids.
            filteredMemberIds = Arrays.copyOf(filteredMemberIds, j);
        }
        updateFilterCountOfInConf(-1);
        ThreadUtil.removeServiceCallbacks(filterCountRefreshTask);
        ThreadUtil.postService(filterCountRefreshTask);
    }

    /**
     * Nulling both arrays makes isShowingPip and isContactInConf false; the pending refresh run is
     * cancelled so the loop stops.
     */
    @Override
    public void clearParticipants() {
        filteredMemberIds = null;
        memberIds  = null;
        if (!MHConstants.isTv()) {
            hiddenMemberIds = new long[0];
        }
        ThreadUtil.removeServiceCallbacks(filterCountRefreshTask);
    }

    @Override
    public boolean isContactInConf(long contactId) {
        // The binary search relies on the ascending order setFloorMemberIds establishes.
        return (filteredMemberIds != null
                && Arrays.binarySearch(filteredMemberIds, contactId) >= 0);
    }

    /**
     * Returns the locked contact ids.
     */
    @NonNull
    @Override
    public long[] getParticipantIds() {
        return SundryUtil.toLongArray(lockedUserIds);
    }

    /**
     * Returns the priority contact ids in their list order.
     */
    @NonNull
    @Override
    public long[] getLockedIds() {
        return SundryUtil.toLongArray(priorityUserIds);
    }

    /**
     * Returns the field itself, so callers see later changes, and changes they make bypass events
     * and the focused-set refresh.
     */
    @NonNull
    @Override
    public Set<Long> getMemberIdSet() {
        return lockedUserIds;
    }

    /**
     * Resolves each locked id to a participant, skipping ids the conference cannot resolve; order
     * follows HashSet iteration.
     */
    @Override
    public List<IMHParticipant> getInConfList() {
        LinkedList<IMHParticipant> result = new LinkedList<>();
        for (Long l : lockedUserIds) {
            IMHParticipant r = conference.getMemberByUserId(l);
            if (r != null) {
                result.add(r);
            }
        }
        return result;
    }

    /**
     * Same resolution for priority ids, keeping priority order.
     */
    @Override
    public List<IMHParticipant> getOnlineList() {
        LinkedList<IMHParticipant> result = new LinkedList<>();
        for (Long l : priorityUserIds) {
            IMHParticipant r = conference.getMemberByUserId(l);
            if (r != null) {
                result.add(r);
            }
        }
        return result;
    }

    @Override
    public boolean isParticipantSpeaking(IMHParticipant speaker) {
        // Identity comparison with the current PPT shower; null is never speaking.
        if (speaker == null) {
            return false;
        }
        return conference.getPptShower() == speaker;
    }

    @Override
    public void setPollType(IMHConference.PollType pollType) {
        this.pollType = pollType;
    }

    @Override
    public IMHConference.PollType getPollType() {
        return pollType;
    }

    /**
     * hdmi 轮询 应用内轮询
     */
    @Override
    public void addHdmiPollMember(HdmiOut2PollMember pollMember) {
        // Added without checking for an equal entry already present.
        hdmiOut2PollMembers.add(pollMember);
    }

    @Override
    public void removeHdmiPollMember(HdmiOut2PollMember pollMember) {
        // Removes the first equal entry, if any.
        hdmiOut2PollMembers.remove(pollMember);
    }

    /**
     * Returns the live list; the field is initialised once and never reassigned.
     */
    @Nullable
    public List<HdmiOut2PollMember> getHdmiOut2PollMembers() {
        return hdmiOut2PollMembers;
    }

    @NonNull
    @Override
    public long[] getFloorIds() {
        if (hdmiPollIds == null) {
            return new long[0];
        }
        return SundryUtil.toLongArray(hdmiPollIds);
    }

    @Override
    public boolean isPollRunning() {
        return pollingEnabled;
    }

    /**
     * Stores the flag that isPollRunning returns.
     */
    @Override
    public void setLayoutLocked(boolean isPolling) {
        pollingEnabled = isPolling;
    }

    @Override
    public IMHParticipant getChairmanParticipant() {
        return selectedParticipant;
    }

    /**
     * Only records the member as selectedParticipant, which getChairmanParticipant returns; no
     * list is changed.
     */
    @Override
    public void removeParticipant(IMHParticipant selectedMember) {
        this.selectedParticipant = selectedMember;
    }


    /**
     * Does nothing without a conference. When myself is missing or not in the conference,
     * loadStream is called with null streams, layout and speakers; otherwise the arguments pass
     * through unchanged.
     */
    @Override
    public void applyStreamLayout(Set<MHStreamDescription> streams, IMHConference.LayoutType layoutType, List<IMHParticipant> speakers) {
        MxLog.debug(streams, layoutType, speakers);

        if (conference != null) {
            IMHParticipant myself = conference.getMyself();
            if (myself == null || !myself.isInConf()) {
                MxLog.warn("myself null | not in conf", myself);

                conferenceService.loadStream(conference, null, null, null);

            } else {

                conferenceService.loadStream(
                        conference,
                        streams,
                        layoutType,
                        speakers);
            }
        }
    }


    @Override
    public boolean isLocalControlOn() {
        // True for every poll type other than TYPE_NO.
        return pollType != IMHConference.PollType.TYPE_NO;
    }


    @Override
    public boolean isVideoOn() {
        // Needs local control on and at least one HDMI poll id.
        return isLocalControlOn() && hdmiPollIds != null && hdmiPollIds.size() > 0;
    }

    /**
     * Null input counts as empty. Output-screen settings can override the input: while the user
     * has not changed the layout, a non-chairman with PPT output, or a main-lecturer page, gets
     * only the PPT shower (or the lecturer when nobody shows), and a non-chairman with local
     * output gets only myself.
     */
    @Override
    public void setParticipantList(List<IMHParticipant> members) {
        if (members == null) {
            members = new ArrayList<>();
        }
        boolean isCourseConf = false;
        // An op number containing "COURSE" marks a course conference; getSelfParticipant and
        // isLocalMuted use the same test.
        if (!StringUtil.isEmpty(conference.getOpNumber()) && conference.getOpNumber().contains("COURSE")) {
            isCourseConf = true;
        }
        boolean isMainLecturerPage = false;
        // A main-lecturer page needs a group, a course conference, main-lecturer PPT output and a
        // lesson class, all at once.
        if (conference.getGroup() != null && isCourseConf && MHAppRuntimeInfo.isMainLecturerPptOutput() && conference.isLessonClass()) {
            isMainLecturerPage = true;
        }
        if (conference != null && !conference.isUserChangeLayout() && ((!conference.imChairman() && MHAppRuntimeInfo.isPptOutput())
                ||isMainLecturerPage) ) {
            members = new ArrayList<>();
            if (conference.getPptShower() != null) {
                members.add(conference.getPptShower());
            } else { //演示人为空默认演讲人
                members.add(conference.getLecturer(true));
            }
        } else if (conference != null && !conference.imChairman() && MHAppRuntimeInfo.isLocalOutput() && !conference.isUserChangeLayout()) {
            members = new ArrayList<>();
            members.add(conference.getMyself());
        }
        MxLog.verbose(this, " current members size:", mainScreenMembers.size(), mainScreenMembers);
        MxLog.verbose(this, " new members size:", members.size(), members);

        // Copies the elements into the field's list, so later changes to the caller's list do not
        // reach the main screen.
        this.mainScreenMembers.clear();
        this.mainScreenMembers.addAll(members);
    }

    @Override
    public List<IMHParticipant> getSpeakerList() {

        // Over 16 members the field becomes a subList view of its first 16 entries; callers get an
        // unmodifiable wrapper of whichever list results.
        if(mainScreenMembers.size() > 16) {
            MxLog.warn("主屏幕成员有异常");
            mainScreenMembers = mainScreenMembers.subList(0, 16);
        }


        return Collections.unmodifiableList(mainScreenMembers);
    }

    /**
     * On non-TV builds an empty list is refilled from the conference on demand; the live list is
     * returned.
     */
    @Override
    public List<IMHParticipant> getLockedList() {
        if (!MHConstants.isTv() && participantList.size() == 0) {
            participantList.addAll(conference.getParticipants());
        }

        return participantList;
    }

    /**
     * Null participants and ones already present by equals are ignored.
     */
    @Override
    public void addParticipant(IMHParticipant participant) {
        if (participant != null) {
            if (!participantList.contains(participant)) {
                participantList.add(participant);
            }
        }
    }

    /**
     * Only removes the participant from participantList.
     */
    @Override
    public void setChairman(IMHParticipant participant) {
        if (participant != null) {
            participantList.remove(participant);
        }
    }

    @Override
    public void setPriorityMember(IMHParticipant participant, long txId) {
        participantIdMap.put(participant,txId);
    }

    /**
     * Records the txId every time; only a true result increments the success count, starting at 1.
     * Example: two successful calls leave a count of 2.
     */
    @Override
    public void updateParticipantState(IMHParticipant request, long txId, boolean result) {
        participantSeqMap.put(request,txId);
        if (result) {
            Integer num = participantCountMap.get(request);
            if (num != null) {
                num = (num + 1);
            }else {
                num = 1;
            }
            participantCountMap.put(request,num);
        }
    }

    /**
     * Clears the participant list and floor state; on non-TV builds the next getLockedList refills
     * the list from the conference.
     */
    @Override
    public void reloadLayout() {
        participantList.clear();
        clearParticipants();
    }

    /**
     * True only when myself is known and p has normal video, is in the conference and is not
     * hiding its controller; p's chairman role is not checked here.
     */
    @Override
    public boolean isChairmanParticipant(IMHParticipant p) {
        IMHMyself m = conference.getMyself();
        if (m != null && p != null) {
            return p.isVideoStatusNormal() && p.isInConf() && !p.isHidingController();
        }
        return false;
    }

    /**
     * Stores the flag in userChangeLayout.
     */
    @Override
    public void setVideoEnabled(boolean canVideo) {
        userChangeLayout = canVideo;
    }

    @Override
    public IMHConference.LayoutType getLayoutType() {
        return layoutType;
    }

    @Override
    public void setLayoutType(IMHConference.LayoutType layout) {
        layoutType = layout;
    }

    @Override
    public boolean isPipSmallsShown() {
        return pipSmallsShown;
    }

    /**
     * Non-TV builds also post a show-pip-smalls event; TV builds only store the flag.
     */
    @Override
    public void setPipSmallsShown(boolean shown) {
        pipSmallsShown = shown;
        if (!MHConstants.isTv()) {
            EventBus.getDefault().post(new MessageEventShowPipSmalls());
        }
    }

    @Override
    public ConferenceScreen.ConferenceScreenEnum getScreenMode() {
        return conferenceScreen;
    }

    @Override
    public void setScreenShared(boolean isInControl) {
        remoteControlFlag = isInControl;
    }

    /**
     * Reports visibility through callbackView. An absent conference or participant, or one out of
     * the conference, gives false, and a chairman target gives false. When the target is myself,
     * no callback fires. A chairman viewer sees the menu for anyone else; a non-chairman viewer
     * asks the contact service asynchronously whether the target accepts control.
     */
    @Override
    public void showRemoteControlMenu(IMHParticipant m,IsShowRemoteControlMenuView callbackView) {
        if(conference != null && m != null && m.isInConf()) {
            if(conference.isChairman(m)) {
                callbackView.onVisibilityChanged(false);
            } else if(m != conference.getMyself()) {
                if(conference.imChairman()) {
                    callbackView.onVisibilityChanged(true);
                } else {
                    //查询指定联系人是否允许我控制
                    if(!StringUtil.isEmpty(m.getUserId())) {
                        // userId is parsed with Long.valueOf; a null result or a failure both hide
                        // the menu. An empty userId skips the query and fires no callback.
                        MHCore.getInstance().getContactService().fetchLegalReceivers(Long.valueOf(m.getUserId()).longValue(), new MHOperationCallback<Boolean, Types.Ignored>() {
                            @Override
                            public void onSuccess(@Nullable Boolean result) {
                                if(result != null && result) {
                                    callbackView.onVisibilityChanged(true);
                                } else {
                                    callbackView.onVisibilityChanged(false);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, @Nullable Types.Ignored errorDescription) {
                                callbackView.onVisibilityChanged(false);
                            }
                        });
                    }
                }
            }
        }
        else {
            callbackView.onVisibilityChanged(false);
        }
    }

    /**
     * Despite its name this can report true. A known contact that is not controllable hides the
     * menu at once; a chairman target hides it; any other target except myself is decided
     * asynchronously by its address level. Targets that are myself get no callback.
     */
    @Override
    public void hideRemoteControlMenu(IMHParticipant m,IsShowRemoteControlMenuView callbackView) {
        if(conference != null && m != null && m.isInConf()) {
            if(ContactUtil.getContactByIdString(m.getUserId()) != null && !ContactUtil.getContactByIdString(m.getUserId()).isControllable()) {
                callbackView.onVisibilityChanged(false);
                return;
            }
            if(conference.isChairman(m)) {
                callbackView.onVisibilityChanged(false);
            } else if(m != conference.getMyself()) {
                EnterpriseAddBookManager.setAddressLevel(String.valueOf(m.getUserId()), new EnterpriseAddBookRequestUtil.AddressLevel() {
                    @Override
                    public void onAddressLevelResult(boolean b) {
                        if(b) {
                            callbackView.onVisibilityChanged(true);
                        } else {
                            callbackView.onVisibilityChanged(false);
                        }
                    }
                });
            }
        }
        else {
            callbackView.onVisibilityChanged(false);
        }
    }

    @Override
    public void refreshConfState() {
        conferenceService.updateConfParentMss(conference);
    }

    /**
     * Replaces the conference's focused set with the participants resolved from the locked ids;
     * runs at construction and after lock changes.
     */
    void refreshFocusedMembers() {
        Set<IMHParticipant> set = new HashSet<>();
        set.addAll(getInConfList());
        conference.setFocusedMembers(set);
    }

    /**
     * Chooses by video output type: local output gives myself; PPT output gives the PPT shower
     * while PPT is shared, else the lecturer; main-lecturer PPT output applies the
     * setParticipantList test below; any other type gives the chairman.
     */
    @Override
    public IMHParticipant getSelfParticipant() {
        if(StringUtil.isEqual(MHAppRuntimeInfo.OutputScreenType.LOCAL_OUTPUT.getValue(), MHAppRuntimeInfo.getVideoOutputType())) {
            return conference.getMyself();
        } else if (StringUtil.isEqual(MHAppRuntimeInfo.OutputScreenType.PPT_OUTPUT.getValue(), MHAppRuntimeInfo.getVideoOutputType())) {
            if(conference.isPPTShared()) {
                return conference.getPptShower();
            } else { //空展示演讲人
                return conference.getLecturer(true);
            }
        } else if (StringUtil.isEqual(MHAppRuntimeInfo.OutputScreenType.MAIN_LECTURER_PPT_OUTPUT.getValue(),
                MHAppRuntimeInfo.getVideoOutputType())) {
            boolean isCourseConf = false;
            if (!StringUtil.isEmpty(conference.getOpNumber())
                    && conference.getOpNumber().contains("COURSE")) {
                isCourseConf = true;
            }
            boolean isMainLecturerPage = false;
            if (conference.getGroup() != null && isCourseConf
                    && MHAppRuntimeInfo.isMainLecturerPptOutput()
                    && conference.isLessonClass()) {
                isMainLecturerPage = true;
            }
            // Same override test as setParticipantList; only when it holds and PPT is shared does
            // the shower win.
            if (conference != null && !conference.isUserChangeLayout()
                    && ((!conference.imChairman() && MHAppRuntimeInfo.isPptOutput())
                    || isMainLecturerPage)) {
                if (conference.isPPTShared()) {
                    return conference.getPptShower();
                } else {
                    return conference.getLecturer(true);
                }
            } else {
                // Whenever the test fails, the lecturer is returned regardless of sharing.
                return conference.getLecturer(true);
            }

        }
        return conference.getChairman();
    }

    @Override
    public void setScreenSwitchPending(boolean pending) {
        screenSwitchPending = pending;
    }


    /**
     * Builds a temporary HdmiOut2PollMember from the participant and flag and relies on that
     * type's equals to find a match.
     */
    @Override
    public boolean isParticipantInList(@NonNull IMHParticipant mhiParticipant, boolean isPPTShower) {
        if(hdmiOut2PollMembers.isEmpty()) {
            return false;
        }

        HdmiOut2PollMember temp = new HdmiOut2PollMember(mhiParticipant, isPPTShower);
        return hdmiOut2PollMembers.contains(temp);
    }

    /**
     * 遍历hdmiOut2PollMembers列表,去hdmi外屏用于轮询,防止列表有旧的数据
     */
    final void pollNextHdmiMember() {
        // Each call sends the member at the current index, then advances the index, wrapping to 0
        // after the last entry. Example: with 3 members and index 2, member 2 is sent and the
        // index becomes 0.
        List<HdmiOut2PollMember> imhParticipantList = getHdmiOut2PollMembers();

        if (imhParticipantList == null || imhParticipantList.isEmpty()) {
            MxLog.info("imhParticipantList == null || imhParticipantList.isEmpty()");
            return;
        }

        try {
            // An index beyond the list, for example after the list shrank, throws and is handled
            // by the catch below.
            HdmiOut2PollMember member = imhParticipantList.get(hdmiOut2PollIndex);

            if (member != null) {
                if (member.participant.isInConf()) {
                    setParticipantLocked(member.participant, member.isPpt);
                } else {
                    //hdmi外屏列表的人员已经退出会议
                    removeHdmiPollMember(member);
                    // A member who has left is dropped and the poll retried at once; when that
                    // call returns, this call still advances or wraps the index against the
                    // shortened list.
                    pollNextHdmiMember();
                }

                if (hdmiOut2PollIndex == imhParticipantList.size() - 1) {
                    hdmiOut2PollIndex = 0;
                } else {
                    hdmiOut2PollIndex++;
                }
            } else {
                hdmiOut2PollIndex = 0;
            }
            MxLog.info("lastHdmiOut2PollIndex", hdmiOut2PollIndex);

        } catch (Exception e) {
            MxLog.info("Exception");
            hdmiOut2PollIndex = 0;
            e.printStackTrace();
        }
    }

    /**
     * Course conferences, recognised by "COURSE" in the op number, always report muted.
     */
    @Override
    public boolean isLocalMuted() {
        if (!StringUtil.isEmpty(conference.getOpNumber()) && conference.getOpNumber().contains("COURSE")) {
            return true;
        }
        return false;
    }

    @Override
    public int getPageSize() {
        return MAX_ONE_PAGE;
    }

    /**
     * Picks a layout role. With a PPT shower whose member id is positive, a course conference
     * whose attendance taker is in the conference switches to the attendee PPT layout unless that
     * taker is the shower. Without a shower, the same course condition selects the
     * talking-lecturer layout; otherwise the PPT-lecturer-or-myself layout stays.
     */
    @Override
    public void reloadParticipants() {
        ConfLayoutWithRole confLayoutWithRole = ConfLayoutWithRole.pipPptLecturerOrMyselfLayout;

        //判断布局类型
        if (conference.getPptShower() != null && conference.getPptShower().getMemberId() > 0) {
            //判断是否有演示人
            confLayoutWithRole = ConfLayoutWithRole.pipPptLecturerOrMyselfLayout;
            if (conference.isCourseConf() && conference.getTakeAttendance() != null && conference.getTakeAttendance().isInConf()) {
                //判断是否为课堂会议，且助教在会
                if (conference.getTakeAttendance().getMemberId() == conference.getPptShower().getMemberId()) {
                    //助教共享PPT
                    confLayoutWithRole = ConfLayoutWithRole.pipPptLecturerOrMyselfLayout;
                } else {
                    //助教不共享PPT
                    confLayoutWithRole = ConfLayoutWithRole.pipAttendeePptLayout;
                }
            }
        } else {
            confLayoutWithRole = ConfLayoutWithRole.pipPptLecturerOrMyselfLayout;
            if (conference.isCourseConf() && conference.getTakeAttendance() != null && conference.getTakeAttendance().isInConf()) {
                //判断是否是授课会议且助教在会
                confLayoutWithRole = ConfLayoutWithRole.pipAttendTalkingLecturerLayout;
            }
        }

        // The role's selection still passes through setParticipantList, whose output-screen rules
        // can replace it; the switch-layout event carries the role's layout type and true.
        setParticipantList(confLayoutWithRole.selectParticipants(conference, new ArrayList<>(conference.getParticipants())));
        EventBus.getDefault().post(new MessageEventSwitchLayout(confLayoutWithRole.getLayoutType(), true));
    }
}
