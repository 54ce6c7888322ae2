package cn.com.dormetra.model;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.IMHQosStatusVideo;
import com.telvilix.mhsdk.conf.IMHVideoStream;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.watch.IMHWatcher;

/**
 * What one member view shows of a conference participant: bound to the participant's stream at one
 * level, it reports name, call and talking state, floor, lock and video state, and tells its
 * watchers (MHWatch4MemberView) when any of them changes.
 */
public interface MHIMemberViewModel extends MHWatch4MemberView.MHIMemberViewModelWatchable {

    /**
     * How the member's microphone sounds in the conference; NONE_STATUS while not in it.
     */
    enum TalkingStatus {
        IS_TALKING,
        IS_MUTED,
        IS_SILENT,
        NONE_STATUS
    }

    /**
     * The member's role in the conference.
     */
    enum ConventioneerType {
        ChairMan,
        OrdinaryMan
    }

    /**
     * Must come first: the getters describe the participant bound here, at the stream level given.
     */
    void bind(IMHParticipant participant, IMHConference conference, MHStreamDescription.LevelEnum videoStreamLevel);

    boolean isSharingPpt();

    /**
     * Declared non-null, so it is read only after bind.
     */
    @NonNull
    IMHParticipant getParticipant();

    String getName();

    /**
     * False maps to TalkingStatus NONE_STATUS.
     */
    boolean isInConf();

    IMHParticipant.CallStatus getCallStatus();

    TalkingStatus getTalkingStatus();

    ConventioneerType getConventioneerType();

    boolean isAppliedFloor();

    int getVoiceLevel();

    boolean isMicMuted();

    boolean isLocked();

    boolean isPriority();

    boolean isCameraExists();

    IMHVideoStream.Status getStreamStatus();

    /**
     * The stream level passed to bind.
     */
    MHStreamDescription.LevelEnum getLevel();

    boolean isVideoEnabled();

    boolean isVideoStatusOk();

    boolean isLocalNetBad();

    boolean isLoseRateHigh();

    IMHQosStatusVideo.SizeEnum getVideoSize();

    /**
     * Views drop their watcher here, or the model keeps notifying a view that is gone.
     */
    void removeWatcher(IMHWatcher watcher);
}
