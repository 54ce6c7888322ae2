/*
 * Holds one conference participant's state: identity, mute, online, the invite/cause state, the
 * packed video-status bit field and the per-level video streams. Server data comes in through
 * updateByBean, which filters by version and then applies each non-null bean field through the
 * setters. Setters fire watch events only when a value changes. A self-registered watcher listens
 * for STATUS events and runs a 65-second timer that clears a stale invite. Each video stream is
 * re-parented under this member's watch info, so the stream's events reach the member's watchers.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableField;
import com.telvilix.mhsdk.watch.NotifiableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * 与会者的模型类
 */
@SuppressWarnings("Convert2Diamond")
public class MHConfMember
extends MHWatch4Participant.WatchableParticipant
implements IMHParticipant
{
  MHConfMember(@NonNull MHConf conf, long uid, @Nullable Integer mid, @Nullable String name) {
    this(conf, String.valueOf(uid), mid, name);
  }

  /**
   * Null mid is stored as -1 and null name as "". The self watcher is registered last, once the
   * fields it reads are set.
   */
  private MHConfMember(@NonNull MHConf conf, @Nullable String uid, @Nullable Integer mid, @Nullable String name) {
    this.conf = conf;
    this.uid  = uid;
    this.mid  = mid == null ? -1 : mid;
    this.name = (name == null) ? "" : name;

    addParticipantWatcher(selfWatcher, MHThreadModeEnum.POSTING, 0);
  }

  @Override
  public String toString() {
    return String.format("[member@%x:%s/%d %s]"
        , hashCode(), getUserId(), getMemberId(), getName());
  }

  //==============================================================================================
  //  基本数据 [beanData rw]
  //==============================================================================================

  public int getVersion() { return version; }
  private void setVersion(int version) { this.version = version; }
  private int version = -1;

  @Override
  @NonNull
  public String getUserId() {
    return uid;
  }
  /**
   * Returns -1 for an empty uid or one that does not parse as a long; for example, "abc" is logged
   * at verbose level and gives -1.
   */
  private long getUserId_long() {
    if (StringUtil.isEmpty(uid)) {
      return -1;
    } else {
      try {
        return Long.valueOf(uid);
      } catch (Exception e) {
        MxLog.verbose(null, e);
      }

      return -1;
    }
  }
  // rw
  @Override
  public long getContactId() { return this.getUserId_long(); }
  /**
   * Looked up on every call through the contact service using the numeric uid, so the result can
   * be null when the uid is -1 or unknown.
   */
  @Nullable
  MHIContact getContact() { return MHCore.getInstance().getContactService().getContactById(getContactId()); }

  private void setUserId(String uid) { this.uid = uid; }
  // rw
  @Override
  public int getMemberId() { return mid; }
  private void setMemberId(@Nullable Integer mid) { this.mid = mid == null ? -1 : mid; }
  @Override
  @NonNull
  public String getName() {
    // The contact's display name is only a fallback for an empty stored name; the name field
    // itself is left unchanged.
    if (StringUtil.isEmpty(this.name)) {
      MHIContact contact = this.getContact();
      if (contact != null) {
        return contact.getDisplayName();
      }
    }
    return name;
  }
  private void setName(String name) { this.name = name; }
  //  重写--------------------------------------------------------------------------------------------
  @NotifiableField
  private Boolean mute = null;
  @NotifiableField
  private int voiceLevel = 0;
  /**
   * STATUS is raised only on a real change, which also lets the self watcher start or cancel the
   * invite timer.
   */
  @Override public void setOnline(boolean online) {
    if (this.online != online) {
      super.setOnline(online);
      getWatchInfo().notifyEvent(new MHWatch4Participant.STATUS());
    }
  }
  @Override public int getVideoStatus() {
    return videoStatus;
  }
  @Override public void setVideoStatus(int videoStatus) {
    // The check compares the current this.videoStatus with the new value, so it runs before the
    // new value is handed to super.setVideoStatus. VIDEO_CAPCITY fires when the OK state flips or
    // the derived ability set differs; a change in only the camera-error bit, for example, already
    // flips OK.
    if (this.videoStatus != videoStatus) {
      MxLog.debug(this, videoStatus);
      if (
          (
              isVideoStatus_OK(this.videoStatus)
              != isVideoStatus_OK(videoStatus)
          ) || !ObjectUtil.isEqual(
              this.getVideoAbilities()
              , getVideoAbilitiesFromStatus(videoStatus)
          )
          ) {
        postEvent(new MHWatch4Participant.VIDEO_CAPCITY());
      }

      super.setVideoStatus(videoStatus);
    }
  }

  @Override @NonNull public String getCause() { return cause; }

  @Override
  @SuppressWarnings("StringRepeatedInSwitchInspection")
  public void setCause(String cause) {
    // A null cause is stored as "", so a null from setInviting(true) clears the cause. Any
    // non-empty cause ends the invite; an empty one cannot call back into setInviting, so the two
    // setters do not recurse.
    cause = cause == null ? "" : cause;
    if (!ObjectUtil.isEqual(this.cause, cause)) {
      super.setCause(cause);
      if (!StringUtil.isEmpty(cause)) {
        setInviting(false);
      }
    }
  }
  private boolean isInviting() { return inviting; } @SuppressWarnings("unused")
  void setInviting(boolean ring) {
    // inviting is set before setCause(null) runs, so a later getCallStatus sees INVITING rather
    // than a stale cause.
    if (inviting != ring) {
      inviting = ring;
      if (inviting) {
        setCause(null);  // 如果开始响铃，需要将Cause清空
      }
      getWatchInfo().notifyEvent(new MHWatch4Participant.STATUS());
    }
  }
  @NotifiableField
  private String cause = "";
  private boolean inviting = false;

  //=== ROLE ===
  @Override
  public int getRole() { return role; }
  private int role = 0;
  void setRole(int role) {
    if (this.role != role) {
      MxLog.verbose(role);
      this.role = role;
    }
  }

  //  VideoStatus --------------------------------------------------------------------------------
  // 无摄像头返回4，摄像头关闭返回8，摄像头故障返回4
  int getDisplayVideoStatus() {
    // Order matters: a status with both the no-camera bit 4 and the disabled bit 8 set returns 4,
    // because the camera check comes first.
    if (!isCameraExists()) {
      return 4;
    }
    if (!isVideoEnabled()) {
      return 8;
    }
    if (isCameraError()) {
      return 4;
    }
    return getVideoStatus();
  }

  private static boolean isVideoStatus_OK(int videoStatus) {
    // OK means bits 2 to 7 are all clear and the QoS in bits 0 and 1 is non-zero. For example,
    // 0x0101 is OK, while 0x0105 fails because bit 4 (no camera) is set.
    int qos = MHConfMember.getVideoStatus_qosStatus(videoStatus);
    return (
        (videoStatus & 0xff)
            & ~3) == 0
        && qos != 0;
  }

  @Override
  public boolean isVideoStatusNormal() {
    return isVideoStatus_OK(videoStatus);
  }

  @Override
  public boolean isAppliedFloor() {
    return conf.isAppliedFloor(this);
  }

  @Override
  public boolean isAppliedFloorEdu() {
    return conf.getApplyFloorForEduMemberIds().contains(getMemberId());
  }

  @Override
  public boolean isTalking() {
    return conf.getSpeakingMembers().contains(this.getMemberId());
  }

  @Override
  public int getVideoStatusQosLevel() {
    return getVideoStatus_qosStatus(videoStatus);
  }
  /**
   * The lowest two bits hold the QoS level, so the result is always 0 to 3.
   */
  private static int getVideoStatus_qosStatus(int videoStatus) {
    return videoStatus & 3;
  }
  // 摄像头存在
  private static boolean isVideoStatus_cameraExists(int videoStatus) {
    // The bit is inverted: a set bit 4 means no camera.
    return (videoStatus & 4) == 0;
  }
  @Override
  public boolean isCameraExists() { return isVideoStatus_cameraExists(this.videoStatus); }
  // 摄像头开启
  private static boolean isVideoStatus_videoEnabled(int videoStatus) {
    // Also inverted: a set bit 8 means video is turned off.
    return (videoStatus & 8) == 0;
  }
  @Override
  public boolean isVideoEnabled() { return isVideoStatus_videoEnabled(this.videoStatus); }
  // 附加：摄像头故障
  private boolean isCameraError() { return isVideoStatus_cameraError(videoStatus); }
  private static boolean isVideoStatus_cameraError(int videoStatus) {
    return (videoStatus & 0x10) != 0;
  }
  // 视频能力设置
  private static final int VIDEO_STATUS_MASK_LOW_H264 = 0x0100;    //  LOW  H264
  private static final int VIDEO_STATUS_MASK_LOW_H265 = 0x0200;    //  LOW  H265
  private static final int VIDEO_STATUS_MASK_MEDIUM_H264 = 0x0400; //  Medium  H264
  private static final int VIDEO_STATUS_MASK_MEDIUM_H265 = 0x0800; //  Medium  H265
  private static final int VIDEO_STATUS_MASK_HIGH_H264 = 0x1000;   //  High  H264
  private static final int VIDEO_STATUS_MASK_HIGH_H265 = 0x2000;   //  High  H265

  /**
   * Capability flags occupy bits 8 to 13, one for each resolution tier and codec.
   */
  Collection<VideoAbility> getVideoAbilities() {
    return getVideoAbilitiesFromStatus(videoStatus);
  }
  private static final int VIDEO_STATUS_MASK_ALL_VIDEO_ABILITIES =
      VIDEO_STATUS_MASK_LOW_H264 | VIDEO_STATUS_MASK_LOW_H265 |
      VIDEO_STATUS_MASK_MEDIUM_H264 | VIDEO_STATUS_MASK_MEDIUM_H265 |
      VIDEO_STATUS_MASK_HIGH_H264 | VIDEO_STATUS_MASK_HIGH_H265;
  /**
   * 仅能力
   */
  private static final List<Pair<Integer, VideoAbility>> videoAbilitiesMasks = Arrays.asList(
      Pair.create(VIDEO_STATUS_MASK_LOW_H264, VideoAbility.LOW_H264),
      Pair.create(VIDEO_STATUS_MASK_LOW_H265, VideoAbility.LOW_H265),
      Pair.create(VIDEO_STATUS_MASK_MEDIUM_H264, VideoAbility.MEDIUM_H264),
      Pair.create(VIDEO_STATUS_MASK_MEDIUM_H265, VideoAbility.MEDIUM_H265),
      Pair.create(VIDEO_STATUS_MASK_HIGH_H264, VideoAbility.HIGH_H264),
      Pair.create(VIDEO_STATUS_MASK_HIGH_H265, VideoAbility.HIGH_H265)
  )
  ;

  static Collection<VideoAbility> getVideoAbilitiesFromStatus(int videoStatus) {
    // Only the ability bits are kept. For example, 0x0509 masks to 0x0500, which gives LOW_H264
    // and MEDIUM_H264, in the order of videoAbilitiesMasks.
    videoStatus &= VIDEO_STATUS_MASK_ALL_VIDEO_ABILITIES;
    int videoAbilities = videoStatus;
    // 未声明任何能力时视为全部具备
    if (videoAbilities == 0) {
      // A status with no ability bit at all gives all six abilities rather than an empty list.
      videoAbilities = MHConfMember.VIDEO_STATUS_MASK_ALL_VIDEO_ABILITIES;
    }

    List<VideoAbility> abilities = new ArrayList<VideoAbility>();
    for (Pair<Integer, VideoAbility> videoAbilitiesMask : videoAbilitiesMasks) {
      int videoMask = videoAbilitiesMask.first & VIDEO_STATUS_MASK_ALL_VIDEO_ABILITIES;
      if ((videoMask & videoAbilities) > 0) {
        abilities.add(videoAbilitiesMask.second);
      }
    }

    return abilities;
  }

  @SuppressWarnings({"UnnecessaryParentheses"})
  void setVideoAbilities(Collection<VideoAbility> videoAbilities) {
    // Only the local participant may announce its own abilities; any other member throws.
    if (!isMyself()) {
      throw new UnsupportedOperationException();
    }
    int abilityBits = 0;
    for (Pair<Integer, VideoAbility> videoAbilitiesMask : videoAbilitiesMasks) {
      if (videoAbilities.contains(videoAbilitiesMask.second)) {
        abilityBits |= videoAbilitiesMask.first;
      }
    }
    // Clears every ability bit and ORs in the chosen ones, keeping QoS and the camera bits. An
    // empty collection stores 0, which getVideoAbilitiesFromStatus reads back as all six
    // abilities.
    this.setVideoStatus(
        this.getVideoStatus()
            & ~VIDEO_STATUS_MASK_ALL_VIDEO_ABILITIES
            | abilityBits);
  }

  @Override
  public boolean isInConf() {
    return isOnline();
  }

  @Override
  public boolean isMyself() {
    long myContactId = MHCore.getInstance().getContactService().getSelfContactId();
    // Identity is by numeric contact id; a uid that fails to parse gives -1 and is compared as -1.
    return this.getContactId() == myContactId;
  }

  @Override
  @SuppressWarnings({"StringEquality", "EqualityOperatorComparesObjects"})
  @NotNull
  public CallStatus getCallStatus() {
    // Precedence: in-conference wins over inviting, and inviting wins over any cause; only then is
    // the cause mapped.
    if (isInConf()) { // 如果在会议室
      return CallStatus.IN_CONF;
    }
    if (isInviting()) { // 如果正在邀请
      return CallStatus.INVITING;
    }
    if (StringUtil.isEmpty(cause)) {
      return CallStatus.NOT_IN_CONF_NORMAL;
    }

    String REASON_KICK_FROM_CONFER_PRE = "KICK_FROM_CONFER";
    String REASON_KICK_FROM_CONF_PRE = "KICK_FROM_GROUP";

    switch (cause) {
      case "USER_NOT_REGISTERED":
      case "CALL_ME_TIMEOUT":
      case "RECOVERY_ON_TIMER_EXPIRE":
        return CallStatus.NOT_IN_CONF_UNREACHABLE;
      case "CALL_REJECTED":
        return CallStatus.NOT_IN_CONF_REJECT;
      case "NO_ANSWER":
      case "PROGRESS_TIMEOUT":
        return CallStatus.NOT_IN_CONF_NO_ANSWER;
      case "USER_BUSY":
        return CallStatus.NOT_IN_CONF_BUSY;
      case "UC":
        return CallStatus.NOT_IN_CONF_IN_DEVICE_CONTROL;
      default: {
        String sessionId;
        if (cause.startsWith(REASON_KICK_FROM_CONFER_PRE)) {
          // The text after "KICK_FROM_CONFER@" is compared with this member's id.
          // "KICK_FROM_CONFER@12" on member 12, or the bare "KICK_FROM_CONFER" (which leaves ""),
          // counts as a normal leave; on member 7 it is reported as kicked.
          sessionId = cause.substring(Math.min(cause.length(), "KICK_FROM_CONFER@".length()));
          String memberId = String.valueOf(getMemberId());
          if (sessionId.isEmpty() || sessionId.equals(memberId)) {
            return CallStatus.NOT_IN_CONF_NORMAL;
          }
          return CallStatus.NOT_IN_CONF_KICK_FROM_CONFER;
        } else if (cause.startsWith(REASON_KICK_FROM_CONF_PRE)) {
          return CallStatus.NOT_IN_CONF_KICK_FROM_GROUP;
        }
      }
    }
    // Causes that match no case and no prefix count as a normal absence.
    return CallStatus.NOT_IN_CONF_NORMAL;
  }

  //==============================================================================================
  //  关于包含的视频/音频流
  //==============================================================================================
  //  VideoStream --------------------------------------------------------------------------------
  // 【更新持有的，不关心是否需要更新窗口】
  @NotifiableMap
  private HashMap<MHStreamDescription.LevelEnum, VideoStream> videoStreams = new HashMap<MHStreamDescription.LevelEnum, VideoStream>();
  @Override
  @Nullable
  public VideoStream getVideoStream(@Nullable MHStreamDescription.LevelEnum level) {
    return videoStreams.get(level);
  }
  @Override
  public boolean isTheStreamExist(MHStreamDescription.LevelEnum iLevelEnum) {
    VideoStream stream = getVideoStream(iLevelEnum);
    // A stream counts only when its latest loss rate is non-negative.
    return stream != null && stream.getQosVideo().getLatestLoseRateInfo().getLoseRate() >= 0;
  }
  void putVideoStream(@NonNull MHStreamDescription.LevelEnum level, @NonNull VideoStream stream) {
    // 【更新持有的】
    VideoStream oldStream = videoStreams.put(level, stream);
    MxLog.debug(this, level, stream, oldStream);
    // 【watcher】
    if (oldStream != null) {
      postEvent(new MHWatch4Participant.VIDEO_STREAMS_MAP.Removed(level, oldStream));
      oldStream.getWatchInfo().removeParent(getWatchInfo());
    }
    postEvent(new MHWatch4Participant.VIDEO_STREAMS_MAP.Added(level, stream));
    stream.getWatchInfo().addParent(getWatchInfo());
  }

  private void setByBean(ConfMemberBean bean) {
    // Each field is applied only when the bean carries it. Voice level is the exception: it is
    // passed on every update.
    if (bean.getVersion() != null) { setVersion(bean.getVersion()); }
    if (bean.getMemberId() != null) { setMemberId(bean.getMemberId()); }
    if (bean.getUserId() != null) { this.setUserId(bean.getUserId()); }
    if (bean.getName() != null) { setName(bean.getName()); }

    if (bean.getMute() != null) { setMute(bean.getMute()); }

    setVoiceLevel(bean.getVoiceLevel());

    if (bean.getOnline() != null) { setOnline(bean.getOnline()); }

    // A video status of -1 is skipped, like an absent one.
    if (bean.getVideoStatus() != null && bean.getVideoStatus() != -1) { setVideoStatus(bean.getVideoStatus()); }

    if (bean.getCause() != null) { setCause(bean.getCause()); }

    // Any non-null multiview type sets both flags: "CONTROL" gives hiding controller, "OBSERVED"
    // gives observed, and any other value clears both.
    if (bean.getMultiviewType() != null) { // 主控和旁听
      setHidingController("CONTROL".equals(bean.getMultiviewType()));
      setObservedType("OBSERVED".equals(bean.getMultiviewType()));
    }
    if (bean.getRole() != null) {
      setRole(bean.getRole());
    }
  }

  void updateByBean(ConfMemberBean bean, boolean shouldCheckVersion) {
    // With the check on, a bean version equal to or below the stored one is ignored. For example,
    // with stored version 5, a bean at 5 is dropped and one at 6 is applied. A bean without a
    // version, or any bean when the check is off, is always applied.
    if (shouldCheckVersion
        && bean.getVersion() != null
        && bean.getVersion() <= this.getVersion()) {
      MxLog.debug("ignore due to old version", bean.getVersion(), this.getVersion());
    } else {
      setByBean(bean);
    }
  }

  @SuppressWarnings({"UnusedParameters", "SameParameterValue"})
  @NonNull
  VideoStream createVideoStream(@NonNull MHStreamDescription streamDescription, int allowSize, boolean display) {
    MxLog.debug(this, streamDescription, allowSize, display);
    // The display flag is passed as the isClosed argument, so any old stream at this level is
    // removed before a new one is created.
    removeVideoStream(streamDescription, display);
    VideoStream stream = new VideoStream(this, streamDescription.participant.getMemberId(), streamDescription.level, allowSize);
    putVideoStream(streamDescription.level, stream);
    return stream;
  }

  void updateDecoderView(@NonNull MHStreamDescription streamDescription) {
    VideoStream stream = getVideoStream(streamDescription.level);
    MxLog.debug(this, streamDescription, stream);
    if (stream != null) {
      MHStreamDescription.DecoderView oldView = stream.getDecoderView();
      stream.setDecoderView(streamDescription.decoderView);
      // The decoder is re-attached only when the view reference changes; setting the same view
      // again does nothing more.
      if (streamDescription.decoderView != oldView) {
        stream.attachDecoder();
      }
    }
  }
  void removeVideoStream(@NonNull MHStreamDescription description, boolean isClosed) {
    VideoStream stream = videoStreams.remove(description.level);
    MxLog.debug(this, description, stream, isClosed);
    if (stream != null) {
      if (isClosed) {
        stream.setDecoderView(null);  // to be fully stopped (false) , to be closed cleanly (true)
      } else {
        stream.clearDecoderView();
      }
      stream.getWatchInfo().removeParent(this.getWatchInfo()); // unregister watchers from stream
      postEvent(new MHWatch4Participant.VIDEO_STREAMS_MAP.Removed(description.level, stream));
    }
  }
  //---------------------------------------------------------------------------------------------
  Collection<VideoStream> getVideoStreams() { return videoStreams.values(); }

  @Override
  public boolean equals(Object o) {
    return super.equals(o);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  //------------------------------------------------------------------------------
  //  成员们
  //------------------------------------------------------------------------------

  @NonNull
  private final  MHConf conf;
  private        String uid;
  private        int mid;
  private        String name;
  @NotifiableField
  private        boolean online = false;
  @NotifiableField
  private        int videoStatus = MHQosVideo.LevelEnum.GOOD.value; // 某些视频状态在子类中详细设计
  @NotifiableField
  private        boolean hidingController = false;
  @NotifiableField
  private        boolean observedType = false;
  private IMHParticipant.ApplyFloorStatus mApplyFloorStatus;
  private int filterIndex;

  /**
   * Runs on the posting thread for each STATUS event. While the member is INVITING,
   * clearInvitingRunnable is queued to run after 65 seconds; in any other state the pending run is
   * cancelled.
   */
  private MHWatch4Participant.ParticipantWatcher selfWatcher = new MHWatch4Participant.SimpleParticipantWatcher() {
    @Override
    public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.STATUS event) {
      // 邀请中超过65秒则自动清除邀请状态
      if (getCallStatus() == CallStatus.INVITING) {
        ThreadUtil.postServiceDelayed(65000L, clearInvitingRunnable);
      } else {
        ThreadUtil.removeServiceCallbacks(clearInvitingRunnable);
      }
    }
  };

  private Runnable clearInvitingRunnable = new Runnable() {
    @Override
    public void run() {
      setInviting(false);
    }
  };

  @Override
  public void setApplyFloorStatus(IMHParticipant.ApplyFloorStatus applyFloorStatus) {
    // Compared by reference, so only a different status object triggers the EventBus post.
    if (mApplyFloorStatus != applyFloorStatus) {
      mApplyFloorStatus = applyFloorStatus;
      // member views redraw their floor marks on this
      EventBus.getDefault().post(new IMHParticipant.ApplyFloorStatusChange(this));
    }
  }

  @Override
  @NonNull
  public IMHParticipant.ApplyFloorStatus getApplyFloorStatus() {
    return mApplyFloorStatus;
  }

  @Override
  public void setParticipantLabFilterId(int filterIndex) {
    this.filterIndex = filterIndex;
  }

  @Override
  public int getParticipantLabFilterId() {
    return filterIndex;
  }

  @Override
  public Boolean isMute() {
    //noinspection UnnecessaryBoxing
    return super.isMute() == null ? Boolean.valueOf(true) : super.isMute();
  }

  /**
   * A remote member exposes no audio stream; MHMyself overrides this to return its own streams.
   */
  @Override
  @Nullable
  public AudioStream getAudioStream(boolean primary) {
    return null;
  }
}
