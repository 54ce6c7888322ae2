/*
 * Models the local participant, built on the conference member. Its identity is fixed to the
 * current user's contact id. Camera, QoS and error setters edit single bits of the shared video
 * status. Video streams work differently from a remote member's: four local streams (HIGH, MEDIUM,
 * LOW, PPT) are created on demand, kept in the map and only have their decoder views swapped or
 * cleared. The local streams and the two audio streams feed their events to this object's watch
 * info. On TV builds, extra release and preview-inset paths apply.
 */
package com.telvilix.mhsdk.conf;

import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableField;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("Convert2Diamond")
class MHMyself
  extends MHConfMember
  implements IMHMyself {
  MHMyself(@NonNull MHConf conf, Integer mid, String name) {
    super(conf, MHCore.getInstance().getContactService().getSelfContactId(), mid, name);

    // The starting encoder capability is 720 on M1 devices and 1080 on all others.
    if (MHAppRuntimeInfo.isM1()) {
      encoderCapability = IMHQosStatusVideo.SizeEnum._720;
    } else {
      encoderCapability = IMHQosStatusVideo.SizeEnum._1080;
    }
    // the audio streams report their QoS through myself, as the video streams do
    primaryAudioStream.getWatchInfo().addParent(getWatchInfo());
    secondaryAudioStream.getWatchInfo().addParent(getWatchInfo());
  }

  @Override
  @NotNull
  public String toString() {
    return String.format("[myself@%x:%s/%d %s]"
        , hashCode(), getUserId(), getMemberId(), getName());
  }

  //==============================================================================================
  //  属性整理
  //==============================================================================================

  void setVideoQosLevel(MHQosVideo.LevelEnum qosStatus) {
    // Replaces only the QoS bits 0 and 1. For example, status 0x0109 with a level whose value is 2
    // becomes 0x0108 | 2 = 0x010A.
    int videoStatus = this.getVideoStatus();
    videoStatus &= ~3;
    videoStatus |= qosStatus.value;
    this.setVideoStatus(videoStatus);
  }
  //  Own properties -----------------------------------------------------------------------------
  // 摄像头存在
  void setCameraExists(boolean exists) {
    if (exists) {
      // Bit 4 is cleared when a camera exists and set when it does not, matching the inverted read
      // in isVideoStatus_cameraExists.
      this.setVideoStatus(this.getVideoStatus() & ~4);
    } else {
      this.setVideoStatus(this.getVideoStatus() | 4);
    }
  }
  // 摄像头开启
  void setVideoEnabled(boolean enabled) {
    if (enabled) {
      // Bit 8 is set to mark video as disabled, so enabling clears it.
      this.setVideoStatus(this.getVideoStatus() & ~8);
    } else {
      this.setVideoStatus(this.getVideoStatus() | 8);
    }
  }
  // 附加：摄像头故障
  void setCameraError(boolean cameraError) {
    MxLog.debug(cameraError);
    if (!cameraError) {
      this.setVideoStatus(this.getVideoStatus() & ~0x10);
    } else {
      this.setVideoStatus(this.getVideoStatus() | 0x10);
    }
  }

  //==============================================================================================
  //
  //==============================================================================================
  @NonNull
  @Override
  VideoStream createVideoStream(@NonNull MHStreamDescription streamDescription, int allowSize, boolean display) {
    // allowSize and display are ignored here: the request is served from the pre-made local stream
    // for the level.
    return this.getLocalVideoStream(streamDescription, allowSize, display);
  }

  @NonNull
  LocalVideoStream getLocalVideoStream(@NonNull MHStreamDescription streamDescription, int allowSize, boolean display) {
    // NOTICE: 与VideoStream区别，只要在，就不移除
    this.ensureLocalVideoStreams();
    // Unlike a remote member, nothing is removed or recreated; the cast relies on
    // ensureLocalVideoStreams having filled the level.
    LocalVideoStream stream = (LocalVideoStream) this.getVideoStream(streamDescription.level);
    return stream;
  }

  private void ensureLocalVideoStreams() {
    VideoStream high = this.getVideoStream(MHStreamDescription.LevelEnum.HIGH);
    VideoStream med = this.getVideoStream(MHStreamDescription.LevelEnum.MEDIUM);
    VideoStream low = this.getVideoStream(MHStreamDescription.LevelEnum.LOW);
    VideoStream ppt = this.getVideoStream(MHStreamDescription.LevelEnum.PPT);
    // Each missing level gets a LocalVideoStream with allowSize -1, and putVideoStream links it to
    // this object's watch tree. Levels that already exist are kept.
    if (high == null) {
      this.putVideoStream(
          MHStreamDescription.LevelEnum.HIGH, new LocalVideoStream(
              this
              , MHStreamDescription.LevelEnum.HIGH
              , -1
          )
      );
    }
    if (med == null) {
      this.putVideoStream(
          MHStreamDescription.LevelEnum.MEDIUM, new LocalVideoStream(
              this
              , MHStreamDescription.LevelEnum.MEDIUM
              , -1
          )
      );
    }
    if (low == null) {
      this.putVideoStream(
          MHStreamDescription.LevelEnum.LOW, new LocalVideoStream(
              this
              , MHStreamDescription.LevelEnum.LOW
              , -1
          )
      );
    }
    if (ppt == null) {
      this.putVideoStream(
          MHStreamDescription.LevelEnum.PPT, new LocalVideoStream(
              this
              , MHStreamDescription.LevelEnum.PPT
              , -1
          )
      );
    }
  }


  private final AudioStream primaryAudioStream = new AudioStream();
  private final AudioStream secondaryAudioStream = new AudioStream();

  @Override
  public Boolean isMute() {
    //noinspection UnnecessaryBoxing
    return super.isMute() == null ? Boolean.valueOf(true) : super.isMute();
  }

  @NonNull
  @Override
  public AudioStream getAudioStream(boolean primary) {
    return primary ? primaryAudioStream : secondaryAudioStream;
  }

  @NotifiableField
  @NonNull private IMHQosStatusVideo.SizeEnum encoderCapability;

  @NonNull
  @Override
  public IMHQosStatusVideo.SizeEnum getEncoderCapability() {
    return encoderCapability;
  }

  /**
   * The change goes through the watch helper rather than assigning the field directly.
   */
  private void setEncoderCapability(IMHQosStatusVideo.SizeEnum size) {
    MHWatch4Myself.Helper.setEncoderCapability(this, size);
  }

  void setEncoderCapabilityValue(int value) {
    // The raw int is converted to a size through MHQosVideo.toSizeEnum before it is stored.
    this.setEncoderCapability(MHQosVideo.toSizeEnum(value));
  }

  @Override
  void updateDecoderView(@NonNull MHStreamDescription streamDescription) {
    // When the displayed level changes, the previous level's view is released first. On TV this is
    // a full release, which also clears currentDescription. On other builds only that stream's
    // decoder view is cleared.
    if (currentDescription != null && currentDescription.level != streamDescription.level) {
      if (MHConstants.isTv()) {
        this.releaseVideoStream();
      } else {
        this.releaseCurrentVideoStream();
      }
    }
    currentDescription = streamDescription;
    super.updateDecoderView(streamDescription);
  }

  @Override
  void removeVideoStream(@NonNull MHStreamDescription description, boolean isClosed) {
    // Detaches the decoder view but keeps the stream in the map, so later requests reuse it;
    // isClosed has no effect here.
    VideoStream stream = this.getVideoStream(description.level);
    MxLog.debug(description, stream);
    if (stream != null) {
      stream.setDecoderView(null);
    }
  }

  private MHStreamDescription currentDescription;

  void releaseVideoStream() {
    MxLog.debug(currentDescription);
    // With no current description on TV, the HIGH stream reapplies its decoder window instead.
    if (currentDescription != null) {
      removeVideoStream(currentDescription, true);
      currentDescription = null;
    } else if (MHConstants.isTv()) {
      VideoStream stream = getVideoStream(MHStreamDescription.LevelEnum.HIGH);
      if (stream != null) {
        stream.applyDecoderWindow();
      }
    }
  }

  private void releaseCurrentVideoStream() {
    // currentDescription must be non-null here; the only caller checks that before calling.
    VideoStream stream = this.getVideoStream(currentDescription.level);
    MxLog.debug(currentDescription, stream);
    if (stream != null) {
      stream.clearDecoderView();
    }
  }

  private boolean previewInsetApplied = false;

  void applyLocalPreviewInset() {
    // TV only: all local streams are ensured, then the LOW preview is shrunk by 40 px on every
    // side. For example, a 1920x1080 display gives a 1840x1000 rect starting at (40,40). The flag
    // is set only when the inset is actually applied.
    if (MHConstants.isTv()) {
      ensureLocalVideoStreams();
      VideoStream localVideoStream = getVideoStream(MHStreamDescription.LevelEnum.LOW);
      if (localVideoStream instanceof LocalVideoStream) {
        Rect insets = MHAppRuntimeInfo.getDisplayRect();
        //size-80
        insets.inset(40, 40);
        ((LocalVideoStream) localVideoStream).setPreviewRect(insets);
        previewInsetApplied = true;
      }
    }
  }

  void clearLocalPreviewInset() {
    // Acts only after applyLocalPreviewInset succeeded; the preview rect is reset to null, which
    // ends the inset.
    if (previewInsetApplied) {
      VideoStream localVideoStream = getVideoStream(MHStreamDescription.LevelEnum.LOW);
      if (localVideoStream instanceof LocalVideoStream) {
        ((LocalVideoStream) localVideoStream).setPreviewRect((Rect)null);
      }
      previewInsetApplied = false;
    }
  }

  //==========================
  //  Watch
  //==========================

  @Override
  public void addMyselfWatcher(MHWatch4Myself.MyselfWatcher watcher, MHThreadModeEnum threadMode, long checkId) {
    // All four overloads delegate registration to MHWatch4Myself.Helper, passing this object.
    MHWatch4Myself.Helper.addMyselfWatcher(this, watcher, threadMode, checkId);
  }

  @Override
  public void addMyselfWatcher(MHWatch4Myself.MyselfWatcher watcher) {
    MHWatch4Myself.Helper.addMyselfWatcher(this, watcher);
  }

  @Override
  public void addMyselfWatcher(MHWatch4Myself.MyselfWatcherCombined watcher, MHThreadModeEnum threadMode, long checkId) {
    MHWatch4Myself.Helper.addMyselfWatcher(this, watcher, threadMode, checkId);
  }

  @Override
  public void addMyselfWatcher(MHWatch4Myself.MyselfWatcherCombined watcher) {
    MHWatch4Myself.Helper.addMyselfWatcher(this, watcher);
  }
}
