/*
 * Keeps a flat, display-ready copy of one conference participant's state. bind stores the
 * participant, conference and video level, then subscribes to the conference, the conference
 * service, the participant, its video streams, video QoS, local audio QoS and the event bus, and
 * reads every value once without notifying. Each source callback re-reads only its own part of the
 * state through an update method. With notify set, notifyIfChanged compares a fresh
 * AttributesToCheckIfChanged copy with the last one and sends a single anonymous event to this
 * model's watchers only when they differ. Stream status and voice level changes also raise their
 * own typed events, and removeWatcher and finalize drop all subscriptions.
 */
package cn.com.dormetra.model;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHAudioStream;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHMyself;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.IMHQosStatus;
import com.telvilix.mhsdk.conf.IMHQosStatusVideo;
import com.telvilix.mhsdk.conf.IMHVideoStream;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.conf.MHWatch4Participant;
import com.telvilix.mhsdk.conf.MHWatch4QosStatus;
import com.telvilix.mhsdk.conf.MHWatch4VideoStream;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.IMHWatcher;
import com.telvilix.mhsdk.watch.MHChangedInfo;
import com.telvilix.mhsdk.watch.NotifiableField;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MHMemberViewModelImpl extends MHWatch4MemberView.WatchableMemberView implements MHIMemberViewModel {

    private IMHConference conference;
    private IMHConferenceService conferenceService;
    private IMHConferenceInfoModel conferenceInfoModel;
    private IMHParticipant participant;
    /**
     * Video stream level this view follows; stream map and QoS events at other levels are ignored,
     * but status changes of a remote participant's streams are taken at any level.
     */
    private MHStreamDescription.LevelEnum level;

    private String name;
    private boolean inConf;
    private boolean chairman;
    private boolean appliedFloor;
    private boolean appliedFloorForEdu;
    private boolean mute;
    private int voiceLevel;
    private boolean micMutedByUser;
    private boolean speaking;
    private boolean locked;
    private boolean priority;
    private boolean videoEnabled;
    private boolean cameraExists;
    private boolean loseRateHigh;
    private boolean localNetBad;
    private IMHParticipant.CallStatus callStatus;
    /**
     * The 720 default holds until a participant refresh or video QoS replaces it: myself gets its
     * encoder capability, and a missing participant or a remote one without QoS gets NONE.
     */
    private IMHQosStatusVideo.SizeEnum videoSize = IMHQosStatusVideo.SizeEnum._720;

    /**
     * Annotated as notifiable and named streamStatus, which is the name the superclass passes to
     * NotifiableHelper.getField for its getter and setter.
     */
    @NotifiableField
    private IMHVideoStream.Status streamStatus = IMHVideoStream.Status.NOT_SELECTED;

    private boolean videoStatusOk = false;

    private IMHVideoStream videoStream;
    private IMHQosStatusVideo qosStatusVideo;
    private IMHQosStatus audioQosStatus;

    /**
     * Last copy of the state that watchers were told about; notifyIfChanged compares against it
     * and replaces it only after emitting.
     */
    private AttributesToCheckIfChanged attributesSnapshot = new AttributesToCheckIfChanged();

    /**
     * Order matters: watchers register first so the stream and QoS objects they capture exist when
     * resetState reads them, and resetState then sets a baseline so binding itself triggers no
     * notification.
     */
    @Override
    public void bind(IMHParticipant participant,
                     IMHConference conference,
                     MHStreamDescription.LevelEnum videoStreamLevel) {
        this.participant = participant;
        this.conference = conference;
        this.level = videoStreamLevel;
        registerWatchers();
        resetState();
    }

    /**
     * True only when a PPT is shared, a shower is set and the shower's member id equals this
     * participant's; a null participant gives false.
     */
    @Override
    public boolean isSharingPpt() {
        if (conference.isPPTShared() && conference.getPptShower()!=null && participant!=null){
            return conference.getPptShower().getMemberId() == participant.getMemberId();
        }
        return false;
    }

    /**
     * Ignores the isMute argument and re-reads the user-mute flag from the service; updateMicMuted
     * changes that flag only for myself.
     */
    private IMHConferenceService.Watcher serviceWatcher = new IMHConferenceService.SimpleWatcher() {
        @Override
        public void onMicMuted(boolean isMute) {
            updateMicMuted(true);
        }
    };

    private void registerWatchers() {
        // Without both objects nothing is registered, so conferenceService and conferenceInfoModel
        // stay null and the update methods fall back to their defaults.
        if (conference==null || participant==null){
            return;
        }
        // Registers the two onMessageEvent handlers for lock and priority changes.
        EventBus.getDefault().register(this);

        this.conferenceService = MHCore.getInstance().getConferenceService();

        conference.addConfWatcher(conferenceWatcher);

        this.conferenceInfoModel = MHConferenceModelFactory.getInstance().getInfoModel(conference);;

        conferenceService.registerWatcher(serviceWatcher);

        participant.addParticipantWatcher(participantWatcher);

        participant.addVideoStreamWatcher(videoStreamWatcher);

        participant.addQosStatusWatcher(qosStatusVideoWatcher);

        // Local network quality comes from my own audio stream's QoS, whichever participant this
        // view shows; with no myself, audio stream or QoS, no watcher is added and localNetBad
        // stays false.
        IMHAudioStream audioStream =
                (conference.getMyself() != null) ? conference.getMyself().getAudioStream(false) : null;
        audioQosStatus = (audioStream != null) ? audioStream.getQosStatus() : null;
        if (audioQosStatus != null) {
            audioQosStatus.addQosStatusWatcher(qosStatusWatcher);
        }

        // The stream and its QoS are captured once here for resetState; later stream changes
        // arrive through participantWatcher, which replaces videoStream but not qosStatusVideo.
        this.videoStream = participant.getVideoStream(level);

        if (videoStream != null) {
            qosStatusVideo = videoStream.getQosStatus();
        }

    }

    /**
     * updateParticipantState runs before updateVideoQos, so for a remote participant with QoS the
     * QoS size replaces the default, while for myself the encoder capability stays because
     * updateVideoQos changes nothing for myself. localNetBad is not refreshed here.
     */
    private void resetState() {
        updateConferenceFlags(false);
        updateMicMuted(false);
        updateLockStatus(false);
        updatePriorityStatus(false);
        updateParticipantState(false);
        updateVideoStream(this.videoStream, false);
        updateVideoQos(this.qosStatusVideo, false);
        attributesSnapshot = new AttributesToCheckIfChanged();
    }

    private void updateConferenceFlags(boolean notify) {
        if (this.conference == null || this.participant == null) {
            this.chairman = false;
            this.appliedFloor = false;
            this.appliedFloorForEdu = false;
            this.speaking = false;
        } else {
            // Chairman is never reported in a point-to-point conference, even when isChairman
            // returns true.
            this.chairman = conference.isChairman(participant) && !conference.isTypeP2p();
            this.appliedFloor = conference.isAppliedFloor(participant);
            this.appliedFloorForEdu = conference.isAppliedFloorForEdu(participant);
            // Speaking is a member-id lookup in the conference's current speaking members.
            this.speaking = conference.getSpeakingMembers().contains(participant.getMemberId());
        }

        if (notify){
            notifyIfChanged();
        }
    }

    private void updateLockStatus(boolean notify) {
        this.locked = (conferenceInfoModel != null) && conferenceInfoModel.isParticipantLocked(participant);
        if (notify){
            notifyIfChanged();
        }
    }

    private void updatePriorityStatus(boolean notify) {
        this.priority = (conferenceInfoModel != null) && conferenceInfoModel.isParticipantPriority(participant);
        if (notify){
            notifyIfChanged();
        }
    }

    /**
     * 锁定状态显示更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventLockStatus event) {
        // Matched by object identity, so an event carrying a different participant object is
        // ignored.
        if (event.getParticipant() == participant ) {
            this.updateLockStatus(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventPriorityStatus event) {
        if (event.getParticipant() == participant ) {
            this.updatePriorityStatus(true);
        }
    }

    /**
     * Example: a lock event sets locked to true, so the new copy differs from the baseline only in
     * locked; one ANONYMOUS event goes out and the new copy becomes the baseline, and a repeated
     * event then finds equal copies and emits nothing.
     */
    private void notifyIfChanged(){
        AttributesToCheckIfChanged newSnapshot = new AttributesToCheckIfChanged();
        if(newSnapshot.equals(attributesSnapshot)){
            return;
        }
        getWatchInfo().notifyEvent(WatchEvent.ANONYMOUS);
        attributesSnapshot = newSnapshot;
    }

    private void updateParticipantState(boolean notify) {
        if (this.participant != null) {
            this.name = participant.getName();
            this.mute = participant.isMute();
            this.voiceLevel = participant.getVoiceLevel();
            this.inConf = participant.isInConf();
            this.cameraExists = participant.isCameraExists();
            this.callStatus = participant.getCallStatus();
            this.videoEnabled = participant.isVideoEnabled();
            // Video counts as OK only when its status is normal and the participant is neither an
            // observed type nor hiding the controller.
            this.videoStatusOk = participant.isVideoStatusNormal()&&!participant.isObservedType()&&!participant.isHidingController();

            MxLog.debug(new Object[]{"member.isVideoStatusNormal()---"+participant.isVideoStatusNormal()+" member.isObservedType() ---"+participant.isObservedType()+" member.isHidingController()---"+participant.isHidingController()+" member-"+participant});
            // For myself the size is the encoder capability; the cast depends on isMyself being
            // true only for an IMHMyself.
            if(participant.isMyself()) {
                this.videoSize = ((IMHMyself)participant).getEncoderCapability();
            }
        } else {
            // With no participant, camera and video count as present and enabled, and name keeps
            // its last value.
            this.mute = false;
            this.voiceLevel = 0;
            this.inConf = false;
            this.cameraExists = true;
            this.callStatus = null;
            this.videoEnabled = true;
            this.videoStatusOk = false;
            this.videoSize = IMHQosStatusVideo.SizeEnum.NONE;
        }
        if (notify){
            notifyIfChanged();
        }
    }

    private void updateMicMuted(boolean notify) {
        // For other participants micMutedByUser keeps its current value, which is false unless it
        // was set earlier.
        if (participant != null && participant.isMyself()) {
            micMutedByUser = (conferenceService != null) && conferenceService.isMicMutedByUser();
        }
        if (notify){
            notifyIfChanged();
        }
    }

    /**
     * Four cases: no QoS for myself keeps the current values; no QoS for anyone else clears the
     * loss flag and sets size NONE; QoS for a remote participant sets both; QoS for myself changes
     * nothing. Loss counts as high only above 40, so a rate of 41 sets loseRateHigh and 40 does
     * not.
     */
    private void updateVideoQos(IMHQosStatusVideo qos, boolean notify) {
        if (qos == null) {
            if (participant != null && participant.isMyself()) {
            } else {
                this.loseRateHigh = false;
                this.videoSize = IMHQosStatusVideo.SizeEnum.NONE;
            }
        } else {
            if (participant != null && !participant.isMyself()) {
                this.loseRateHigh = qos.getLatestLoseRateInfo().getLoseRate() > 40;
                this.videoSize = qos.getSize();
            }
        }
        if (notify){
            notifyIfChanged();
        }
    }

    private void updateLocalNetQos(IMHQosStatus qos, boolean notify) {
        // Uses the same threshold as video: a lose rate of 41 marks the local network bad, 40 does
        // not, and a null QoS clears the flag.
        this.localNetBad = (qos != null) && qos.getLatestLoseRateInfo().getLoseRate() > 40;
        if (notify){
            notifyIfChanged();
        }
    }

    private void updateVideoStream(IMHVideoStream vs, boolean notify) {
        // A null stream leaves streamStatus as it is, so the call only notifies; setStreamStatus
        // emits STREAM_STATUS by itself whenever the value changes.
        if (vs != null) {
            this.setStreamStatus(vs.getStatus());
        }
        if (notify){
            notifyIfChanged();
        }
    }

    @Override
    @NonNull
    public IMHParticipant getParticipant() {
        return participant;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isInConf() {
        return inConf;
    }

    @Override
    public IMHParticipant.CallStatus getCallStatus() {
        return callStatus;
    }

    @Override
    public TalkingStatus getTalkingStatus() {
        // Being out of the conference overrides everything; inside it, speaking wins over mute, so
        // a member who is both speaking and muted reads IS_TALKING.
        if (inConf) {
            if (speaking) {
                return TalkingStatus.IS_TALKING;
            } else if (mute) {
                return TalkingStatus.IS_MUTED;
            } else {
                return TalkingStatus.IS_SILENT;
            }
        } else {
            return TalkingStatus.NONE_STATUS;
        }
    }

    @Override
    public ConventioneerType getConventioneerType() {
        // chairman is already false for point-to-point conferences, so only a bound, non-p2p
        // chairman yields ChairMan.
        if (conference==null){
            return ConventioneerType.OrdinaryMan;
        }else{
            if (chairman) {
                return ConventioneerType.ChairMan;
            } else {
                return ConventioneerType.OrdinaryMan;
            }
        }
    }

    @Override
    public boolean isAppliedFloor() {
        // A floor request counts whether it is the normal one or the education one.
        return appliedFloor || appliedFloorForEdu;
    }

    @Override
    public int getVoiceLevel() {
        return voiceLevel;
    }

    @Override
    public boolean isMicMuted() {
        return micMutedByUser;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean isPriority() {
        return priority;
    }

    @Override
    public boolean isCameraExists() {
        return cameraExists;
    }

    @Override
    public IMHVideoStream.Status getStreamStatus() {
        return streamStatus;
    }

    @Override
    public MHStreamDescription.LevelEnum getLevel() {
        return level;
    }

    @Override
    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    @Override
    public boolean isVideoStatusOk() {
        return videoStatusOk;
    }

    @Override
    public boolean isLocalNetBad() {
        return localNetBad;
    }

    @Override
    public boolean isLoseRateHigh() {
        return loseRateHigh;
    }

    @Override
    public IMHQosStatusVideo.SizeEnum getVideoSize() {
        return videoSize;
    }

    @Override
    public void removeWatcher(IMHWatcher watcher) {
        super.removeWatcher(watcher);
        unregisterWatchers();
    }

    @Override
    public String toString() {
        return " |name:" + name
                + " |inConf:" + inConf
                + " |chair:" + chairman
                + " |af:" + appliedFloor
                + " |af4edu:" + appliedFloorForEdu
                + " |mute:" + mute
                + " |micMute:" + micMutedByUser
                + " |speaking:" + speaking
                + " |lock:" + locked
                + " |prior:" + priority
                + " |videoOn:" + videoEnabled
                + " |videoOK:" + videoStatusOk
                + " |cameraExists:" + cameraExists
                + " |loseRateHigh:" + loseRateHigh
                + " |localNetBad:" + localNetBad
                + " |callstatus:" + callStatus
                + " |videoSize:" + videoSize
                + " |streamStatus:" + streamStatus;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Also unregisters when the object is finalized.
        unregisterWatchers();
    }

    /**
     * Each source watcher is cleared through its own removeAll; the service watcher is
     * unregistered only if registerWatchers got far enough to fetch the service.
     */
    private void unregisterWatchers() {
        EventBus.getDefault().unregister(this);
        if (conferenceService != null) {
            conferenceService.unregisterWatcher(serviceWatcher);
        }
        conferenceWatcher.removeAll();
        participantWatcher.removeAll();
        videoStreamWatcher.removeAll();
        qosStatusVideoWatcher.removeAll();
        qosStatusWatcher.removeAll();
    }

    private MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher(){
        @Override
        public boolean onAnyEvent(@NonNull IMHParticipant dispatcher, @NonNull WatchEvent event) {
            // Voice level events raise a dedicated VOICE_LEVEL_CHANGED event and refresh the
            // fields without the anonymous notification; the new voiceLevel is compared only at
            // the next notifyIfChanged.
            boolean shouldUpdateMemberView;
            if(event instanceof MHWatch4Participant.VOICE_LEVEL){
                MHMemberViewModelImpl.this.getWatchInfo().notifyEvent(new MHWatch4MemberView.VOICE_LEVEL_CHANGED());
                shouldUpdateMemberView = false;
            }else{
                shouldUpdateMemberView = true;
            }
            // Only field-change events refresh the state and return true; any other event returns
            // false.
            if(event instanceof WatchEventField){
                updateParticipantState(shouldUpdateMemberView);
                return true;
            }
            return false;
        }


        @Override
        public void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant dispatcher,
                                              @NonNull MHWatch4Participant.VIDEO_STREAMS_MAP.Added event) {
            IMHVideoStream vs = event.mapValue;
            // A new stream at the watched level replaces videoStream; its QoS is picked up later
            // by qosStatusVideoWatcher, which looks the stream up afresh.
            if (vs.getLevel() == level) {
                videoStream = vs;
                updateVideoStream(vs, true);
            }
        }

        @Override
        public void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant dispatcher,
                                              @NonNull MHWatch4Participant.VIDEO_STREAMS_MAP.Removed event) {
            IMHVideoStream vs = event.mapValue;
            // Only the exact stream in use is cleared; removing it also resets video QoS, which
            // for a remote participant clears loseRateHigh and sets the size to NONE.
            if (vs.getLevel() == level && vs == videoStream) {
                videoStream = null;
                updateVideoStream(null, true);
                updateVideoQos(null, true);
            }
        }
    };

    private MHWatch4VideoStream.VideoStreamWatcherCombined videoStreamWatcher = new MHWatch4VideoStream.VideoStreamWatcherCombined(){
        @Override
        public void onChanged(@NonNull IMHVideoStream dispatcher, MHChangedInfo changedInfo) {
            // For myself only the stream at the watched level updates the status; for everyone
            // else a change on any stream does.
            if (dispatcher.getMemberAttachTo() != null && dispatcher.getMemberAttachTo().isMyself()) {
                if (dispatcher.getLevel() == level) {
                    updateVideoStream(dispatcher, true);
                }
            } else {
                updateVideoStream(dispatcher, true);
            }
        }
    };

    // Video QoS of this participant's stream at the watched level
    private MHWatch4QosStatus.QosStatusWatcherCombined qosStatusVideoWatcher = new MHWatch4QosStatus.QosStatusWatcherCombined(){
        @Override
        public void onChanged(@NonNull IMHQosStatus qosStatus, MHChangedInfo changedInfo) {
            // The QoS must belong to the participant's current stream at the watched level and
            // must be video QoS; with no participant the stream passed is null.
            if (qosStatus.belongsTo((participant != null ? participant.getVideoStream(level) : null))
                    && (qosStatus instanceof IMHQosStatusVideo)) {
                updateVideoQos((IMHQosStatusVideo) qosStatus, true);
            }
        }
    };

    // Local audio QoS, used to flag a bad local network
    private MHWatch4QosStatus.QosStatusWatcherCombined qosStatusWatcher = new MHWatch4QosStatus.QosStatusWatcherCombined(){
        @Override
        public void onChanged(@NonNull IMHQosStatus qosStatus, MHChangedInfo changedInfo) {
            updateLocalNetQos(qosStatus, true);
        }
    };

    private MHWatch4Conf.ConfWatcherCombined conferenceWatcher = new MHWatch4Conf.ConfWatcherCombined() {
        @Override
        public void onChanged(@NonNull IMHConference dispatcher, MHChangedInfo changedInfo) {
            // Any conference change re-reads the chairman, floor and speaking flags;
            // notifyIfChanged drops the notification when nothing differs.
            updateConferenceFlags(true);
        }
    };

    //MARK: AttributesToCheckIfChanged --------------------------------------------
    private class AttributesToCheckIfChanged {
        /**
         * Every field copies the outer value when constructed, so creating one captures the
         * current state; a null name becomes an empty string so that equals can call name.equals.
         */
        private String name = MHMemberViewModelImpl.this.name == null ? "" : MHMemberViewModelImpl.this.name;
        private boolean inConf = MHMemberViewModelImpl.this.inConf;
        private boolean chairman = MHMemberViewModelImpl.this.chairman;
        private boolean appliedFloor = MHMemberViewModelImpl.this.appliedFloor;
        private boolean appliedFloorForEdu = MHMemberViewModelImpl.this.appliedFloorForEdu;
        private boolean mute = MHMemberViewModelImpl.this.mute;
        private int voiceLevel = MHMemberViewModelImpl.this.voiceLevel;
        private boolean micMuted = MHMemberViewModelImpl.this.micMutedByUser;
        private boolean speaking = MHMemberViewModelImpl.this.speaking;
        private boolean locked = MHMemberViewModelImpl.this.locked;
        private boolean priority = MHMemberViewModelImpl.this.priority;

        private boolean videoEnabled = MHMemberViewModelImpl.this.videoEnabled;
        private boolean cameraExists = MHMemberViewModelImpl.this.cameraExists;
        private boolean videoStatusOk = MHMemberViewModelImpl.this.videoStatusOk;
        private boolean loseRateHigh = MHMemberViewModelImpl.this.loseRateHigh;
        private boolean localNetBad = MHMemberViewModelImpl.this.localNetBad;

        private IMHParticipant.CallStatus callStatus = MHMemberViewModelImpl.this.callStatus;
        private IMHVideoStream.Status streamStatus = MHMemberViewModelImpl.this.streamStatus;

        private IMHQosStatusVideo.SizeEnum videoSize = MHMemberViewModelImpl.this.videoSize;

        @Override
        public boolean equals(Object other) {
            // Compares all nineteen captured values, with enums and call status compared by
            // identity; anything that is not a snapshot is unequal.
            if (other instanceof AttributesToCheckIfChanged) {
                AttributesToCheckIfChanged o = (AttributesToCheckIfChanged) other;
                return this.name.equals(o.name)
                        && this.inConf == o.inConf
                        && this.chairman == o.chairman
                        && this.appliedFloor == o.appliedFloor
                        && this.appliedFloorForEdu == o.appliedFloorForEdu
                        && this.mute == o.mute
                        && this.voiceLevel == o.voiceLevel
                        && this.micMuted == o.micMuted
                        && this.speaking == o.speaking
                        && this.locked == o.locked
                        && this.priority == o.priority
                        && this.videoEnabled == o.videoEnabled
                        && this.cameraExists == o.cameraExists
                        && this.videoStatusOk == o.videoStatusOk
                        && this.loseRateHigh == o.loseRateHigh
                        && this.localNetBad == o.localNetBad
                        && this.callStatus == o.callStatus
                        && this.videoSize == o.videoSize
                        && this.streamStatus == o.streamStatus
                        ;
            } else {
                return false;
            }
        }
    }
}
