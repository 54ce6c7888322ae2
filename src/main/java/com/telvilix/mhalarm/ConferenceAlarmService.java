/*
 * Turns conference quality signals and video errors into alarms or events and hands them to
 * AlarmExcutor. The constructor, run once through the singleton holder, registers this object on
 * the core event bus and registers a conference watcher with the conference service. When a group
 * conference starts, the watcher looks up the conference by name and attaches participant and QoS
 * watchers to the local member. Audio process-delay and loss-rate events then become alarms built
 * from the conference id, user id and member id. Video play errors arriving on the bus become
 * alarms or events for the conference that owns the call.
 */
package com.telvilix.mhalarm;

import android.support.annotation.NonNull;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;
import com.telvilix.mhalarm.alarm.alarms.AlarmQosAudioGenerator;
import com.telvilix.mhalarm.alarm.alarms.ConfVideoCoderError;
import com.telvilix.mhalarm.alarm.alarms.ConfVideoStreamTimeout;
import com.telvilix.mhalarm.alarm.alarms.VoiceDelayAlarmGenerator;
import com.telvilix.mhalarm.alarm.events.ConfVideoStreamError;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHAudioStream;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHMyself;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.IMHQosStatus;
import com.telvilix.mhsdk.conf.IMHQosStatusAudio;
import com.telvilix.mhsdk.conf.IMHQosStatusVideo;
import com.telvilix.mhsdk.conf.MHWatch4Participant;
import com.telvilix.mhsdk.conf.MHWatch4QosAudio;
import com.telvilix.mhsdk.conf.MHWatch4QosStatus;
import com.telvilix.mhsdk.conf.MHWatch4QosVideo;
import com.telvilix.mhsdk.newtork.push.MessageEventPushHeartbeatHealth;
import com.telvilix.mhsdk.watch.MHChangedInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;

public class ConferenceAlarmService {
    private static class SingletonInstance {
        private static final ConferenceAlarmService instance = new ConferenceAlarmService();
    }

    /**
     * conference and myself are replaced on each conference start and read by the QoS watchers.
     * myself stays null when the conference or its local member is not found, and the QoS watchers
     * then do nothing.
     */
    private IMHConference conference;
    private IMHMyself myself;
    private AlarmExcutor alarmExecutor = AlarmExcutor.getInstance();

    public static ConferenceAlarmService getInstance() {
        return SingletonInstance.instance;
    }

    private ConferenceAlarmService() {
        MHCore.getInstance().getEventBus().register(this);
        MHCore.getInstance().getConferenceService().registerWatcher(conferenceWatcher);
    }

    private IMHConferenceService.Watcher conferenceWatcher = new IMHConferenceService.SimpleWatcher() {
        @Override
        public void onGroupConferenceStart(String conferenceId, String conferenceName) {
            // The lookup uses conferenceName, not conferenceId.
            conference = MHCore.getInstance().getConferenceService().getConference(conferenceName);
            myself = (conference == null) ? null : conference.getMyself();
            if (myself != null) {
                // participant info
                myself.addParticipantWatcher(participantWatcher);
                // audio and video
                {
                    myself.addQosVideoWatcher(qosVideoWatcher);
                    myself.addQosAudioWatcher(qosAudioWatcher);
                    myself.addQosStatusWatcher(qosStatusWatcher);
                }
            }
        }

        @Override
        public void onGroupConferenceEnd(final String groupId, final String conferenceId) {
            // conference and myself are not cleared here, so they keep the last started conference
            // until the next start.
            participantWatcher.removeAll();
            qosVideoWatcher.removeAll();
            qosAudioWatcher.removeAll();
        }
    };
    /**
     * The participant and video QoS watchers override their callbacks with empty bodies, so they
     * are registered but produce no alarms.
     */
    private final MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher() {
        @Override
        public void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant p, @NonNull MHWatch4Participant.VIDEO_STREAMS_MAP.Removed e) {
        }
    };

    private MHWatch4QosVideo.QosVideoWatcherCombined qosVideoWatcher = new MHWatch4QosVideo.QosVideoWatcherCombined() {
        @Override
        public void onChanged(@NonNull IMHQosStatusVideo qos, MHChangedInfo info) {
        }
    };

    private MHWatch4QosAudio.QosAudioWatcher qosAudioWatcher = new MHWatch4QosAudio.SimpleQosAudioWatcher() {
        @Override
        public void onEvent(@NonNull IMHQosStatusAudio qos, @NonNull MHWatch4QosAudio.AUDIO_PROCESS_DELAY e) {
            if (myself != null) {
                boolean latestOnly = true;
                // getAudioStream(true) fetches the latest audio stream. The event counts as coming
                // from that stream only when its qos object is, by identity, that stream's QoS
                // status.
                IMHAudioStream _audioStream = myself.getAudioStream(latestOnly);
                final boolean isLatestAudio = _audioStream != null && qos == _audioStream.getQosStatus();

                // A new VoiceDelayAlarmGenerator for each event receives the latest and maximum
                // process delay, and its result goes to addAlarm, where the Filter may drop it.
                BaseAlarmOrEvent generated = new VoiceDelayAlarmGenerator().generate(conference.getId(), myself.getUserId(), myself.getMemberId(), isLatestAudio, qos.getLatestProcessDelay(), qos.getMaxProcessDelay());
                alarmExecutor.addAlarm(generated);
            }
        }
    };

    private MHWatch4QosStatus.QosStatusWatcher qosStatusWatcher = new MHWatch4QosStatus.SimpleQosStatusWatcher() {
        @Override
        public void onEvent(@NonNull IMHQosStatus qos, @NonNull MHWatch4QosStatus.LOSS_RATE e) {
            if (myself != null) {
                boolean latestOnly = true;
                IMHAudioStream _audioStream = myself.getAudioStream(latestOnly);
                final boolean isLatestAudio = _audioStream != null && qos == _audioStream.getQosStatus();

                // Uses the same latest-stream check as the audio delay watcher, but the alarm
                // comes from the static AlarmQosAudioGenerator with the latest loss rate.
                BaseAlarmOrEvent generated = AlarmQosAudioGenerator.generate(conference.getId(), myself.getUserId(), myself.getMemberId(), isLatestAudio, qos.getLatestLoseRateInfo().getLoseRate());
                alarmExecutor.addAlarm(generated);
            }
        }
    };

    /**
     * The constructor registers this object on the event bus. Subscribe methods run on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventPushHeartbeatHealth event) {
        // Only forwards the heartbeat-health push event to the push service; no alarm is raised.
        MHCore.getInstance().getPushService().handleHeartbeatHealth();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LinphoneManager.MessageEventVideoPlayError4Camera event) {
        // The conference is found from the event's call; errors for calls without a conference are
        // ignored.
        IMHConference _conference = MHCore.getInstance().getConferenceService().getConference(event.call);
        if (_conference != null) {
            alarmExecutor.addAlarm(new ConfVideoCoderError(event.occurs, _conference.getId(), event.errorCode, event.cameraId, event.level));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LinphoneManager.MessageEventVideoPlayError4Stream event) {
        IMHConference _conference = MHCore.getInstance().getConferenceService().getConference(event.call);
        if (_conference != null) {
            // Error code 3000 yields a ConfVideoStreamTimeout alarm and 4000 yields a
            // ConfVideoStreamError event, which is built without the occurs value. Any other code
            // is dropped.
            if (event.errorCode == 3000) {
                alarmExecutor.addAlarm(new ConfVideoStreamTimeout(event.occurs, _conference.getId(), event.errorCode, event.memberid, event.label));
            } else if (event.errorCode == 4000) {
                alarmExecutor.addAlarm(new ConfVideoStreamError(_conference.getId(), event.errorCode, event.memberid, event.label));
            }
        }
    }
}
