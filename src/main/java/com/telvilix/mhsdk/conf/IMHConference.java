/*
 * Declares what callers can read and control on a conference: identity and status, participants
 * and roles such as chairman, lecturer, rostrum or PPT shower, layout control and polling,
 * recording, live and HDMI-out forwarding, plus the enums these use. Each enum that carries a wire
 * value registers it in EnumMapUtil from its constructor. Its getValue reads the value back from
 * that map, and the static valueOf(int) overloads turn a wire value back into a constant. Getters
 * marked Nullable return null when the role or object is absent; those marked NonNull are declared
 * never to return null.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.EnumMapUtil;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IMHConference extends MHWatch4Conf.IMHConferenceWatchable {
    /**
     * Fixed hang-up info text for a media timeout, a string of the kind getHangupInfo returns.
     */
    String HANGUP_INFO_MEDIA_TIMEOUT = "媒体超时";

    enum Status {
        NOT_START,
        ONGOING,
        END,
    }


    /**
     * The first number is the wire value registered with EnumMapUtil; the second is how many
     * windows the layout shows. TILE_4 and GRID_2X2 share a window count but have distinct wire
     * values; PIP shows six windows and the two-picture PIP_2 two.
     */
    enum LayoutType {
        PIP(0, 6),
        PIP_2(102, 2),

        TILE_1(1, 1),
        TILE_2(2, 2),
        TILE_3(3, 3),
        TILE_4(104, 4),

        SURROUND_6(6, 6),
        SURROUND_8(8, 8),
        SURROUND_10(10, 10),

        GRID_2X2(4, 4),

        GRID_3X3(9, 9),

        GRID_4X4(16, 16),
        ;

        /**
         * Each constant registers its wire value while the enum is initialized, so every mapping
         * exists before getValue or valueOf(int) can be called on LayoutType.
         */
        LayoutType(int val, int winCount) {
            EnumMapUtil.put(this, val);
            this.winCount = winCount;
        }

        /**
         * Package-private and not final, so code in this package can change a constant's window
         * count after initialization.
         */
        int winCount;

        public int getValue() {
            // Unboxes the Integer stored under this constant by the constructor.
            return (Integer) EnumMapUtil.get(this);
        }

        public int getWinCount() {
            return winCount;
        }

        /**
         * Reverse lookup from wire value to constant; for example valueOf(104) gives TILE_4 and
         * valueOf(4) gives GRID_2X2, although both show four windows.
         */
        public static LayoutType valueOf(int val) {
            return EnumMapUtil.get(LayoutType.class, val);
        }
    }

    /**
     * Each timed constant's value is the number in its name, for example TYPE_30S is 30.
     * TYPE_manually and TYPE_1BY1 take the two largest int values, which keeps them apart from
     * every timed value.
     */
    enum PollType {
        TYPE_NO(0),
        TYPE_10S(10),
        TYPE_30S(30),
        TYPE_60S(60),
        TYPE_180S(180),
        TYPE_manually(Integer.MAX_VALUE),
        TYPE_1BY1(Integer.MAX_VALUE - 1);

        PollType(int val) {
            EnumMapUtil.put(this, val);
        }

        public int getValue() {
            // Casts the stored object back to Integer, as the constructor stored an int.
            return (Integer) EnumMapUtil.get(this);
        }

        public static PollType valueOf(int val) {
            return EnumMapUtil.get(PollType.class, val);
        }
    }

    /**
     * Values are strings equal to the constant names, so getValue and name() agree here.
     */
    enum ConfMode {
        NORMAL("NORMAL"),
        OBSERVED("OBSERVED"),
        CONTROL("CONTROL"),
        ;

        ConfMode(String val) {
            EnumMapUtil.put(this, val);
        }

        public String getValue() {
            return (String) EnumMapUtil.get(this);
        }

    }

    enum ConfScenes {
        GUIDE("GUIDE"),
        AUTO_GUIDE("AUTO_GUIDE"),
        /**
         * The wire value is "E-GOV" with a hyphen, so getValue differs from name() for this
         * constant only; compare against getValue, not name().
         */
        E_GOV("E-GOV"),
        AUDIO_CONF("AUDIO_CONF"),
        ;

        ConfScenes(String val) {
            EnumMapUtil.put(this, val);
        }

        public String getValue() {
            return (String) EnumMapUtil.get(this);
        }

    }


    /**
     * Codes are grouped by hundreds: 1xx for callee outcomes, 200 for a caller cancel, 3xx for
     * network or caller HTTP and push failures, 400 for a p2p error and 999 for anything else.
     */
    enum ReleaseCause {
        CALLEE_NO_ANSWER(100),      //被叫未接听
        CALLEE_NOT_REACHABLE(101),  //被叫不可达
        CALLEE_REJECT(102),         //被叫拒绝接受
        CALLEE_BUSY(103),           //被叫正忙
        CALLEE_UNDER_CONTROL(104),  //被叫被控制
        CALLER_CANCEL(200),         //主叫主动取消
        NETWORK(300),               //主叫网络原因
        CALLER_HTTP_FAIL(302),      //主叫http 失败
        CALLER_PUSH_FAIL(303),      //主叫push 失败
        P2P_UNKNOWN(400),           //主叫p2p 错误
        OTHER(999),                 //未知
        ;

        ReleaseCause(int val) {
            EnumMapUtil.put(this, val);
        }

        public int getValue() {
            return (Integer) EnumMapUtil.get(this);
        }

        /**
         * Maps a numeric cause back to its constant, for example 303 to CALLER_PUSH_FAIL.
         */
        public static ReleaseCause valueOf(int val) {
            return EnumMapUtil.get(ReleaseCause.class, val);
        }
    }


    boolean isInvited();

    long getInviterId();

    void setIsInspecting(boolean isInspecting);

    void setIsPolling(boolean isPolling);

    @NonNull
    String getId();

    @NonNull
    String getName();

    void receiveStudentErrorBroadcast();

    void receiveStudentConfirmBroadcast();

    void receiveRestoreBroadcast();

    /**
     * 会议是否为点对点方式，如果是该会议则为 true
     */
    boolean isTypeP2p();

    boolean isVideoConference();

    boolean isLocalControl();

    void setLocalControl(boolean isLocalControl);

    boolean isShouldShow();

    void setShouldShow(boolean shouldShow);

    String getVideoSource();

    MyselfMulticast getMyselfLabel();

    @NonNull
    Set<IMHParticipant> getParticipants();

    void setFocusedMembers(Set<IMHParticipant> focusedMembers);

    String getControlBoxId();

    String getLivebox();

    String getLocalRecordBox();

    @NonNull
    String getAssCode();

    String getOpNumber();

    /**
     * Declared non-null, so callers can iterate the result without a null check.
     */
    @NonNull
    long[] getLayoutControlFilters();

    LayoutType getLayoutControlType();

    @NonNull
    List<Long> getLayoutControlLockedList();

    /**
     * Returns one of the PollType constants above; TYPE_NO has value 0.
     */
    PollType getLayoutControlPollType();

    @NonNull
    List<Long> getLayoutControlMemberList();

    String getDefaultMainScreen();

    boolean isLiving();

    boolean getLiveState();

    List<IMHParticipant> getUnmutedIMHParticipants();
    /**
     * Elements are Integer, matching the int member ids taken by getMemberByMemberId rather than
     * the long user ids.
     */
    @NonNull
    Set<Integer> getSpeakingMembers();

    @Nullable
    IMHParticipant getRostrum();

    boolean isPPTShared();

    boolean isPCPPTShared();

    @NonNull
    String getShared();

    boolean isRecording();

    boolean isStartRecord();

    void setRecording(boolean recording);

    @NonNull
    Set<Integer> getApplyFloorMemberIds();  //申请发言

    int getMemberCountOfLive();


    //简单成员信息
    @Nullable
    IMHParticipant getMemberByMemberId(int memberId);

    @Nullable
    IMHParticipant getMemberByUserId(long userId);

    boolean isChairControl();

    @Nullable
    IMHParticipant getTakeAttendance();

    boolean isGuide();

    boolean isEGov();

    boolean isAutoGuide();

    List<ConfChildrenChangeBean.ConfChildren> getConfChildrenList();

    boolean isCallMyDeputy();

    void setCallMyDeputy(boolean callMyDeputy);

    @Nullable
    IMHMyself getMyself();

    void setMemberViewLayoutRect(ConfLayoutControl.MemberViewLayoutRect memberViewLayoutRect);

    void refreshMemberViewLayoutRect(ConfLayoutControl.MemberViewLayoutRect memberViewLayoutRect);

    boolean isStarted();

    boolean isEnded();

    @Nullable
    MHISession getSession();

    String getHangupInfo();

    @Nullable
    IMHParticipant getPptShower();


    //组会议
    @Nullable
    MHIGroup getGroup();

    @Nullable
    String getGroupId();

    //成员信息 - 详细
    @Nullable
    IMHParticipant getChairman();

    @NonNull
    Set<Integer> getApplyFloorForEduMemberIds();

    /**
     * The flag chooses which class's lecturer is asked for; null when that role is empty.
     */
    @Nullable
    IMHParticipant getLecturer(boolean isMainClass);

    Collection<MHConfMember> getUnmutedMembersCopy();

    @Nullable
    IMHParticipant getP2pPeer();

    /**
     * Null when no release cause has been recorded for the conference.
     */
    @Nullable
    ReleaseCause getReleaseCause();

    IMHParticipant getLastApplayFloorAndAllowSpeak();

    boolean isAppliedFloor(IMHParticipant participant);

    boolean isAppliedFloorForEdu(IMHParticipant imhParticipant);

    void setLastApplayFloorAndAllowSpeak(IMHParticipant lastApplayFloorAndAllowSpeak);

    boolean imChairman();

    boolean isChairman(IMHParticipant participant);

    boolean imLecturer(IMHParticipant participant);

    boolean imLecturer();

    boolean imMainClass();

    boolean imTakeFoorEdu();

    void setTakeFoorEdu(boolean takeFoorEdu);

    @Nullable
    IMHParticipant getLayoutController();

    //控制者相关
    long getLayoutControllerUid();

    boolean isCourseConf();

    long getX2SMasterUid();

    void setX2SMasterUid(long x2SMasterUid);

    long getX2SPPTUid();

    void setX2SPPTUid(long x2SPPTUid);

    //其他信息
    long getConferenceMeetinglength();

    void setConferenceMeetinglength(long conferenceMeetinglength);

    String getRequireLiveQRInfoFromUid();

    boolean isAudioConf();

    String getConfScenes();

    String getConferenceSchid();

    void setConferenceSchid(String conferenceSchid);

    boolean isLabRecord();

    boolean isUserChangeLayout();

    void setUserChangeLayout(boolean userChangeLayout);

    boolean isUserChangeLayoutInTakeAttend();

    void setUserChangeLayoutInTakeAttend(boolean userChangeLayoutInTakeAttend);

    //是否只是广播布局
    boolean isOnlyLiveLayout();

    void setLiving(boolean live);

    void updateLabMasterBroadcast();

    void updateLabMasterExtend();

    int getMemberCount();

    //用于向hdmi2转发的
    void sendToHdmi2(IMHParticipant winParticipant, boolean isPpt);

    boolean isCurrentHdmi2(IMHParticipant winParticipant, boolean isPpt);

    boolean isIgnoreChatLog();

    void setIgnoreChatLog(boolean ignoreChatLog);

    boolean isTimeoutWarning();

    boolean isForcedClear();

    void setForcedClear(boolean forcedClear);

    boolean isDealAllControlEvent();

    void setISDealAllControlEvent(boolean dealAllControlEvent);

    boolean isAllowToLocalControl();

    boolean isAutoStartLocalRecord();

    void setAutoStartLocalRecord(boolean autoStartLocalRecord);

    int getMemberCountOfControlTotal();

    boolean isVideoCall();

    void reSetControl();

    boolean isAutoLive();

    boolean isLessonClass();

    void setLessonClass(boolean lessonClass);

    ConfLayoutControl.MemberViewLayoutRect getMemberViewLayoutRect();

    //X2S插入ppt时 为true
    boolean isX2SPPTInsert();

    void setX2SPPTInsert(boolean isPPTInsert);

    int getMemberCountOfInConf();

    boolean isStrictSyncLocal();

    void setIsStrictSyncLocal(boolean isStrictSyncLocal);

    boolean isAllStrictSync();

    /**
     * Takes one more flag, isSelf, than the setIsStrictSyncLocal setter above it.
     */
    void setIsAllStrictSync(boolean isAllStrictSync,boolean isSelf);

    boolean isLocalRecord();

    void updateVideoSelectState();
    void updateLabExamDeviceNotify();

    long getApplyFloorTime(IMHParticipant member);

    //申请发言人数
    int getApplyFloorCount();

    /**
     * Only meaningful with a PIP layout type, the one showing six windows.
     */
    boolean isLayoutControlShowSmallsInPip();

    /**
     * Setter paired with isVideoCall.
     */
    void setVideoCall(boolean videoCall);
}
