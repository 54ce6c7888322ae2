package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A member of a conference, as the app sees it: who it is, whether and how it takes part, and its
 * streams.
 */
public interface IMHParticipant extends MHWatch4Participant.IMHParticipantWatchable {

    /**
     * Where a member stands: in the conference, being called, or out of it and why (the cause the
     * server gave when it left or was not reached).
     */
    enum CallStatus {
        /**
         * Only IN_CONF means taking part; INVITING and every NOT_IN_CONF_ value are out, the
         * latter with the server's cause.
         */
        IN_CONF,
        INVITING,
        NOT_IN_CONF_NORMAL,
        NOT_IN_CONF_UNREACHABLE,
        NOT_IN_CONF_REJECT,
        NOT_IN_CONF_NO_ANSWER,
        NOT_IN_CONF_BUSY,
        NOT_IN_CONF_IN_DEVICE_CONTROL,
        NOT_IN_CONF_KICK_FROM_CONFER,
        NOT_IN_CONF_KICK_FROM_GROUP,
        NOT_IN_CONF_ABNORMAL_CLEARING,
    }

    /**
     * Floor application of a member in a lesson: applying, or the application ended.
     */
    enum ApplyFloorStatus {
        APPLY_FLOOR_ING,
        APPLY_FLOOR_CANCEL,
    }

    /**
     * Posted on the event bus when a member's floor application status changes, so member views
     * redraw their floor marks.
     */
    class ApplyFloorStatusChange {
        public final IMHParticipant participant;

        /**
         * Package-private, so only the conf package posts this event.
         */
        ApplyFloorStatusChange(IMHParticipant participant) {
            this.participant = participant;
        }
    }

    @NonNull
    String getUserId();

    long getContactId();

    int getMemberId();

    @NonNull
    String getName();

    boolean isMyself();

    boolean isInConf();

    boolean isOnline();

    @NonNull
    CallStatus getCallStatus();

    @NonNull
    String getCause();

    /**
     * The cause shown with a NOT_IN_CONF_ status; watchers hear of it as a CAUSE event.
     */
    void setCause(String cause);

    /**
     * Never null: a member whose mute state is unknown counts as muted.
     */
    Boolean isMute();

    int getVoiceLevel();

    boolean isTalking();

    int getRole();

    boolean isHidingController();

    boolean isObservedType();

    //  video status bits
    int getVideoStatus();

    void setVideoStatus(int videoStatus);

    boolean isVideoStatusNormal();

    /**
     * Bits 0..1 of the video status, one of the MHQosVideo.LevelEnum values 0..3.
     */
    int getVideoStatusQosLevel();

    boolean isCameraExists();

    boolean isVideoEnabled();

    //  floor
    boolean isAppliedFloor();

    boolean isAppliedFloorEdu();

    void setApplyFloorStatus(ApplyFloorStatus applyFloorStatus);

    ApplyFloorStatus getApplyFloorStatus();

    void setParticipantLabFilterId(int filterIndex);

    int getParticipantLabFilterId();

    //  streams
    @Nullable
    IMHVideoStream getVideoStream(@Nullable MHStreamDescription.LevelEnum level);

    boolean isTheStreamExist(MHStreamDescription.LevelEnum level);

    /**
     * primary: the sent stream, else the received one; null for a member other than this client.
     */
    @Nullable
    IMHAudioStream getAudioStream(boolean primary);
}
