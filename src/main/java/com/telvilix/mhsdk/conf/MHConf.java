/*
 * Holds the client-side state of one conference or call: its ids, chairman, PPT sharer, roll-call
 * target, member set, floor requests, unmuted and speaking lists, layout control, video level and
 * the linked Linphone call. Server data enters through updateFromJson, updateFromConfJson,
 * updateFromBean and the other update methods, most of them gated by a version counter so that
 * stale pushes are dropped; accepted changes are announced with postEvent. The conf's own
 * confWatcher and participantWatcher, registered in the constructor, react to those events by
 * loading missing members, driving the Linphone core (video mute, audio SFU, video select state)
 * and ending the call. The session decides P2P versus group behaviour and is swapped by
 * switchGroup.
 */
package com.telvilix.mhsdk.conf;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.TimeClock;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableField;
import com.telvilix.mhsdk.watch.NotifiableSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.linphone.LinphoneManager;
import org.linphone.MHLinphonePreference;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.Reason;
import org.linphone.core.TvDecoderParams;

/**
 * Extends the watchable conf base, whose fields marked NotifiableField or NotifiableSet are
 * observed through it. Instances come only from createByConfId or createBySession, because the
 * constructor is private.
 */
class MHConf extends MHWatch4Conf.WatchableConf implements IMHConference, IMHWatchable {
    /**
     * Turns a P2P peer's final call status into the release cause reported for the conference.
     * applyCallStatusCause looks statuses up here; a status that is not a key, such as INVITING,
     * yields null, and a null releaseCause stays null.
     */
    private final static HashMap<IMHParticipant.CallStatus, IMHConference.ReleaseCause> releaseCauseMap = new HashMap<>();

    static {
        releaseCauseMap.put(IMHParticipant.CallStatus.NOT_IN_CONF_BUSY, IMHConference.ReleaseCause.CALLEE_BUSY);
        releaseCauseMap.put(IMHParticipant.CallStatus.NOT_IN_CONF_NO_ANSWER, IMHConference.ReleaseCause.CALLEE_NO_ANSWER);
        releaseCauseMap.put(IMHParticipant.CallStatus.NOT_IN_CONF_REJECT, IMHConference.ReleaseCause.CALLEE_REJECT);
        releaseCauseMap.put(IMHParticipant.CallStatus.NOT_IN_CONF_UNREACHABLE, IMHConference.ReleaseCause.CALLEE_NOT_REACHABLE);
        releaseCauseMap.put(IMHParticipant.CallStatus.NOT_IN_CONF_IN_DEVICE_CONTROL, IMHConference.ReleaseCause.CALLEE_UNDER_CONTROL);
        // Abnormal clearing and being kicked from the conference both map to OTHER, so the release
        // cause alone cannot tell them apart.
        releaseCauseMap.put(IMHParticipant.CallStatus.NOT_IN_CONF_ABNORMAL_CLEARING, IMHConference.ReleaseCause.OTHER);
        releaseCauseMap.put(IMHParticipant.CallStatus.NOT_IN_CONF_KICK_FROM_CONFER, IMHConference.ReleaseCause.OTHER);
    }

    /**
     * These interface accessors delegate to the lookups typed as MHConfMember, so internal callers
     * keep the concrete type while API users see IMHParticipant.
     */
    @Override
    public IMHParticipant getMemberByMemberId(int memberId) {
        return getConfMemberById(memberId);
    }

    @Override
    public IMHParticipant getMemberByUserId(long userId) {
        return getMemberByUid(userId);
    }

    @Override
    public IMHMyself getMyself() {
        return getMyselfMember();
    }

    @Override
    public IMHParticipant getPptShower() {
        return getPptShowerMember();
    }

    @Nullable
    @Override
    public IMHParticipant getTakeAttendance() {
        return getTakeAttendanceMember();
    }

    /**
     * Server conference id. It is never null, because the constructor and setConfId turn null into
     * an empty string, and an empty id keeps isReadyToJoin false.
     */
    private String confId;
    /**
     * Version of the last ConfBean applied; -1 means none yet. That blocks isReadyToJoin and lets
     * any versioned bean through updateFromBean(bean, true), since every version above -1 passes
     * the check.
     */
    private int confBeanVersion = -1;
    
    private String liveStyle;
    
    /**
     * -1 while unknown. isChairman treats any negative id as no chairman, and
     * collectWatchedMemberIds logs an error while the id is not positive.
     */
    @NotifiableField
    private int chairmanId = -1;
    /**
     * -1 when nobody shares a PPT; setPptShowerId folds every non-positive value into -1, and
     * updateFromBean resets it to -1 whenever the bean leaves it out.
     */
    @NotifiableField
    private int pptShowerId = -1;
    /**
     * updateFromBean sets "box" when the bean gives no type; isPCPPTShared counts a share as a PC
     * share only when this differs from "box", ignoring case.
     */
    @NotifiableField
    private String pptShowerType = "";
    /**
     * Filled from the bean's SIP URI. It stays null until then, which keeps isReadyToJoin false.
     */
    private String subGroupId = null;

    /**
     * isChairControl compares this to CHAIRCONTROL ignoring case; while it is empty, isReadyToJoin
     * is false.
     */
    @NotifiableField
    private String controlMode = "";
    @NotifiableField
    private int takeAttendanceId = -1;
    
    private String shared;
    private String livebox;
    private String assCode;
    @NotifiableField
	private String audioMix = "";
    /**
     * Parsed with Long.valueOf wherever it is used, so any non-empty value must be a numeric uid,
     * or the caller gets a NumberFormatException.
     */
    private String defaultMainScreen; // 老师id
    private String localRecordBox;
    private String confScenes;
    private IMHParticipant lastApplyFloorAndAllowSpeak;
    @NotifiableField
    private String opNumber;
    private boolean recording;

    private boolean living;

	private boolean strictSyncLocal;
    
    @NotifiableField
    private IMHConference.Status status = IMHConference.Status.NOT_START;
    @Nullable
    @NotifiableField
    private MHISession session = null;
    
    @NotifiableSet
    private final ConfMemberSet members = new ConfMemberSet();
    
    @SuppressLint("UseSparseArrays")
	private final HashMap<Integer, Long> applyFloorTimes = new HashMap<>();
    
    @SuppressLint("UseSparseArrays")
   	private final HashMap<Integer, Long> applyFloorForEduTimes = new HashMap<>();
    
    /**
     * Replaced as a whole by each sps push; getSpeakingMembers hands out this live set, not a
     * copy.
     */
    private final HashSet<Integer> speakingMembers = new HashSet<Integer>();
    
    /**
     * Server-ordered list of unmuted member ids. getSpeakingMemberIdsCopy returns these ids, not
     * speakingMembers, as a set, so watched ids and SFU slots come from this list.
     */
    private final ArrayList<Integer> unmutedMemberIds = new ArrayList<>();
    
    private final Set<Integer> focusedMemberIds = new HashSet<>();
    /**
     * Uids named by the last control info accepted in applyControlInfoMembers: its controller,
     * member list and locks. collectWatchedMemberIds maps them to member ids.
     */
    private final Set<Long> selectedMemberUids = new HashSet<>();
    
    /**
     * memberVersion and appliedFloorVersion stay at -1 until the first versioned member set or
     * floor list is taken; isReadyToJoin needs both to have moved.
     */
    private int memberVersion = -1;
    private int appliedFloorVersion = -1;

    @NotifiableField
    private final List<ConfChildrenChangeBean.ConfChildren> confChildrenList = new ArrayList<>();
    /**
     * -1 when unknown. A positive id that is not the own uid makes isInvited true, and switchGroup
     * uses it to find the P2P session when the group is dropped.
     */
    private long inviterId = -1;

    @NotifiableField
    private boolean timeoutWarning = false;
    
    // for layoutControlPoll
    @NotifiableField
    private long rostrumUid = -1;
    /**
     * Version of the last ConfLayoutControl accepted by updateLayoutControl; pushes at or below it
     * are ignored.
     */
    private long layoutControlVersion = -1;
    @NotifiableField
    private long layoutControllerUid = -1;
    @NotifiableField
    private int layoutControlType = -1;
    @NotifiableField
    private int layoutControlPollType;
    private final List<Long> layoutControlMemberList = new ArrayList<>();
    private final List<Long> layoutControlLockedList = new ArrayList<>();

    /**
     * Stays null until setLayoutControlFilters stores a different array from an applied control
     * info.
     */
    private long[] layoutControlFilters;

    @NotifiableField
    private boolean layoutControlShowSmallsInPip = true;
    
    private final Set<RequestUploadQosEvent.QosEvents> qosEvents = new HashSet<>();
    
    private ConfLayoutControl.MemberViewLayoutRect memberViewLayoutRect;
    
    @NotifiableField
    private long globalMssVersion = -1;
    
    /**
     * levelVersion and videoLevelVersion start at 0, unlike the -1 counters, so a push carrying
     * version 0 is dropped by updateLocalLevelState or updateVideoLevelState.
     */
    private int levelVersion = 0;

    private int videoLevelVersion = 0;
    
    @NotifiableField
    private int recordState = 0;
    @NotifiableField
    private boolean isStartLive = false;
    
    private boolean localControl;
    
    private boolean allowToLocalControl = false;
    
    private String controlBoxId = "";
    
    private String requireLiveQrUid = "" ;
    
    /**
     * When false, applyControlInfoMembers drops any control info flagged isAllStrictSync; updates
     * without that flag still apply.
     */
    private boolean dealAllControlEvent = true;
    
    @Nullable private LinphoneCall call;
    private boolean videoCall = true;
    private boolean callMyDeputy = false;
    /**
     * Set by the first accept or decline. Once it is non-null, later accept or decline calls only
     * log it and return, so an incoming call is answered at most once.
     */
    private String callAnswerNote = null;
    /**
     * Lets onCallStateChanged post CONFERENCE_DISCONNECTED only on the first terminal state after
     * a non-terminal one.
     */
    private LinphoneCall.State lastCallState = null;
    
	/**
	 * Write-once through setReleaseCause: the first non-null cause sticks, and later causes are
	 * ignored.
	 */
	private ReleaseCause releaseCause;
    private String hangupInfo;

    private int streamVersion = -1;
    /**
     * Bitmask of stream levels. refreshVideoState tests each level's value against it, and 0 means
     * no outgoing video.
     */
    private int videoLevel = 0;
	private int videoSelectType;

	boolean userChangeLayout;
	private boolean x2sPptInsert;
	private boolean lessonClass;
    
	private int lanSelectVersion = -1;
	/**
	 * Last LAN selector list received. It is kept even when it cannot be applied yet, so
	 * onCallStateChanged can replay it once streams run.
	 */
	private List<RequestLanStreamSelector.SelectorInfo.Selector> lanSelectors = null;
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, Long> applyFloorEduTimesCopy = new HashMap<>();
	private boolean allStrictSync;
	private long x2sPptUid;
	/**
	 * polling and inspecting make applyControlInfoMembers ignore all-strict-sync control infos and
	 * show a toast instead.
	 */
	private boolean polling;
	private boolean inspecting;
	private boolean forcedClear;
	private boolean shouldShow;
	boolean userChangeLayoutInTakeAttend;
	private long x2sMasterUid;
	private boolean ignoreChatLog;
	@NotifiableField
	private String videoSource;
	private boolean onlyLiveLayout;
	private RequestCreateGroupConf.ConfLessonConfig lessonConfig;
	private boolean autoStartLocalRecord;
	private long conferenceMeetingLength;
	private String conferenceSchid;

	@NotifiableField
	private String confMyselfCharacter;
	@NotifiableField
	private String confNodeUid;
	@NotifiableField
	private int memberCountOfControlTotal;
	@NotifiableField
	private int memberCountOfInConf;
	@NotifiableField
	private int memberCountOfLive;
	@NotifiableField
	private int memberCountOfTotal;
	@NotifiableField
	private MyselfMulticast myselfLabel;
	
    /**
     * A null local id becomes an empty id. The conf watches its own events through confWatcher and
     * participantWatcher in POSTING mode, so their reactions run on the thread that posts each
     * event.
     */
    private MHConf(String localId, MHISession session) {
        if (localId == null) {
            localId = "";
        }
        confId = localId;
        setSession(session);
        addConfWatcher(confWatcher, MHThreadModeEnum.POSTING, 0);
        addParticipantWatcher(participantWatcher,  MHThreadModeEnum.POSTING, 0);
        MxLog.info(this, localId, session);
    }
    
	@Override
	public String getLivebox() {
		return livebox;
	}
	
	@Override
	public String getLocalRecordBox() {
		return localRecordBox;
	}
	
	/**
	 * The scene predicates compare confScenes literally; while it is null, each of them is false,
	 * so isVideoConference is true until scenes arrive.
	 */
	@Override
	public boolean isLabRecord() {
	    return "labRecord".equals(getConfScenes());
	}
	
	@Override
	public boolean isEGov() {
        return "E-GOV".equals(getConfScenes());
    }
	
	@Override
	public boolean isAutoGuide() {
        return ConfScenes.AUTO_GUIDE.getValue().equals(getConfScenes());
    }
	
	@Override
	public boolean isGuide() {
        // True for the plain guide scene and for the auto-guide scene.
        return ConfScenes.GUIDE.getValue().equals(getConfScenes()) || isAutoGuide();
    }
	
	@Override
	public boolean isAudioConf() {
	    return ConfScenes.AUDIO_CONF.getValue().equals(getConfScenes()); 
	} 
	
	@Override
	public void setUserChangeLayout(boolean userChangeLayout){
		this.userChangeLayout = userChangeLayout;
	}
	
	@Override
	public boolean isUserChangeLayout(){
		return userChangeLayout;
	}
	
	@Override
    public void setUserChangeLayoutInTakeAttend(boolean userChangeLayoutInTakeAttend){
		this.userChangeLayoutInTakeAttend = userChangeLayoutInTakeAttend;
	}
	@Override
	public boolean isUserChangeLayoutInTakeAttend(){
		return userChangeLayoutInTakeAttend;
	}
	
	@Override
	public boolean isAllStrictSync() {
		return this.allStrictSync;
	}
	
	/**
	 * With init true the value changes silently; only a real change made with init false posts
	 * STRICTSYNC_STATE_CHANGED, which confWatcher turns into CONTROLLED_LAYOUT_CHANGED. An equal
	 * value does nothing either way.
	 */
	@Override
	public void setIsAllStrictSync(boolean strictSync, boolean init) {
	    if (!ObjectUtil.isEqual(this.allStrictSync, strictSync)) {
	    	MxLog.debug(this.allStrictSync);
	    	this.allStrictSync = strictSync;
            if (!init) {
                postEvent(new MHWatch4Conf.STRICTSYNC_STATE_CHANGED());
            }
	    }
	}
	
	@Override
	public boolean isForcedClear() {
		return forcedClear;
	}

	@Override
	public void setForcedClear(boolean clear) {
		this.forcedClear = clear;
	}
	
	@Override
	public boolean isShouldShow() {
		return shouldShow;
	}

	@Override
	public void setShouldShow(boolean show) {
		this.shouldShow = show;
	}
    
	@Override
	public boolean isLocalControl() {
		return this.localControl;
	}
	
	@Override
	public void setLocalControl(boolean localControl) {
		this.localControl = localControl;
	}

    @Override
    public void refreshMemberViewLayoutRect(ConfLayoutControl.MemberViewLayoutRect memberViewLayoutRect) {
        if (memberViewLayoutRect == null) {
            //这种情况丢弃，不再进行处理
            return;
        }
        // An all-zero rect is dropped like null, so it neither replaces the stored rect nor goes
        // out on the EventBus.
        if (memberViewLayoutRect.left == 0 && memberViewLayoutRect.right == 0
                && memberViewLayoutRect.top == 0 && memberViewLayoutRect.bottom == 0) {
            return;
        }
        setMemberViewLayoutRect(memberViewLayoutRect);
        // Besides being stored, the rect goes out on the default EventBus for subscribers outside
        // the conf watcher system.
        EventBus.getDefault().post(memberViewLayoutRect);
    }
    
    @Override
    public void setMemberViewLayoutRect(ConfLayoutControl.MemberViewLayoutRect memberViewLayoutRect) {
        if (!ObjectUtil.isEqual(this.memberViewLayoutRect, memberViewLayoutRect)) {
            this.memberViewLayoutRect = memberViewLayoutRect;
        }
    }
    
    @Override
    public ConfLayoutControl.MemberViewLayoutRect getMemberViewLayoutRect() {
        return this.memberViewLayoutRect;
    }
    
	@Override
	public boolean isStrictSyncLocal() {
		return strictSyncLocal;
	}

	@Override
	public void setIsStrictSyncLocal(boolean isStrictSyncLocal) {
		this.strictSyncLocal = isStrictSyncLocal;
	}

	@Override
	public void setIsPolling(boolean isPolling) {
		MxLog.debug(isPolling);
		this.polling = isPolling;
	}

	@Override
	public void setIsInspecting(boolean isInspecting) {
		MxLog.debug(isInspecting);
		this.inspecting = isInspecting;
	}

	@Override
	public boolean isAutoLive() {
	    MxLog.info("liveStyle", getLiveStyle());
		// Only an explicit "manual" style turns auto live off; null, empty or any other value
		// counts as auto.
		return StringUtil.isEmpty(getLiveStyle())||!"manual".equals(getLiveStyle());
	}
	
	
	@Override
	public void setIgnoreChatLog(boolean ignore) {
		this.ignoreChatLog = ignore;
	}
	
	
	@Override
	public boolean isIgnoreChatLog() {
		return ignoreChatLog;
	}
	
	private void setShared(String shared) {
		this.shared = shared;
	}
	
	private void setDefaultMainScreen(String defaultMainScreen) {
	    // Acts only on a change. A new non-empty uid is looked up as a contact, and the conference
	    // service is asked to query that participant for this conf.
	    if (!ObjectUtil.isEqual(this.defaultMainScreen, defaultMainScreen)) {
	        this.defaultMainScreen = defaultMainScreen;

	        if (!StringUtil.isEmpty(defaultMainScreen)) {
		        MHIContact contact = MHCore.getInstance().getContactService().getContactById(Long.valueOf(defaultMainScreen));
	            MHCore.getInstance().getConferenceService().queryParticipantsByUid(this, Collections.singletonList(contact), false, new MHOperationCallback<List<IMHParticipant>, Types.Ignored>() {
		            @Override
		            public void onSuccess(@Nullable List<IMHParticipant> result) {
		                if (result != null) {
		                    result.isEmpty();
		                }
		            }
		
		            @Override
		            public void onFailure(int code, @Nullable Types.Ignored fail) {
		            }
		        });
	        }
	    }
	}
		
	private void setLivebox(String livebox) {
		this.livebox = livebox;
	}

	private void setLocalRecordBox(String localRecordBox) {
		this.localRecordBox = localRecordBox;
	}

	@Override
	public String getConfScenes() {
		return confScenes;
	}

	private void setConfScenes(String confScenes) {
		this.confScenes = confScenes;
	}

	@Override
	public boolean isDealAllControlEvent() {
		return dealAllControlEvent;
	}
	
	@Override
	public void setISDealAllControlEvent(boolean isDeal) {
		dealAllControlEvent = isDeal;
	}

    @Override
    public String getOpNumber() {
        return opNumber;
    }

	@Override
	public boolean isRecording() {
		return recording;
	}
	
	@Override
	public void setRecording(boolean recording) {
		this.recording = recording;
	}


	@Override
	public boolean isLiving() {
		return living;
	}
	
	@Override
	public void setLiving(boolean living) {
		this.living = living;
	}

	@Override
	public void reSetControl(){
		getLayoutControlType2();
	}
	/**
	 * Clears layout control: strict sync is reset silently (init true, no STRICTSYNC event),
	 * controller and type go to -1, and the member list is emptied. That last step posts
	 * CONTROLLED_LAYOUT_CHANGED only if the list was not already empty.
	 */
	public void getLayoutControlType2() {
		setIsAllStrictSync(false, true);
		setLayoutControllerUid(-1);
		setLayoutControlType(-1);
		updateLayoutControlMembers(new ArrayList<Long>());
	}
	
	@Override
	public void setOpNumber(String opNumber) {
         MHISession session = getSession();
        // Copies the op number into the session's extra only when it differs, and then always
        // stores it here; imTakeFoorEdu later checks it for "COURSE".
        if (session != null && !StringUtil.isEqual(session.getExtra(),opNumber) ) {
            session.setExtra(opNumber);
        }
		this.opNumber = opNumber;
	}

	static MHConf createByConfId(String confId) {
        return new MHConf(confId, null);
    }
    
    static MHConf createBySession(MHISession session) {
        return new MHConf(null, session);
    }

    @Override
    public String toString() {
        return "[conf@" + Integer.toHexString(hashCode()) + "]";
    }

	/**
	 * Returns confBeanVersion, which updateFromBean(bean, true) compares incoming bean versions
	 * against.
	 */
	public int getLayoutControlPollType2() {
		return confBeanVersion;
	}

    void setConfBeanVersion(int confBeanVersion) {
        this.confBeanVersion = confBeanVersion;
    }

    @NonNull
    @Override
    public String getId() {
        return confId;
    }
    
    void setConfId(String confId) {
        if (confId == null) confId = "";
        this.confId = confId;
        MxLog.info(this, confId);
    }

	public String getLiveStyle() {
		return liveStyle;
	}

	public void setLiveStyle(String liveStyle) {
		this.liveStyle = liveStyle;
	}

    @NonNull
    @Override
    public String getAssCode() {
        return assCode;
    }

	@NonNull
	@Override
	public String getShared() {
		return shared;
	}
	
	@Override
	public String getDefaultMainScreen() {
        return this.defaultMainScreen;
    }

	@Override
	public IMHParticipant getLastApplayFloorAndAllowSpeak() {
		return lastApplyFloorAndAllowSpeak;
	}

	@Override
	public void setLastApplayFloorAndAllowSpeak(IMHParticipant lastApplyFloorAndAllowSpeak) {
		this.lastApplyFloorAndAllowSpeak = lastApplyFloorAndAllowSpeak;
	}

	private void setAssCode(String assCode) {
        if (assCode == null) assCode = "";
        this.assCode = assCode;
        MxLog.debug(this, assCode);
    }

	int getSessionId() {
		// -1 when there is no session, so callers can tell a missing session from a real id.
		return session == null ? -1 : session.getId();
	}

    @Override
    public void setSession(@Nullable MHISession session) {
        // Detaches groupWatcher from the old group session before the switch, so member-count
        // events never arrive from a group this conf no longer uses.
        if (this.session != null && this.session.isGroupSession()) {
            this.session.getGroup().removeWatcher(groupWatcher);
        }

        // Must sit between the two checks: the block above sees the old session, and the block
        // below sees the new one.
        super.setSession(session);

        if (this.session != null && this.session.isGroupSession()) {
            this.session.getGroup().addWatcherWithThreadMode(groupWatcher, MHThreadModeEnum.POSTING, 0);
            long myId = MHCore.getInstance().getContactService().getSelfContactId();
            // If the new group does not list the own uid yet, a forced member refresh is requested
            // so myself can be found in the group.
            if (!this.session.getGroup().containsMemberId(myId)) {
                MHCore.getInstance().getGroupService().refreshGroupMembers(this.session.getGroup(), true, null);
            }
        }
    }

    @Override
    public boolean isVideoConference() {
        return !isAudioConf();
    }

    @Override
    public String getGroupId() {
        return session == null ? null : session.getGroupId();
    }

    @Override
    public MHIGroup getGroup() {
        return session == null ? null : session.getGroup();
    }

    // 注意，这种切换只更新本地session状态
    void switchGroup(String groupId) {
        // An unchanged group id, including null to null, is a no-op.
        if (ObjectUtil.isEqual(groupId, getGroupId())) {
            return; // no change
        }
        MxLog.info(groupId);

        MHISession newSession = session;
        // An empty id means going back to P2P with the inviter; with no positive inviterId the old
        // session is kept, and the identity check below returns.
        if (StringUtil.isEmpty(groupId)) {
            // switched to single
            if (inviterId > 0) {
                MHIContact contact = MHCore.getInstance().getContactService().getContactById(inviterId);
                newSession = MHCore.getInstance().getSessionService().getSession(contact);
            }
        } else {
            // switched to GroupSession
            MHIGroup group = MHCore.getInstance().getGroupService().getGroup(groupId);
            newSession = MHCore.getInstance().getSessionService().getSession(group);
        }

        if (newSession == session) {
            return; // old session is still valid
        }

        // conf is switching under this situation, save log
        if (session != null) {
            setHangupInfoIfAbsent("已转为多人通话");
            ConfChatLog.saveCallLog(this);
            setHangupInfo(null);
        }

        setSession(newSession);

        // Makes sure myself exists in the new session. It is added with member id -1, and
        // updateMember later lets the server's id replace that.
        if (getMyselfMember() == null) {
            MHIContact userInfo = MHCore.getInstance().getContactService().getSelfContact();
            if (userInfo != null) {
                addMember(userInfo.getId(), -1, userInfo.getName(), null);
            }
        }
    }

    private long getP2pUid() {
        return session == null ? -1 : session.getContactId();
    }

    @Nullable
    @Override
    public IMHParticipant getP2pPeer() {
        return getMemberByUid(getP2pUid());
    }

    @Override
    public IMHParticipant getChairman() {
        return members.getByMemberId(chairmanId);
    }
    
    @Nullable
    @Override
    public IMHParticipant getLecturer(boolean def) {
        // Without a group (P2P) the chairman stands in for the lecturer. In a group the order is
        // the group's main lecturer, then the defaultMainScreen member, then the chairman.
        MHIGroup group = getGroup();
        if (group == null) {
            // no lecturer for single call
            return getChairman();
        }

		IMHParticipant lecture = getMemberByUid(group.getMainLecturerId());
		if (lecture == null) {
			MxLog.debug("lecture is null");
		}
        String uid = getDefaultMainScreen();
		MHConfMember defLecture = StringUtil.isEmpty(uid) ? null : getMemberByUid(Long.valueOf(uid));

		// 如果group.getMainLecturerId()不存在
		if (lecture == null) {
			// 使用defaultMainScreen
			if (defLecture != null) {
				lecture = defLecture;
			}
			// 使用主席
			else {
				lecture = getChairman();
			}
		}
        return lecture;
    }

    private void loadMembersByMemberIds(Set<Integer> memberIds) {
        // Fetches the given members and merges them without removals (completeSet false). Before
        // merging it re-subscribes while myself is in conf, and a reply that is not an object is
        // routed to onFailure with -3.
        if (memberIds == null || memberIds.size() == 0) return;
        ConfRequestUtil.queryMembersByIds(this, memberIds, new HttpJsonObjectCallback(false) {
            @Override protected void onSuccess(JsonObject json) {
                if (json != null && json.isJsonObject()) {
                	// 收到回调之后重新订阅参会人
					if (getMyselfMember() != null && getMyselfMember().isInConf()) {
						MHCore.getInstance().getConferenceService().subscribeUntilSuccess(MHConf.this, 3);
					}
                    updateMembers(json.getAsJsonArray("members"), false);
                    super.onSuccess(json);
                } else {
                    onFailure(-3, null);
                }
            }
        });
    }
    
    /**
     * The callback runs only after a successful merge. An empty or null id set returns before any
     * request, so the callback is never invoked and the caller's follow-up does not run.
     */
    private void loadMembers(Set<Integer> memberIds, final MHOperationCallback.SimpleCallback callback) {
        if (memberIds == null || memberIds.size() == 0) return;
        ConfRequestUtil.queryMembersByIds(this, memberIds, new HttpJsonObjectCallback(false) {
            @Override protected void onSuccess(JsonObject json) {
                if (json != null && json.isJsonObject()) {
                    updateMembers(json.getAsJsonArray("members"), false);
                    super.onSuccess(json);
                    callback.onSuccess(null);
                } else {
                    onFailure(-3, null);
                }
            }
        });
    }
	
	/**
	 * Fetches own member info and wraps it in a one-element array, so the shared updateMembers
	 * path creates or updates myself. The resulting member id is then given to the Linphone core.
	 */
	void requestInitialData() {
        ConfRequestUtil.getMyInfo(this, new HttpCallback1<RequestGetMyInfo.SuccessRsp>() {
            @Override protected void onSuccess(RequestGetMyInfo.SuccessRsp rsp) {
                JsonObject meJson = MHConstants.gson.toJsonTree(rsp).getAsJsonObject();
                JsonArray meArray = new JsonArray();
                meArray.add(meJson);
                updateMembers(meArray, false);

                super.onSuccess(rsp);

                MHMyself myself = getMyselfMember();
                if (myself != null) {
                    LinphoneCore core = LinphoneManager.getLc2();
                    core.setMemberid(myself.getMemberId());
                }
            }
        });
        
        // LAN stream selectors are fetched only when LAN stream mode is on, or for a guide scene
        // on a TV device; the same condition gates the replay in onCallStateChanged.
        if (MHSDKPreference.getInstance().lanStreamMode.get() != 0 || (isGuide() && MHConstants.isTv())){
	        ConfRequestUtil.lanStreamSelector(this, new HttpCallback1<RequestLanStreamSelector.SuccessRsp>() {
	            @SuppressWarnings("ConstantConditions")
	            @Override
	            protected void onSuccess(@Nullable RequestLanStreamSelector.SuccessRsp rsp) {
	                if (rsp != null && rsp.ret == 0) {
	                    updateLanStreamSelectors(rsp.data.version, rsp.data.selectors);
	                }
	                super.onSuccess(rsp);
	            }
	        });
        }
    }

    @Override
    public boolean isStarted() {
        return getStatus() == Status.ONGOING;
    }

    @Override
    public boolean isEnded() {
        return getStatus() == Status.END;
    }

    public MHConfMember getPptShowerMember() {
        return getConfMemberById(getPptShowerId());
    }

    @Override
    public void setPptShowerId(int pptShowerId) {
        // Any non-positive id becomes -1; for example 0 is stored as -1, so getPptShowerMember
        // finds nobody and isPPTShared is false.
        super.setPptShowerId(pptShowerId <= 0 ? -1 : pptShowerId);
    }

    String getSubGroupId() {
        return subGroupId;
    }

    private void setSubGroupId(String subGroupId) {
        this.subGroupId = subGroupId;
    }

    @Nullable
    public MHConfMember getTakeAttendanceMember() {
        return getConfMemberById(getTakeAttendanceId());
    }

    @Override
    public boolean isChairControl() {
        return "CHAIRCONTROL".equalsIgnoreCase(getControlMode());
    }

    @Override
    public boolean isX2SPPTInsert() {
        return x2sPptInsert;
    }

    @Override
    public void setX2SPPTInsert(boolean insert) {
        x2sPptInsert = insert;
    }

    @Override
    public boolean isLessonClass() {
        return lessonClass;
    }

    @Override
    public void setLessonClass(boolean lessonClass) {
        this.lessonClass = lessonClass;
    }

    @Override
    public boolean isVideoCall() {
        return videoCall;
    }

    @Override
    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }

    @Override
    public boolean isCallMyDeputy() {
        return callMyDeputy;
    }

    @Override
    public void setCallMyDeputy(boolean callMyDeputy) {
        this.callMyDeputy = callMyDeputy;
    }

    @Override
    public long getX2SPPTUid() {
        return x2sPptUid;
    }

    @Override
    public void setX2SPPTUid(long x2sPptUid) {
        this.x2sPptUid = x2sPptUid;
    }

    @Override
    public long getX2SMasterUid() {
        return x2sMasterUid;
    }

    @Override
    public void setX2SMasterUid(long x2sMasterUid) {
        this.x2sMasterUid = x2sMasterUid;
    }

    /**
     * Reacts to this conf's own events: it starts or stops QoS uploads on connect or disconnect,
     * loads members referenced by id but not yet known, ends the call when the status becomes END,
     * and forwards layout-related changes as CONTROLLED_LAYOUT_CHANGED.
     */
    private final MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher(){
        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.CONFERENCE_CONNECTED arg){
            MHMyself myself = MHConf.this.getMyselfMember();
            // The local preview inset is applied only for the primary device, not for a deputy.
            if (myself != null && !MHAppRuntimeInfo.isDeputy()) {
                myself.applyLocalPreviewInset();
            }
            // QoS uploading runs only when the preference enables it; the disconnect handler
            // unregisters the timer in either case.
            if (MHLinphonePreference.getInstance().IS_UPLOAD_QOS.get()) {
                TimeClock.getInstance().register(qosTimer);
            }
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONFERENCE_DISCONNECTED event) {
            TimeClock.getInstance().unregister(qosTimer);
        }

        @Override
		public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.SESSION event) {
			// Chat logs open only for the conf that ConfService reports as current, so a
			// background conf's session change does not touch the chat log.
			if (ConfService.getInstance().getCurrentConf() != MHConf.this) {
				return;
			}
			ConfChatLog.openChatLog(MHConf.this);
		}

		@Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.STATUS event) {
            final MHMyself myself = MHConf.this.getMyselfMember();

            if (MHConf.this.isEnded()) {
                // Conf Ended, Hang-up!
                if (MHConf.this.isTypeP2p()) {
                    // Invited callee: if no cause is known yet, the call never connected (no call,
                    // or connected time 0) and myself is not in conf, the end is recorded as no
                    // answer.
                    if(MHConf.this.isInvited()){
                        if(MHConf.this.getReleaseCause() == null && (MHConf.this.call==null || MHConf.this.call.getConnectedTime()==0) && (myself == null || !myself.isInConf())){
                            MHConf.this.setReleaseCause(IMHConference.ReleaseCause.CALLEE_NO_ANSWER);
                        }
                    }else{
                        // Caller side: a peer still INVITING when the conf ends means the call
                        // never got through, so a P2P_UNKNOWN cause, a hang-up note and a long
                        // toast are produced.
                        IMHParticipant peer = MHConf.this.getP2pPeer();
                        if (peer != null && peer.getCallStatus() == IMHParticipant.CallStatus.INVITING) {
                            MHConf.this.setReleaseCause(IMHConference.ReleaseCause.P2P_UNKNOWN);
                            String msg = "点对点呼叫未接通,可能对方在忙";
                            MHConf.this.setHangupInfoIfAbsent(msg);
                            Toast.makeText(MHAppRuntimeInfo.getApplication(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Set only if no earlier note exists, so a more specific note from the P2P
                // branches or switchGroup is kept.
                MHConf.this.setHangupInfoIfAbsent("会议被主席结束");

                LinphoneCall.State callState = MHConf.this.getCallState();
                // The call is terminated only while it is not already ending, erroring or
                // released, which avoids a second terminate on a call that is going away.
                if (callState != null && callState != LinphoneCall.State.CallEnd && callState != LinphoneCall.State.Error && callState != LinphoneCall.State.CallReleased) {
                    ConfService.getInstance().terminateCall(MHConf.this);
                }
                LinphoneCore lc = LinphoneManager.getLc();
                if(lc != null){
                    lc.setScreencastUserDelayMs(0);
                }
            }
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CHAIRMAN_ID event) {
            // If the chairman id names a member not loaded yet, that member is fetched;
            // getChairman then resolves once the fetch merges it.
            if (MHConf.this.getChairman() == null) {
                loadMembersByMemberIds(Collections.singleton(MHConf.this.getChairmanId()));
            }
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.PPT_SHOWER_ID event) {
            // When the shower is not loaded yet, it is fetched first, and the MEMBERS_SET Added
            // handler below finishes the job. Otherwise video is unmuted if myself is the shower
            // on a PPT input device, and PPT_SHARING_CHANGED is posted.
            if (MHConf.this.getPptShowerId() > 0 && MHConf.this.getPptShowerMember() == null) {
                loadMembersByMemberIds(Collections.singleton(MHConf.this.getPptShowerId()));
            } else {
                if (getMyselfMember() == getPptShowerMember()) {
                    final LinphoneCore lc = LinphoneManager.getLc();
                    if (lc != null && lc.getCurrentCall() != null && MHAppRuntimeInfo.isPptInput()) {
                        lc.muteVideo(false);
                    }
                }
                postEvent(new MHWatch4Conf.PPT_SHARING_CHANGED());
            }
        }
        
        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.SAVING_BW_CHARACTER event) {
            MHConf.this.refreshVideoState();
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.TAKE_ATTENDANCE_ID event) {
            // Same deferral as for the PPT shower: an unknown roll-call member is loaded first,
            // and TAKE_ATTENDANCE_CHANGED comes from the Added handler once it arrives.
            if(MHConf.this.getTakeAttendanceId() > 0 && MHConf.this.getTakeAttendanceMember() == null){
                loadMembersByMemberIds(Collections.singleton(MHConf.this.getTakeAttendanceId()));
            }else{
                postEvent(new MHWatch4Conf.TAKE_ATTENDANCE_CHANGED());
            }
        }
        
        @Override
        public void onEvent_MEMBERS_SET(@NonNull IMHConference conf, MHWatch4Conf.MEMBERS_SET.Added event) {
            // Completes the deferred PPT and roll-call handling when the awaited member joins the
            // set; for the shower it also requires the member to be in conf.
            if(event.item instanceof MHConfMember) {
                MHConfMember m = (MHConfMember) event.item;
                if (m.getMemberId() == MHConf.this.pptShowerId && m.isInConf()) {
                    if (getMyselfMember() == getPptShowerMember()) {
                        final LinphoneCore lc = LinphoneManager.getLc();
                        if (lc != null && lc.getCurrentCall() != null && MHAppRuntimeInfo.isPptInput()) {
                            lc.muteVideo(false);
                        }
                    }
                    postEvent(new MHWatch4Conf.PPT_SHARING_CHANGED());
                }
                if (m.getMemberId() == MHConf.this.getTakeAttendanceId()) {
                    postEvent(new MHWatch4Conf.TAKE_ATTENDANCE_CHANGED());
                }
            }
        }
        
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.LAYOUT_CONTROL_TYPE event) {
        	// Layout type, PiP flag, poll type and strict-sync changes all become
        	// CONTROLLED_LAYOUT_CHANGED, so UI code can listen for that one event.
        	postEvent(new MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED());
        }
        
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP event) {
        	postEvent(new MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED());
        }
        
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.LAYOUT_CONTROL_POLL_TYPE event) {
        	postEvent(new MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED());
        }
        
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.STRICTSYNC_STATE_CHANGED event) {
	       	postEvent(new MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED());
	    }
        
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.AUDIO_MIX event) {
            boolean enable = "audio-multi-media".equals(audioMix);
            LinphoneCore lc = LinphoneManager.getLc2();
            lc.enableAudioSFU(enable);
        }
        
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.UNMUTE_LIST event) {
            // A changed unmuted list is pushed to the call's SFU slots.
            updateSfuRemoteMembers();
        }
    };

    /**
     * Watches members of this conf: it ends a P2P conf when the peer leaves, starts the readiness
     * check when myself joins, and reapplies the mute state when myself is hidden or observed.
     */
    private final MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher(){
		@Override
		public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.STATUS event) {
			if (MHConf.this.isTypeP2p()) { // 再check一下p2p呼叫情况
				IMHParticipant p2pPeer = MHConf.this.getP2pPeer();
				if (participant == p2pPeer) {
					IMHParticipant.CallStatus peerStatus = p2pPeer.getCallStatus();
					// Only a peer that is out of the conf and no longer inviting ends things; its
					// status becomes the release cause through releaseCauseMap, then the conf is
					// exited.
					if (!p2pPeer.isInConf() && peerStatus != IMHParticipant.CallStatus.INVITING) {
						MHConf.this.applyCallStatusCause(p2pPeer.getCallStatus());
						ConfService.getInstance().exitConf(MHConf.this, null, "对方挂断");
					}
				}
            }
        }
        
        @Override
        public void onEvent(@NonNull IMHParticipant member, @NonNull MHWatch4Participant.IN_CONF event) {
            if (member.isMyself() && member.isInConf()) {
                // Once myself is in conf, up to 3 refreshes are tried until the conf data is
                // complete, and the local video status is pushed with nothing overridden.
                MHConf.this.waitForReady(3);
                ConfService.getInstance().setLocalVideoStatus(MHConf.this, null, null, null, null);
            }
            if (member.getMemberId() == MHConf.this.pptShowerId) {
                if (MHConf.this.getMyselfMember() == MHConf.this.getPptShowerMember()) {
                    final LinphoneCore lc = LinphoneManager.getLc();
                    if (lc != null && lc.getCurrentCall() != null && MHAppRuntimeInfo.isPptInput()) {
                        lc.muteVideo(false);
                    }
                }

                MHConf.this.postEvent(new MHWatch4Conf.PPT_SHARING_CHANGED());
            }
        }
        
        @Override 
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.HIDING_CONTROLLER event){
        	if(participant.isMyself()){
        		ConfService.getInstance().applyMyMuteState(MHConf.this);
        	}
        }
        
        @Override
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.OBSERVED_TYPE event) {
        	if(participant.isMyself()){
        		ConfService.getInstance().applyMyMuteState(MHConf.this);
        	}
        }


    };
    
    private MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
		@Override
		public void onCachedMemberAdded(@NonNull MHIGroup group, @NonNull MHWatch4Group.CachedMembers.Added event) {
		    // Counts change only for the group of the current session; events from other groups
		    // are ignored.
		    if (session != null && session.getGroup() == group) {
                postEvent(new MHWatch4Conf.MEMBER_COUNT_CHANGED());
            }
		}
	};

    /**
     * The first tick is offset by (int)(Math.random() * 30), a value from 0 to 29, so clients do
     * not all upload at once; it then repeats every 30. Each tick hands the upload to the service
     * thread instead of working on the tick thread.
     */
    private TimeClock.TimerWorker qosTimer = new TimeClock.TimerWorker("UploadQosWorker",
                                                                 TimeClock.ThreadMode.TICK_THREAD,
                                                                 (int) (Math.random() * 30),
                                                                 30) {
        @Override
        public void onTick() {
            ThreadUtil.postService(new Runnable() {
                @Override
                public void run() {
                    ConfService.getInstance().uploadQosEvents(MHConf.this);
                }
            });
        }
    };

    void updateFromBean(ConfBean confBean){
        // A null bean field means "unchanged", except pptShowerId and pptType, which are reset on
        // every bean (null gives -1 and "box"). The group switch runs before the chairman and
        // other fields are applied.
        MxLog.debug(this, confBean);
        if (confBean.getVersion() != null) setConfBeanVersion(confBean.getVersion());
        if (confBean.getId() != null) setConfId(confBean.getId());
        if (confBean.getInviterId() != null) setInviterId(confBean.getInviterId());
        if (confBean.getGroupId() != null) {
            switchGroup(confBean.getGroupId());
        }
        if (confBean.getChairmanId() != null) setChairmanId(confBean.getChairmanId());
        // started true gives ONGOING; started false with endConf null or true gives END; started
        // false with endConf false leaves the status as it was.
        if (confBean.getStarted() != null) {
            if (confBean.getStarted()) {
                setStatus(Status.ONGOING);
            } else {
                // endConf 为 null 时也判定会议结束
                if (confBean.getEndConf() == null || confBean.getEndConf()) {
                    setStatus(Status.END);
                }
            }
        }
        Integer pptShowerId = confBean.getPptShowerId();
        setPptShowerId(pptShowerId == null ? -1 : pptShowerId);
        String pptType = confBean.getPptType();
        setPptShowerType(StringUtil.isEmpty(pptType) ? "box" : pptType);
        if (confBean.getSipUri() != null) setSubGroupId(confBean.getSipUri());
        if (confBean.getControlMode() != null) setControlMode(confBean.getControlMode());
        if (confBean.getTakeAttendance() != null) setTakeAttendanceId(confBean.getTakeAttendance());
        if (confBean.getTimeout() != null) setTimeoutWarning(confBean.getTimeout());
        if (confBean.getAssCode() != null) setAssCode(confBean.getAssCode());
        if (confBean.getShared() != null) setShared(confBean.getShared());  
        if (confBean.getDefaultMainScreen() != null) setDefaultMainScreen(confBean.getDefaultMainScreen());
        if (confBean.getLivebox() != null) setLivebox(confBean.getLivebox());  
        if (confBean.getLocalRecordBox() != null) setLocalRecordBox(confBean.getLocalRecordBox());
        if (confBean.getConfScenes() != null) setConfScenes(confBean.getConfScenes());
        if (confBean.getLiveStyle() != null) setLiveStyle(confBean.getLiveStyle());
        if (confBean.getMemberCountOfInConf() != null) setMemberCountOfInConf(confBean.getMemberCountOfInConf());
        if (confBean.getMemberCountOfTotal() != null) setMemberCountOfTotal(confBean.getMemberCountOfTotal());
        if (confBean.getMemberCountOfControlTotal() != null) setMemberCountOfControlTotal(confBean.getMemberCountOfControlTotal());
        if (confBean.getMemberCountOfLive() != null) setMemberCountOfLive(confBean.getMemberCountOfLive());
        if (confBean.getOpNumber() != null) setOpNumber(confBean.getOpNumber());
		if (confBean.getVideoSource() != null) setVideoSource(confBean.getVideoSource());
        if (confBean.getAudioMix() != null) setAudioMix(confBean.getAudioMix());
        if (confBean.getUnmuteMembers() != null) updateUnmutedMembers(confBean.getUnmuteMembers());
        if (confBean.getConfLessonConfig() != null) {
           parseLessonConfig(confBean.getConfLessonConfig());
        }
    }
	
	void updateFromBean(ConfBean confBean, boolean vsr){
        MxLog.debug(this, confBean, vsr);
        // In vsr mode a bean whose version is not above confBeanVersion is dropped; with version 5
        // stored, an incoming 5 is ignored and 6 is applied. A bean without a version always goes
        // through.
        if (vsr && confBean.getVersion() != null && confBean.getVersion() <= getLayoutControlPollType2()) {
            MxLog.debug("ignore due to old version", confBean.getVersion(), "<=", getLayoutControlPollType2());
            return;
        }
        updateFromBean(confBean);
	}
	
	private void updateUnmutedMembers(@NonNull List<Integer> unmuteMemberIds) {
		
		LinphoneCall selfCall = getCall();

		// Without a call the list is not stored at all, so a later bean must resend it; otherwise
		// UNMUTE_LIST is posted only when the contents change.
		if (selfCall == null) {
			MxLog.info( "call == null return");
			return;
		}
		if(!ObjectUtil.isEqual(unmuteMemberIds, this.unmutedMemberIds)){
			MxLog.info( "unmuteMembers change");
			this.unmutedMemberIds.clear();
			this.unmutedMemberIds.addAll(unmuteMemberIds);
			postEvent(new MHWatch4Conf.UNMUTE_LIST());
		}
	}
	private void parseLessonConfig(String lessonConfig) {
		if(StringUtil.isEmpty(lessonConfig)){
			return;
		}
		this.lessonConfig  = GsonUtil.fromJson3(lessonConfig, RequestCreateGroupConf.ConfLessonConfig .class);
		// onlyLiveLayout is only ever set true here, never back to false, so a later config
		// without this course type keeps live-only layout.
		if(this.lessonConfig!=null && StringUtil.isEqual(this.lessonConfig.courseType, "直播")){
			this.onlyLiveLayout = true;
		}
	}

    @NonNull
    @Override
    public Set<Integer> getApplyFloorMemberIds() {
        // Returns a copy, so callers can iterate while updateAppliedFloors replaces the map.
        return new HashSet<>(applyFloorTimes.keySet());
    }

    @Override
    public boolean isAppliedFloor(IMHParticipant participant) {
        return getApplyFloorTime(participant) > 0;
    }

    @Override
    public long getApplyFloorTime(IMHParticipant participant) {
        if (participant == null) {
            return 0;
        }
        Long time = applyFloorTimes.get(participant.getMemberId());
        if (time == null) {
            return 0;
        }
        return time;
    }

    @Override
    public int getApplyFloorCount() {
        return applyFloorTimes.size();
    }

    @NonNull
    @Override
    public Set<Integer> getApplyFloorForEduMemberIds() {
        return new HashSet<>(applyFloorForEduTimes.keySet());
    }

    @Override
    public boolean isAppliedFloorForEdu(IMHParticipant participant) {
        // Compares unboxed member ids against a copy of the keys; the participant must not be
        // null.
        for (Integer memberId : getApplyFloorForEduMemberIds()) {
            if (memberId == participant.getMemberId()) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public Set<IMHParticipant> getParticipants() {
        return members.asParticipants();
    }

    public Set<MHConfMember> getConfMembers() {
        return members.asConfMembers();
    }

    @Override
    public int getMemberCount() {
        // A positive server total wins, then the group's member count, and finally the number of
        // locally known members.
        if (memberCountOfTotal > 0) {
            return memberCountOfTotal;
        }
        MHIGroup group = getGroup();
        if (group != null) {
            return group.getMemberCount();
        }
        return members.size();
    }

    @NonNull
    @Override
    public Set<Integer> getSpeakingMembers() {
        return speakingMembers;
    }

	void updateFromJson(JsonObject json){
        MxLog.debug(this);
        // Applies the conference info, then the member set, the floor applications and the
        // speaking list, each with its own version handling.
        updateFromConfJson(GsonUtil.getJsonObject(json, "ginfo"));
        updateMemberVersioned(GsonUtil.getJsonObject(json, "members"));
        updateAppliedFloorsJson(GsonUtil.getJsonObject(json, "afs"));
        updateSpeakingListJson(GsonUtil.getJsonObject(json, "sps"));

    }

    void updateFromConfJson(JsonObject json){
        MxLog.debug(this, json);
        // Bean fields are version-gated through updateFromBean(bean, true), but controlInfo is
        // applied whatever the bean version; parsing or applying errors there are caught and only
        // printed.
        ConfBean confBean = MHConstants.gson.fromJson(json, ConfBean.class);
        if (confBean != null) {
            updateFromBean(confBean, true);
        }
        JsonObject layoutInfo = GsonUtil.getJsonObject(json, "controlInfo");
        if(layoutInfo != null){
        	try{
        		ConfLayoutControl.ControlInfo controlInfo = MHConstants.gson.fromJson(layoutInfo, ConfLayoutControl.ControlInfo.class);
				if(controlInfo != null){
					applyControlInfoMembers(controlInfo);
				}
        	}catch(Exception e){
				e.printStackTrace();
        	}
		}
    }

    @Override
    public boolean isTypeP2p() {
        return session != null && session.isContactSession();
    }

    public MHMyself getMyselfMember() {
        long mine = MHCore.getInstance().getContactService().getSelfContactId();
        // The cast holds because addMember builds an MHMyself for the own uid.
        return (MHMyself) members.getByUid(mine);
    }

    int getMyselfId() {
        MHMyself myself = getMyselfMember();
        if (myself != null) {
            return myself.getMemberId();
        }
        return -1;
    }
	
	public MHConfMember getConfMemberById(int id) {
        return members.getByMemberId(id);
    }

    @Nullable
    MHConfMember toConfMember(@Nullable IMHParticipant participant) {
        if (participant == null) {
            return null;
        }
        if (participant instanceof MHConfMember) {
            return (MHConfMember) participant;
        }
        // A participant from elsewhere is matched by member id against this conf's set; null
        // results when none matches.
        return getConfMemberById(participant.getMemberId());
    }

    public MHConfMember getMemberByUid(long uid) {
        return members.getByUid(uid);
    }


    @Nullable
    MHConfMember addMember(long uid,
                          @Nullable Integer memberId,
                          @Nullable String memberName,
                          @Nullable SundryUtil.IGenericCallback1<MHConfMember> callback) {

        // Returns null both for a negative uid and when a member with the same member id or uid
        // already exists, so callers must treat null as "nothing added".
        if (uid < 0) {
            MxLog.error("invalid uid");
            return null;
        }

        MHConfMember existingMem = memberId == null ? null : getConfMemberById(memberId);
        if (existingMem == null) {
            existingMem = getMemberByUid(uid);
        }

        if (existingMem != null) {
            return null;
        }

        MHConfMember mem;
        long mine = MHCore.getInstance().getContactService().getSelfContactId();
        if (uid == mine) {
            mem = new MHMyself(this, memberId, memberName);
        } else {
            mem = new MHConfMember(this, uid, memberId, memberName);
        }
        // The callback fills the new member before it enters the set and before Added is posted,
        // so watchers see it fully populated.
        if (callback != null) {
            callback.onResult(mem);
        }
        members.add(mem);
        postEvent(new MHWatch4Conf.MEMBERS_SET.Added(mem));

        // Links the member's watch info to the conf's, so member changes can also reach conf
        // watchers.
        mem.getWatchInfo().addParent(getWatchInfo());
        MxLog.debug(this, mem, memberName);
        return mem;
    }

    void removeMember(@Nullable MHConfMember member){
        MxLog.debug(this, member);
        if (member == null) return;

        members.remove(member);
        postEvent(new MHWatch4Conf.MEMBERS_SET.Removed(member));
        member.getWatchInfo().removeParent(getWatchInfo());
    }

    @Nullable
    MHConfMember updateMember(JsonObject memberJson, boolean add) {
        final ConfMemberBean bean = ConfMemberBean.fromJson(memberJson);
        if (bean == null) {
            return null;
        }

        // Lookup by member id first, then by uid, so a member created locally with id -1 (such as
        // myself) is still matched by uid.
        MHConfMember existing = getConfMemberById(bean.getMemberId());
        if (existing == null) {
            existing = getMemberByUid(bean.getUid());
        }

        SundryUtil.IGenericCallback1<MHConfMember> callback = new SundryUtil.IGenericCallback1<MHConfMember>() {
            @Override
            public void onResult(MHConfMember m) {
                if (m != null) {
                    // myself mid can not change once the server gave it (a member made locally
                    // for myself starts with -1 and takes the server's)
                    if (m.isMyself() && m.getMemberId() > 0) {
                        bean.setMemberId(null);
                        bean.setMid(null);
                    }
                    m.updateByBean(bean, true);
                    // Called after updateByBean so the set reflects any id or uid the bean
                    // changed.
                    members.update(m);
                }
            }
        };

        MHConfMember ret;
        // A new member is created only when none exists and add is true; otherwise the existing
        // member, or null, is updated in place and returned.
        if (existing == null && add) {
            ret = addMember(bean.getUid(), bean.getMemberId(), bean.getName(), callback);
        } else {
            ret = existing;
            callback.onResult(ret);
        }
        return ret;
    }

    /**
     * update members aware of version control
     * @param memberJson json of members set
     */
    private void updateMemberVersioned(JsonObject memberJson) {
        if (memberJson == null) return;

        // A missing "v" reads as -1, which never exceeds memberVersion (at least -1), so a set
        // without a version is ignored.
        int version = GsonUtil.getInt(memberJson, "v", -1);
        if (version <= memberVersion) {
            MxLog.debug("ignore due to old version", version, "<=", memberVersion);
            return;
        }
        memberVersion = version;

        final JsonArray setArray = GsonUtil.getJsonArray(memberJson, "set");
        updateMembers(setArray, true);
    }

    @NonNull
    List<IMHParticipant> updateMembers(JsonArray arr, boolean completeSet){
        final List<IMHParticipant> members = new LinkedList<>();

        if (arr == null) return members;

        // In complete-set mode every current member starts as a deletion candidate, and each
        // member found in the array is taken off that list.
        final Set<MHConfMember> toDeletes = completeSet ? getConfMembers() : null;

        for (JsonElement memberElem : arr) {
            if (memberElem.isJsonObject()) {
                MHConfMember member = updateMember(memberElem.getAsJsonObject(), true);
                if (member == null) continue;
                members.add(member);
                if (completeSet) {
                    toDeletes.remove(member);
                }
            }
        }

        // Whatever is left was not in the array and is removed. With members A, B, C and an array
        // holding A and C, B is removed; an entry that fails to parse also leaves its member to be
        // removed.
        if (completeSet) {
            for (MHConfMember gm : toDeletes) {
                removeMember(gm);
            }
        }
        return members;
    }

    /**
     * Same merge and removal rules as the JSON variant; the typed members are first turned back
     * into a JSON tree so updateMember can parse them.
     */
    List<IMHParticipant> updateMembers(RequestMembersInRange.SuccessRsp body, boolean completeSet){
        List<IMHParticipant> members = new ArrayList<>();
        
		if (body == null || body.members == null) {
			return members;
		}

		Set<MHConfMember> toDeletes = completeSet ? getConfMembers() : null;
		JsonArray arr = MHConstants.gson.toJsonTree(body.members).getAsJsonArray();
		for (JsonElement memberElem : arr) {
			if (memberElem.isJsonObject()) {
				MHConfMember member = updateMember(memberElem.getAsJsonObject(), true);
				if (member == null)
					continue;
				members.add(member);
				if (completeSet) {
					toDeletes.remove(member);
				}
			}
		}

		if (completeSet) {
			for (MHConfMember gm : toDeletes) {
				removeMember(gm);
			}
		}
        return members;
    }
    
    /**
     * Same merge and removal rules as above, for patrol info responses.
     */
    List<IMHParticipant> updateMembers(RequestPatrolInfos.SuccessRsp body, boolean completeSet){
        List<IMHParticipant> members = new ArrayList<>();
        
		if (body == null || body.members == null) {
			return members;
		}

		Set<MHConfMember> toDeletes = completeSet ? getConfMembers() : null;
		JsonArray arr = MHConstants.gson.toJsonTree(body.members).getAsJsonArray();
		for (JsonElement memberElem : arr) {
			if (memberElem.isJsonObject()) {
				MHConfMember member = updateMember(memberElem.getAsJsonObject(), true);
				if (member == null)
					continue;
				members.add(member);
				if (completeSet) {
					toDeletes.remove(member);
				}
			}
		}

		if (completeSet) {
			for (MHConfMember gm : toDeletes) {
				removeMember(gm);
			}
		}
        return members;
    }

    private void updateAppliedFloorsJson(JsonObject afs) {
        updateAppliedFloors(afs);
    }

    private void updateSpeakingListJson(JsonObject sps) {
        updateSpeakingList(sps);
    }

    @Override
    public void setFocusedMembers(Set<IMHParticipant> focusedMembers) {
        // Replaces the focus set; participants without a positive member id are left out.
        focusedMemberIds.clear();
        for (IMHParticipant ip : focusedMembers) {
            if (ip.getMemberId() > 0) {
                focusedMemberIds.add(ip.getMemberId());
            }
        }
    }

    /**
     * Union of every member whose streams this device must follow: focused, myself, chairman,
     * layout-controlled, default main screen, roll call, unmuted, PPT shower and both kinds of
     * floor applicants.
     */
    Set<Integer> collectWatchedMemberIds() {
        HashSet<Integer> ids = new HashSet<>(focusedMemberIds);
        
        // myself
        int me = getMyselfId();
        if (me > 0) {
            ids.add(me);
        } else {
            MxLog.error("Myself not initialed yet!");
        }
        
        // chairman
        if (chairmanId > 0) {
            ids.add(chairmanId);
        } else {
            MxLog.error("Chairman not initialed yet!");
        }
        
        // layout control
        for (Long uid : selectedMemberUids) {
        	MHConfMember m = getMemberByUid(uid);
        	if (m != null) {
        		ids.add(m.getMemberId());
        	}
        }
        
        // default main screen
        if (!StringUtil.isEmpty(defaultMainScreen)){
        	MHConfMember m = getMemberByUid(Long.valueOf(defaultMainScreen));
        	if (m != null && m.getMemberId()>0){
        		ids.add(m.getMemberId());
        	}
        }
        
        // take attendance
        int takeAttId = getTakeAttendanceId();
        if (takeAttId > 0) {
            ids.add(takeAttId);
        }

        // unmuted members
        ids.addAll(getSpeakingMemberIdsCopy());

        // shower
        if (getPptShowerId() > 0) {
            ids.add(getPptShowerId());
        }

        // applied
        ids.addAll(getApplyFloorMemberIds());
        
        //applyEdu
        ids.addAll(getApplyFloorForEduMemberIds());
        return ids;
    }

    private VideoStreamManager videoStreamManager;
    
    @NonNull
    VideoStreamManager getVideoStreamManager() {
        if (videoStreamManager == null) {
            videoStreamManager = new VideoStreamManager(this);
        }
        return videoStreamManager;
    }
    
    void updateRemoteSelectState(int streamVersion, int level) {
    	if(this.isEnded()){
    		MxLog.debug("conf is isEnded");
			return;
    	}
    	
		// An ended conf or a stream version not above the last one is ignored; otherwise the level
		// is stored and applied.
		if (streamVersion <= this.streamVersion) {
			MxLog.debug("ignore due to old version", streamVersion, "<=", this.streamVersion);
			return;
		}
		this.streamVersion = streamVersion;

		this.videoLevel = level;
		refreshVideoState();
	}
    
    /**
     * The remote, video-level and local-level updates use separate version counters but write the
     * same videoLevel, so the last accepted push from any source decides the level.
     */
    void updateVideoLevelState(int Version, int level) {
		if (Version <= this.videoLevelVersion) {
			MxLog.debug("ignore due to old version", Version, "<=", this.videoLevelVersion);
			return;
		}
		
		this.videoLevelVersion = Version;

		this.videoLevel = level;
		MxLog.info(this.videoLevel, this.videoLevelVersion);
		refreshVideoState();
	}
    
    void updateLocalLevelState(int Version, int level) {
		if (Version <= this.levelVersion) {
			MxLog.debug("ignore due to old version", Version, "<=", this.levelVersion);
			return;
		}
		MxLog.info(this.videoLevel, this.levelVersion);
		this.levelVersion = Version;

		this.videoLevel = level;	
		refreshVideoState();
    }
    
    void refreshVideoState() {
		
		LinphoneCore lc = LinphoneManager.getLc();
		// Does nothing once the conf has ended or when a core exists but has no calls.
		if(this.isEnded() || (lc != null && lc.getCallsNb() <= 0)){
			MxLog.info( "conf is Ended return");
			return;
		}
    	
		int effectLevel = this.videoLevel;
		MxLog.debug(effectLevel);
		MHMyself myself = getMyselfMember();

		if (myself != null) {
			// Disabled own video forces the effective level to 0, which ends in the core muting
			// video.
			if(!myself.isVideoEnabled()){
				effectLevel = 0;
				MxLog.debug(effectLevel);
			}

			LocalVideoStream stream;
			for( MHStreamDescription.LevelEnum le : new MHStreamDescription.LevelEnum[]{MHStreamDescription.LevelEnum.HIGH,MHStreamDescription.LevelEnum.MEDIUM} ){
				stream = (LocalVideoStream)myself.getVideoStream(le);
				// HIGH and MEDIUM local streams whose level bit is missing from the effective
				// level have their capture frame rate set to -1. With only MEDIUM in the level,
				// the HIGH capture is set to -1 and MEDIUM is untouched.
				if((le.getValue()&effectLevel)==0 && stream!=null){ // 关小流的时候 同时关闭当前流的视频帧
					stream.getCapture().setFrameRate(-1);
				}
			}
		}

		LinphoneCore lc2 = LinphoneManager.getLc();
		if (lc2 == null)
			return;

		LinphoneCall cur_call = lc2.getCurrentCall();
		// The select state is pushed only while streams run; the mute at the end applies in any
		// call state.
		if (cur_call != null && cur_call.getState()==LinphoneCall.State.StreamsRunning ) {
			cur_call.setVideoSelectState(effectLevel, 0);
		}
		lc2.muteVideo(effectLevel==0 ? true : false);
    }
    
    void updateLanStreamSelectors(@Nullable Integer version, List<RequestLanStreamSelector.SelectorInfo.Selector> selectors) {
    	// App builds never use LAN selectors.
    	if (MHConstants.isApp()) {
        	MxLog.info("ignore due to app");
        	return;
        }
    	
    	// A null version marks a replay from onCallStateChanged and skips the check; a versioned
    	// push must beat lanSelectVersion.
    	if (version != null && version <= lanSelectVersion) {
    		MxLog.debug("ignore due to old version", version, "<=", lanSelectVersion);
    		return;
    	}
    	
    	lanSelectors = selectors;
    	
    	MHMyself myself = getMyselfMember();
    	LinphoneCall linphoneCall = getCall();
    	// Without a call or myself the selectors are still kept, and the version goes back to -1
    	// so the next versioned push is applied again.
    	if (linphoneCall == null || myself == null) {
    		MxLog.debug(linphoneCall, myself);
    		lanSelectVersion = -1;
    		return;
    	}
    	
    	// Exchange addresses are rebuilt from scratch on each apply, after announcing this
    	// member's multicast identity.
    	linphoneCall.clearLocalExchangeAddr();
    	linphoneCall.setSelfMulticast(myself.getMemberId(), 0, 0);
    	for (RequestLanStreamSelector.SelectorInfo.Selector selector : lanSelectors) {
			String rtpIp = selector.rtpIP;
    		// A comma-separated IP list is narrowed to the address reported for that selector's
    		// uid; if that address is not in the list, the selector is skipped with a warning.
    		if (selector.rtpIP.contains(",")) {
    			rtpIp = MHAppRuntimeInfo.getMessage(selector.uid);
    			if (-1 == SundryUtil.indexOf(selector.rtpIP.split(","), rtpIp)){
    				MxLog.warn2("detected ip %s not in the pushed list.", rtpIp);
    				continue;
    			}
    		}
			linphoneCall.addLocalExchangeAddr(rtpIp, selector.rtpPort, selector.label, selector.level);
    	}
    	if (version != null) {
    		lanSelectVersion = version;
    	}
    }

    void updateAppliedFloors(JsonObject afs) {
        ConfBean.AppliedFloorList body = MHConstants.gson.fromJson(afs, ConfBean.AppliedFloorList.class);
        if (body == null)
			return ;
        // Versioned like the member set: the map is replaced as a whole and APPLIED_FLOOR_MEMBERS
        // is posted after every accepted push, even an unchanged one.
        if (body.version <= appliedFloorVersion) {
            MxLog.debug("ignore due to old version", body.version, "<=", appliedFloorVersion);
            return;
        }

        appliedFloorVersion = body.version;
        applyFloorTimes.clear();
        if (body.afs != null)
			for (ConfBean.AppliedFloorList.AppliedInfo info : body.afs) {
                applyFloorTimes.put(info.memberID, info.applyTS);
            }

        postEvent(new MHWatch4Conf.APPLIED_FLOOR_MEMBERS());
    }
    
    void updateAppliedFloorsForEdu(JsonObject afs) {
        ConfBean.AppliedFloorList body = MHConstants.gson.fromJson(afs, ConfBean.AppliedFloorList.class);
        if (body == null)
			return ;

        // No version check here; the map is always rebuilt, but the event fires only when it
        // differs from the last announced snapshot.
        applyFloorForEduTimes.clear();
        if (body.afs != null)
			for (ConfBean.AppliedFloorList.AppliedInfo info : body.afs) {
                applyFloorForEduTimes.put(info.memberID, info.applyTS);
            }
        
        // 列表有变化时才通知
		if (!applyFloorForEduTimes.equals(applyFloorEduTimesCopy)) {
			Iterator<Map.Entry<Integer, Long>> it = applyFloorForEduTimes.entrySet().iterator();
			applyFloorEduTimesCopy.clear();
			while (it.hasNext()) {
				Map.Entry<Integer, Long> entry = it.next();
				int id = entry.getKey();
				long time = entry.getValue();
				applyFloorEduTimesCopy.put(id, time);
			}

			postEvent(new MHWatch4Conf.APPLIED_FLOOR_LIST_FOR_EDU());
		}

    }

    private void updateSpeakingList(JsonObject sps) {
        ConfBean.SpeakingList body = MHConstants.gson.fromJson(sps, ConfBean.SpeakingList.class);

        if (body == null) return;
        // Replaced as a whole with no version check, and SPEAKING_LIST is posted on every push.
        speakingMembers.clear();
        speakingMembers.addAll(body.speakers);

        postEvent(new MHWatch4Conf.SPEAKING_LIST());
    }
	
	void setRecordState(boolean needRecord, boolean localRecord) {
		// needRecord adds 1 and localRecord adds 2; see recordState.
		int recordState=(needRecord ? 1 : 0) + (localRecord ? 2 : 0);
		setRecordState(recordState);
	}
	void updateStartLive(boolean isStart) {
		setStartLive(isStart);
	}
	
	void setRequireLiveQrUid(String liveQrUid){
		this.requireLiveQrUid = liveQrUid;
		postEvent(new MHWatch4Conf.REQUIRED_LIVE_QR_INFO());
	}
	
	void pushLiveStateQr(){
		postEvent(new MHWatch4Conf.CONFERENCE_LIVE_STATE_QR_PUSH());
	}
	
	void notifyLiveStop(){
		postEvent(new MHWatch4Conf.CONFERENCE_LIVE_STOP());
	}
	
	void notifyLiveStateWeb(){
		postEvent(new MHWatch4Conf.CONFERENCE_LIVE_STATE_WEB());
	}
	
	void notifyReservationTimeOut(){
		postEvent(new MHWatch4Conf.RESERVATION_MEETING_TIME_OUT());
	}
	
	void updateLocalControl(JsonObject json){
		// Boolean.valueOf is true only for "true" in any case; a missing or other value means not
		// allowed.
		boolean allow = Boolean.valueOf(GsonUtil.getString(json, "allow"));
		String controlBoxId = GsonUtil.getString(json, "control_box");
		this.allowToLocalControl = allow;
		this.controlBoxId = controlBoxId;
		postEvent(new MHWatch4Conf.CONFERENCE_ALLOW_LOCAL_CONTROL());
	}
	
	@Override
	public String getControlBoxId(){
		return controlBoxId;
	}

    @Override
    public long getInviterId() {
        return inviterId;
    }

    long getInviterOrSelfId() {
        long inviterId = getInviterId();
        // Falls back to the own uid when no inviter is known, so P2P lookups always have a uid.
        if (inviterId < 0) {
            inviterId = MHCore.getInstance().getContactService().getSelfContactId();
        }
        return inviterId;
    }

	@Override
	public boolean isPPTShared() {
		return getPptShowerMember() != null;
	}

	@Override
	public boolean isPCPPTShared() {
		MxLog.info(isPPTShared() && !getPptShowerType().equalsIgnoreCase("box"));
		return isPPTShared() && !getPptShowerType().equalsIgnoreCase("box");
	}

	@NonNull
	@Override
    public String getName(){
    	return session == null ? "" : session.getDisplayTitle();
    }

    @Override
    public boolean isInvited() {
        long mine = MHCore.getInstance().getContactService().getSelfContactId();
        // Invited means a positive inviter who is not the own uid; a self-started conf or
        // inviterId -1 gives false.
        return inviterId > 0 && inviterId != mine;
    }

    private void setInviterId(long inviterId) {
        this.inviterId = inviterId;
    }

	void acceptIncomingCall() {
		if (callAnswerNote != null) {
			MxLog.debug(callAnswerNote);
			return;
		}
		// The note is stored before any check, so even when there is no core or the call does not
		// match, later accept or decline calls are ignored.
		callAnswerNote  = "answered at " + Calendar.getInstance();

		LinphoneCore lc = LinphoneManager.getLc();
		if (lc == null) {
			return;
		}
		LinphoneCall currentCall = lc.getCurrentCall();
		// Accepts only when the core's current call is this conf's call and still
		// IncomingReceived, with video enabled in the default parameters.
		if (currentCall == getCall() && currentCall != null) {
			if (currentCall.getState() != LinphoneCall.State.IncomingReceived) {
				MxLog.warn("ignore due to state is", currentCall.getState());
				return;
			}

			LinphoneCallParams callParams = lc.createDefaultCallParameters();
			callParams.setVideoEnabled(true);
			LinphoneManager.getInstance().acceptCallWithParams(currentCall, callParams);
		}
	}

	void declineIncomingCall(boolean busy) {
		if (callAnswerNote != null) {
			MxLog.debug(callAnswerNote);
			return;
		}
		callAnswerNote = "declined at " + Calendar.getInstance();

		LinphoneCore lc = LinphoneManager.getLc();
		if (lc == null) {
			return;
		}

		LinphoneCall currentCall = lc.getCurrentCall();
		if (currentCall == getCall() && currentCall != null) {
            LinphoneCall.State callState = getCallState();
            // Only a still-ringing call records CALLEE_REJECT; busy selects Reason.Busy, otherwise
            // Reason.Declined.
            if (callState == LinphoneCall.State.IncomingReceived) {
                setReleaseCause(IMHConference.ReleaseCause.CALLEE_REJECT);
            }

			lc.declineCall(currentCall, busy ? Reason.Busy : Reason.Declined);
		}
	}

	@Nullable
	LinphoneCall getCall() {
		return call;
	}

	void setCall(@Nullable LinphoneCall call) {
		this.call = call;
	}

    LinphoneCall.State getCallState() {
        return call == null ? null : call.getState();
    }

    void onCallStateChanged(LinphoneCall.State callState) {
        MxLog.debug(this, callState);

        if (callState == LinphoneCall.State.Connected) {
            postEvent(new MHWatch4Conf.CONFERENCE_CONNECTED());
        } else if (callState == LinphoneCall.State.CallEnd || callState == LinphoneCall.State.Error || callState==LinphoneCall.State.CallReleased) {
            // Any of CallEnd, Error or CallReleased counts as terminal, so several terminal states
            // in a row give one CONFERENCE_DISCONNECTED, and the call reference is dropped each
            // time.
            if (lastCallState != LinphoneCall.State.CallEnd && lastCallState != LinphoneCall.State.Error && lastCallState!=LinphoneCall.State.CallReleased) {
                postEvent(new MHWatch4Conf.CONFERENCE_DISCONNECTED());
            }
            setCall((LinphoneCall)null);
        }
        
        // Updated after the terminal check so that check compares against the previous state.
        lastCallState = callState;

        if (MHSDKPreference.getInstance().lanStreamMode.get() != 0
        		|| (isGuide() && MHConstants.isTv())) {
        	// When streams run in LAN mode, local exchange is enabled and the stored selectors are
        	// replayed with a null version to bypass the version gate.
        	if (callState == LinphoneCall.State.StreamsRunning && getCall() != null) {
        		getCall().enableLocalExchange(true);
        		if (lanSelectors != null) {
        			updateLanStreamSelectors(null, lanSelectors);
        		}
        	}
        }

        if(callState==LinphoneCall.State.StreamsRunning && getCall()!=null){
            // Sets a fixed select state first, then refreshVideoState narrows it to the
            // conference's effective level.
            getCall().setVideoSelectState(7, 0);
            refreshVideoState();
        }

    }

    @Nullable
    @Override
    public IMHConference.ReleaseCause getReleaseCause() {
        return releaseCause;
    }

    void setReleaseCause(IMHConference.ReleaseCause releaseCause) {
        // First cause wins: after CALLEE_REJECT is set, a later CALLEE_NO_ANSWER is ignored.
        if (this.releaseCause == null) {
            this.releaseCause = releaseCause;
        }
    }

    @Override
    public String getHangupInfo() {
        return hangupInfo;
    }

    void setHangupInfo(String hangupInfo) {
        this.hangupInfo = hangupInfo;
    }

    void setHangupInfoIfAbsent(String hangupInfo) {
        if (this.hangupInfo == null) {
            this.hangupInfo = hangupInfo;
        }
    }

    @Override
    public boolean isChairman(@Nullable IMHParticipant participant) {
        int id = getChairmanId();
        // A negative chairman id or a null participant means not chairman.
        if (id >= 0 && participant != null) {
            return id == participant.getMemberId();
        }
        return false;
    }

    @Override
    public boolean imChairman() {
        return isChairman(getMyselfMember());
    }

    @Override
    public boolean imLecturer() {
        // Lecturer is the group's main lecturer, or the defaultMainScreen uid when that id is not
        // positive, or -1 when both are missing; a P2P conf has no lecturer.
        MHIGroup group = getGroup();
        if (group != null) {
            long lecturerUid = group.getMainLecturerId();
            if (lecturerUid <= 0) {
                if (StringUtil.isEmpty(defaultMainScreen)) {
                    lecturerUid = -1;
                } else {
                    lecturerUid = Long.valueOf(defaultMainScreen);
                }
            }
            return lecturerUid == MHCore.getInstance().getContactService().getSelfContactId();
        }
        return false;
    }

    @Override
    public boolean imLecturer(IMHParticipant participant) {
        if (participant == null) {
            return false;
        }
        MHIGroup group = getGroup();
        if (group != null) {
            long lecturerUid = group.getMainLecturerId();
            if (lecturerUid <= 0) {
                if (StringUtil.isEmpty(defaultMainScreen)) {
                    lecturerUid = -1;
                } else {
                    lecturerUid = Long.valueOf(defaultMainScreen);
                }
            }
            return lecturerUid == participant.getContactId();
        }
        return false;
    }

    @Override
    public boolean imMainClass() {
        MHIGroup group = getGroup();
        if (group != null) {
            return group.getMainClassId() == MHCore.getInstance().getContactService().getSelfContactId();
        }
        return false;
    }

    private void applyCallStatusCause(IMHParticipant.CallStatus status) {
        if (getReleaseCause() != null) {
            return; // ignore
        }
        setReleaseCause(releaseCauseMap.get(status));
    }

    private boolean isReadyToJoin() {
        // Ready means every piece the join relies on has arrived: a bean version, a conf id, a
        // chairman, the SIP sub-group, a control mode, a member set version and an applied-floor
        // version.
        return confBeanVersion != -1 && !StringUtil.isEmpty(confId) && chairmanId != -1 && subGroupId != null && !StringUtil.isEmpty(controlMode) && memberVersion != -1 && appliedFloorVersion != -1;
    }

    private void waitForReady(final int retry) {
        boolean ready = isReadyToJoin();
        MxLog.debug(ready, retry);
        // Each round waits for the refresh reply, success or failure alike, then 1000 ms on the
        // main thread; with retry 3 at most three refreshes run, and the loop stops once the conf
        // is ready.
        if (!ready && retry > 0) {
            ConfService.getInstance().refreshConfInfo(this, new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(@Nullable JsonObject json) { onResult(0, json); }

                @Override
                public void onFailure(int code, @Nullable JsonObject json) { onResult(code, json); }

                private void onResult(int code, @Nullable JsonObject json) {
                    ThreadUtil.postMainDelayed(1000, new Runnable() {
                        @Override
                        public void run() {
                            waitForReady(retry - 1);
                        }
                    });
                }
            });
        }
    }

	@Override
	public IMHParticipant getRostrum(){
		return getMemberByUid(rostrumUid);
	}

	@Override
	public IMHParticipant getLayoutController() {
		return getMemberByUid(layoutControllerUid);
	}
	@Override
	public LayoutType getLayoutControlType(){
        return LayoutType.valueOf(layoutControlType);
	}
	
	@Override
	public PollType getLayoutControlPollType(){
        return PollType.valueOf(layoutControlPollType);
	}

    @NonNull
    @Override
    public List<Long> getLayoutControlMemberList() {
        return layoutControlMemberList;
    }
    
	private void updateLayoutControlMembers(List<Long> memberList) {
		// Compared by contents, so resending an equal list posts no CONTROLLED_LAYOUT_CHANGED.
		if(!ObjectUtil.isEqual(this.layoutControlMemberList, memberList)){
			MxLog.debug(memberList);
			layoutControlMemberList.clear();
			layoutControlMemberList.addAll(memberList);
			postEvent(new MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED());
        } else {
			MxLog.debug("layout 成员不变");
        }
	}


	@NonNull
	@Override
    public List<Long> getLayoutControlLockedList() {
        return layoutControlLockedList;
    }
    
    @NonNull
    @Override
    public long[] getLayoutControlFilters() {
        return layoutControlFilters;
    }

    private void setLayoutControlFilters(long[] uids) {
		if (!ObjectUtil.isEqual(layoutControlFilters, uids)) {
			MxLog.debug(uids);
			this.layoutControlFilters = uids;
			postEvent(new MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED());
		}
    }
    
    @NonNull
    Set<RequestUploadQosEvent.QosEvents> getQosEvents(){
    	return qosEvents;
    }
    
    private void updateLayoutControlLocked(List<Long> lockedList) {
		if (!ObjectUtil.isEqual(layoutControlLockedList, lockedList)) {
			MxLog.debug(lockedList);
			layoutControlLockedList.clear();
			layoutControlLockedList.addAll(lockedList);
			postEvent(new MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED());
		}
    }
    
    void reloadChildNodeStreams(){
    	postEvent(new MHWatch4Conf.CHILD_NODE_RELOAD_STREAM());
    }
    
    void updateLayoutControl(ConfLayoutControl lc) {
        // Stale control versions are dropped; the stored version moves even if the control info is
        // then rejected downstream.
        if (lc.version <= layoutControlVersion) {
            MxLog.debug("ignore due to old version", lc.version, "<=", layoutControlVersion);
            return;
        }

        layoutControlVersion = lc.version;

        ConfLayoutControl.ControlInfo c;

        // A lecturer gets the lecturer section and everyone else the attendee section; when that
        // section is null the shared controlInfo is used.
        if (this.imLecturer()) {
            c = lc.lecturer;
        } else {
            c = lc.attendee;
        }

        applyControlInfoMembers(c == null ? lc.controlInfo : c);
    }

    private boolean isLayoutUnchanged(ConfLayoutControl.ControlInfo c) {

        // Empty layout type or controller strings compare as -1, the same defaults
        // applyLayoutControl stores.
        return ObjectUtil.isEqual(this.layoutControlMemberList, c.memberList)
                && this.layoutControlType == Integer.parseInt(TextUtils.isEmpty(c.layoutType) ? "-1" : c.layoutType)
                && this.layoutControllerUid == Long.parseLong(TextUtils.isEmpty(c.controller) ? "-1" : c.controller)
                && this.layoutControlShowSmallsInPip == (c.showSmallsInPip)
                && this.layoutControlPollType == (c.poll)
                && ObjectUtil.isEqual(layoutControlLockedList, c.locks)
                && this.allStrictSync == c.isAllStrictSync;
    }

	void updateConfChildren(List<ConfChildrenChangeBean.ConfChildren> confChildrened){
		//对比是否有改变
		if(!ObjectUtil.isEqual(confChildrenList,confChildrened)){
			MxLog.debug(confChildrened);
			confChildrenList.clear();
			confChildrenList.addAll(confChildrened);
			postEvent(new MHWatch4Conf.CONF_CHILDREN_CHANGE(confChildrenList,confChildrenList));
		}
	}

	void updateParentMss(@NonNull ConfParentMssBean.MssData mssData) {
		if(mssData.getLayout() == null){
			return;
		}

		String type = mssData.getLayout().type;
		// The type is applied at once, but the member list waits until loadMembers has merged
		// those members; with no members listed, the current layout members stay.
		setLayoutControlType(Integer.parseInt(TextUtils.isEmpty(type) ? "-1" : type));

		final List<Long> ids = new ArrayList<>();
		Set<Integer> memberIds = new HashSet<>();

		if(mssData.getLayout().getMembers() != null)
		{
			for (ConfParentMssBean.MssData.LayoutMember member : mssData.getLayout().getMembers()) {
				ids.add(member.getUid());
				memberIds.add((int) member.getMemberId());
			}
			loadMembers(memberIds, new MHOperationCallback.SimpleCallback() {
				@Override
				protected void onSuccess() {
					super.onSuccess();
					updateLayoutControlMembers(ids);
				}
			});
		}
	}

	private void updateGlobalMssMembers(@NonNull ConfGlobalMssBean bean) {
		//布局类型
		if(bean.getLayout() != null){
			String type = bean.getLayout().type;
			setLayoutControlType(Integer.parseInt(TextUtils.isEmpty(type) ? "-1" : type));

			Set<Integer> memberIds = new HashSet<>();
			final List<Long> ids = new ArrayList<>();

			if(bean.getLayout().getMembers() != null){
				for (ConfGlobalMssBean.LayoutMember member : bean.getLayout().getMembers()) {
					ids.add(member.getUid());
					memberIds.add((int) member.getMemberId());
				}
				loadMembers(memberIds, new MHOperationCallback.SimpleCallback() {
					@Override
					protected void onSuccess() {
						super.onSuccess();
						updateLayoutControlMembers(ids);
					}
				});
			}
		}
		//成员标签
		List<ConfGlobalMssBean.MemberMss> memberMsses = bean.getMemberMssList();
		if(memberMsses != null && memberMsses.size() > 0){
			// The conf is looked up by the bean's conf id, so labels and levels go to that
			// instance, which need not be this one.
			MHConf conf = ConfManager.getInstance().getConfById(bean.getConfId(), false);

			if(conf != null && conf.isEGov()){
				// In E-GOV scenes all labels are rebuilt; every entry naming myself adds its level
				// bits, so entries with levels 1 and 2 give level 3, and the last such entry
				// becomes myself's label.
				int level = 0;
				getVideoStreamManager().clearLabels();

				IMHMyself myself = conf.getMyselfMember();
				MyselfMulticast self = new MyselfMulticast();

				for(ConfGlobalMssBean.MemberMss memberMss : memberMsses){
					getVideoStreamManager().putLabel(memberMss.selected, MHStreamDescription.LevelEnum.valueOf(memberMss.level), memberMss.label);

					if(myself!=null && myself.getMemberId()==memberMss.selected){
						level |= memberMss.level;
						self.label = memberMss.label;
						self.level = memberMss.level;
						self.mid = memberMss.selected;
						conf.setMyselfLabel(self);
					}

				}
				// Reuses the global MSS version for the video-level gate, so an older global MSS
				// version cannot lower the level.
				conf.updateVideoLevelState(bean.version, level);
			}
		}
	}

	void updateGlobalMss(@NonNull ConfGlobalMssBean bean) {

		if (bean.version <= globalMssVersion) {
			MxLog.debug("ignore due to old version", bean.version, "<=", globalMssVersion);
			return;
		}

		globalMssVersion = bean.version;

		updateGlobalMssMembers(bean);
	}

    private void applyControlInfoMembers(ConfLayoutControl.ControlInfo c) {
		// Dropped when myself is known but not in conf (an unknown myself passes), when
		// strict-sync control is disabled, or during polling or inspecting, which show a toast on
		// the main thread instead.
		if (getMyselfMember()!=null && !getMyselfMember().isInConf()) {
		    return;
        }
		if(!dealAllControlEvent && c.isAllStrictSync){
			return;
		}
		if ((polling || inspecting) && c.isAllStrictSync) {
			ThreadUtil.postMain(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MHAppRuntimeInfo.getApplication(), "当前在"+(polling?"轮播":"巡视")+"状态，忽略全场控消息", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}

        if(c == null)
			return;

        selectedMemberUids.clear();
        // An empty or bad controller string adds -1 to the selected uids.
        selectedMemberUids.add(SundryUtil.parseLongOrDefault(c.controller, -1));
        selectedMemberUids.addAll(c.memberList);
        selectedMemberUids.addAll(c.locks);

        List<MHIContact> dummyMembers = new ArrayList<>();
        // Selected uids without a local member but with a known contact are gathered; if any
        // exist, layout waits for them to be queried so it never points at a missing member.
        for (Long uid : selectedMemberUids) {
            if (uid == null) continue;
            if (getMemberByUid(uid) == null) {
                MHIContact member = MHCore.getInstance().getContactService().getContactById(uid);
                if (member != null && !dummyMembers.contains(member)) {
                    dummyMembers.add(member);
                }
            }
        }

        if (dummyMembers.isEmpty()) {

            // The view rect is refreshed even when the rest of the layout is unchanged.
            refreshMemberViewLayoutRect(c.memberViewLayoutRect);

            if (isLayoutUnchanged(c)) {
                return;
            }

            // A changed layout re-subscribes before applying it, presumably so streams for the new
            // members are requested.
            ConfService.getInstance().subscribeUntilSuccess(this, 3);

            applyLayoutControl(c);
        } else {
            queryControlParticipants(c, dummyMembers, 2);
        }
    }

    private void queryControlParticipants(final ConfLayoutControl.ControlInfo c, final List<MHIContact> missingMembers, final int retryMax) {
        MxLog.debug(c, missingMembers, retryMax);
        ConfService.getInstance().queryParticipantsByUid(this, missingMembers, false, new MHOperationCallback<List<IMHParticipant>, Types.Ignored>() {
            // Success applies the layout whatever the result holds; failure retries until retryMax
            // reaches 1, so the call with 2 from applyControlInfoMembers tries at most twice.
            @Override
            public void onSuccess(@Nullable List<IMHParticipant> result) {
                MHCore.getInstance().getConferenceService().subscribeUntilSuccess(MHConf.this, 3);
                applyLayoutControl(c);
            }

            @Override
            public void onFailure(int code, @Nullable Types.Ignored fail) {
                if (retryMax <= 1) {
                    return;
                }
                queryControlParticipants(c, missingMembers, retryMax - 1);
            }
        });
    }


    private void applyLayoutControl(ConfLayoutControl.ControlInfo c) {

        // 本地处于点对点控制时，不接受全场控布局
    	if(localControl && !c.isLocalControl){
			MxLog.info("正在点对点控制，不接受全场控制");
			return;
    	}

        // Scalar setters run before the list updates, so each CONTROLLED_LAYOUT_CHANGED posted by
        // the lists already sees the new type and controller.
        setLayoutControllerUid(Long.parseLong(TextUtils.isEmpty(c.controller) ? "-1" : c.controller));
        setLayoutControlType(Integer.parseInt(TextUtils.isEmpty(c.layoutType) ? "-1" : c.layoutType));
        setLayoutControlShowSmallsInPip(c.showSmallsInPip);
        setLayoutControlPollType(c.poll);

        updateLayoutControlMembers(c.memberList);
        updateLayoutControlLocked(c.locks);
		setIsAllStrictSync(c.isAllStrictSync, false);

		setLayoutControlFilters(c.filters);

		setForcedClear(c.isForcedClear);
		setShouldShow(c.isShouldShow);
		setLocalControl(c.isLocalControl);
    }

    Collection<Integer> getSpeakingMemberIdsCopy() {
        // Built from the unmuted list, not speakingMembers; duplicates collapse and order is lost.
        return new HashSet<>(unmutedMemberIds);
    }
    
    @Override
    public Collection<MHConfMember> getUnmutedMembersCopy() {
    	HashSet<MHConfMember> unmuteMembers = new HashSet<MHConfMember>();
    	
    	// Ids with no locally known member are skipped, so the result may be shorter than the
    	// server's list.
    	for (Integer memberId : unmutedMemberIds) {
    		MHConfMember member = getConfMemberById(memberId);
    		if (member != null) {
    			unmuteMembers.add(member);
    		}
    	}
    	
        return unmuteMembers;
    }
    
    @Override
    public List<IMHParticipant> getUnmutedIMHParticipants(){
    	List<IMHParticipant> list=new ArrayList<>();
    	for (Integer memberId : unmutedMemberIds) {
    		MHConfMember member = getConfMemberById(memberId);
    		if (member != null) {
    			list.add(member);
    		}
    	}
    	return list;
    }


	@Override
	public void setAutoStartLocalRecord(boolean auto){
		autoStartLocalRecord = auto;
	}
	@Override
	public void setConferenceMeetinglength(long length) {
		conferenceMeetingLength = length;
	}
	@Override
	public long getConferenceMeetinglength(){
		return conferenceMeetingLength;
	}
	@Override
	public void setConferenceSchid(String schid){
		conferenceSchid = schid;
	}
	@Override
	public String getConferenceSchid(){
		return conferenceSchid;
	}
	@Override
	public boolean isAutoStartLocalRecord(){
		return autoStartLocalRecord;
	}
    
    @Override
    public boolean isStartRecord() {
    	return (recordState&1)>0;
    }
    
    @Override
    public boolean isLocalRecord() {
    	return (recordState&2)>0;
    }
    
    @Override
    public boolean getLiveState() {
    	return isStartLive;
    }
	
	@Override
	public boolean isAllowToLocalControl() {
		return allowToLocalControl;
	}

	int getVideoSelectType() {
		return videoSelectType;
	}
	
	void setVideoSelectType(int type) {
		videoSelectType = type;
	}

	@Override
	public String getRequireLiveQRInfoFromUid() {
		return requireLiveQrUid;
	}


	//--------------------采集规范逻辑----------------

	@Override
	public void updateLabMasterExtend(){
		// The exam hooks from here on only post their events; no state is kept.
		postEvent(new MHWatch4Conf.RECEIVE_EXAM_MASTER_EXTEND());
	}

	/**
	 * 当收到主考机广播 请求上传硬件信息的时候
	 */
	@Override
	public void updateLabExamDeviceNotify(){
		postEvent(new MHWatch4Conf.RECEIVE_EXAM_DEVICE_NOTIFY());
	}

	@Override
	public void updateLabMasterBroadcast(){
		postEvent(new MHWatch4Conf.RECEIVE_EXAM_MASTER_BROADCAST());
	}

	@Override
	public void receiveStudentErrorBroadcast(){
		postEvent(new MHWatch4Conf.RECEIVE_EXAM_STUDENT_ERROR_BROADCAST());
	}

	/**
	 * 恢复允许考试
	 */

	@Override
	public void receiveRestoreBroadcast(){
		postEvent(new MHWatch4Conf.RECEIVE_EXAM_RESTORE_BROADCAST());
	}
	/**
	 * 监考员请求确认广播
	 */
	@Override
	public void receiveStudentConfirmBroadcast(){
		postEvent(new MHWatch4Conf.RECEIVE_STUDENT_CONFIRM_BROADCAST());
	}


	@Override
	public void updateVideoSelectState(){
		refreshVideoState();
	}


	public void updateSfuRemoteMembers() {
		LinphoneCall selfCall = getCall();
		if (selfCall == null) {
			MxLog.info( "call == null return");
			return;
		}
		// Unmuted ids fill SFU slots from index 0, and the remaining slots up to 5 are set to 0;
		// with two unmuted members, slots 0 and 1 hold their ids and slots 2 to 5 are cleared.
		int index = 0;
		for( Integer mid : getSpeakingMemberIdsCopy() ){
			selfCall.setSfuRemoteMemberid(index++, mid);
		}

		for( ; index < 6; index++ ){
			selfCall.setSfuRemoteMemberid(index, 0);
		}

        int unmuteNumber = MHSDKPreference.getInstance().enableVadUnmuteNumber.get();
        // VAD/DTX bypass is on while the unmuted count is at or below the preference; for example
        // 3 unmuted with a setting of 4 gives bypass true.
        boolean bypass = getSpeakingMemberIdsCopy().size() <= unmuteNumber;
		selfCall.setVaddtxBypassMode(bypass);
	}

	@Override
	public void sendToHdmi2(IMHParticipant m, boolean isPPT) {
		MxLog.debug(m);

		// Only non-app builds on devices with a second HDMI output act; elsewhere the selection is
		// not even stored.
		if (MHConstants.isApp()) {
			return;
		}

		if(!MHAppRuntimeInfo.getCurrentDevice().hasHdmi2Output()){
			return;
		}

		// With no earlier selection the HDMI2 target is reset before the new one is set.
		if(hdmi2Info == null){
			TvDecoderParams.setMidOfHdmi2(-1, -1, -1);
		}

		// The earlier remote participant's HDMI2 label is removed, so only one stream is marked
		// for HDMI2 at a time.
		if (hdmi2Info != null && hdmi2Info.participant != null) {
			getVideoStreamManager().removeLabel(hdmi2Info.participant.getMemberId(), hdmi2Info.getStreamLevel());
		}

		hdmi2Info = new Hdmi2Info(m, isPPT);

		if (m == null) {
			TvDecoderParams.setMidOfHdmi2(-1, -1, -1);
		} else {
			// Myself is sent without a decoder slot. A remote member uses its stream slot, or 15
			// when none is found, and is labelled at the level chosen by the PPT flag.
			if( m.isMyself() ){
				TvDecoderParams.setMidOfHdmi2(m.getMemberId(), -1, 5);
			}else{
				int slot = getVideoStreamManager().findSlotByMember(m.getMemberId());
				if(slot < 0){//找不到则置为无效果
					slot = 15;
				}
				getVideoStreamManager().putLabel(m.getMemberId(), hdmi2Info.getStreamLevel(), slot);
				TvDecoderParams.setMidOfHdmi2(m.getMemberId(), slot, 5);
			}
			// The participant's stream is requested so the HDMI2 output has video to decode.
			ConfService.getInstance().addStreamForParticipant(this, m);
		}
	}

	@Override
	public boolean isCurrentHdmi2(IMHParticipant m, boolean isPPT) {
		// Matches by participant identity and PPT mode, so the same member sent without PPT does
		// not count as current for a PPT query.
		return hdmi2Info != null && hdmi2Info.participant == m && hdmi2Info.pptMode == isPPT;
	}

	@Override
	public boolean isOnlyLiveLayout() {
		return onlyLiveLayout;
	}

	@Override
	public boolean isCourseConf() {
		return getGroup()!=null && getGroup().isAllowJoin();
	}

	@Override
	public boolean imTakeFoorEdu(){
        // Needs both the take-floor flag and an op number containing "COURSE".
        boolean course=!StringUtil.isEmpty(getOpNumber())&&getOpNumber().contains("COURSE");
        return takeFloorEdu&&course;
	}

	private boolean takeFloorEdu =false;
	@Override
	public void setTakeFoorEdu(boolean b) {
		this.takeFloorEdu=b;
	}

	/**
	 * Remembers the participant and mode last sent to HDMI2; PPT mode maps to the PPT stream level
	 * and anything else to HIGH.
	 */
	static class Hdmi2Info {
		public final IMHParticipant participant;
		public final boolean pptMode;

		Hdmi2Info(IMHParticipant m, boolean isPPT) {
			this.participant = m;
			this.pptMode = isPPT;
		}

		MHStreamDescription.LevelEnum getStreamLevel() {
			return pptMode ? MHStreamDescription.LevelEnum.PPT : MHStreamDescription.LevelEnum.HIGH;
		}
	}

	private Hdmi2Info hdmi2Info = null;

	void applyHdmi2Selection(Set<MHStreamDescription> screenSelected) {
		// With no HDMI2 selection, myself on HDMI2, or a PPT stream there, the screen's selection
		// is passed on unchanged.
		if (hdmi2Info == null || hdmi2Info.participant == null || hdmi2Info.participant.isMyself() || hdmi2Info.getStreamLevel() == MHStreamDescription.LevelEnum.PPT) {
			getVideoStreamManager().selectStreams(screenSelected);
			return;
		}

		HashSet<MHStreamDescription> tmp = new HashSet<>();
		Iterator<MHStreamDescription> it = screenSelected.iterator();
		while (it.hasNext()) {
			MHStreamDescription desc = it.next();
			// The HDMI2 participant's non-PPT picks are swapped for its HIGH stream; the caller's
			// set is modified in place and then selected.
			if (desc.participant == hdmi2Info.participant && desc.level != MHStreamDescription.LevelEnum.PPT) {
				MxLog.info("select stream HIGH for HDMI OUT 2.");
				tmp.add(MHStreamDescription.withLevel(desc, MHStreamDescription.LevelEnum.HIGH));
				it.remove();
			}
		}
		screenSelected.addAll(tmp);
		getVideoStreamManager().selectStreams(screenSelected);
	}

}
