package com.telvilix.mhsdk.conf;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventCollection;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventFieldBoolean;
import com.telvilix.mhsdk.watch.WatchEventFieldInt;
import com.telvilix.mhsdk.watch.WatchEventFieldString;
import com.telvilix.mhsdk.watch.WatchEventMapAdded;
import com.telvilix.mhsdk.watch.WatchEventMapCleared;
import com.telvilix.mhsdk.watch.WatchEventMapRemoved;

import java.lang.reflect.Field;

/**
 * Watch events and watchers of a conference member (MHConfMember and MHMyself); the member's own
 * streams and their QoS report through it, so the watchable also takes their watchers.
 */
public class MHWatch4Participant {
	// region inner class
	/**
	 * Base of MHConfMember. The fields named below are declared in the member class; each setter
	 * writes the field and, only on a real change, posts the field's event with the old and new
	 * value.
	 */
	static class WatchableParticipant extends MHWatchableObject implements IMHParticipantWatchable {

		/**
		 * Each field is looked up once per instance by name. Every name must match a field
		 * declared in the member class, which nothing checks at compile time.
		 */
		private final Field onlineField = NotifiableHelper.getField(this, "online");
		private final Field muteField = NotifiableHelper.getField(this, "mute");
		private final Field voiceLevelField = NotifiableHelper.getField(this, "voiceLevel");
		private final Field causeField = NotifiableHelper.getField(this, "cause");
		private final Field videoStatusField = NotifiableHelper.getField(this, "videoStatus");
		private final Field hidingControllerField = NotifiableHelper.getField(this, "hidingController");
		private final Field observedTypeField = NotifiableHelper.getField(this, "observedType");

		/**
		 * Participant, stream and QoS watchers all register on this one watch info; the watchable
		 * interface takes all five kinds.
		 */
		@Override
		public void addParticipantWatcher(MHWatch4Participant.ParticipantWatcher watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addParticipantWatcher(MHWatch4Participant.ParticipantWatcher watcher) {
			getWatchInfo().addWatcher(watcher);
		}

		@Override
		public void addParticipantWatcher(MHWatch4Participant.ParticipantWatcherCombined watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addParticipantWatcher(MHWatch4Participant.ParticipantWatcherCombined watcher) {
			getWatchInfo().addWatcher(watcher);
		}

		@Override
		public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcher watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcher watcher) {
			getWatchInfo().addWatcher(watcher);
		}

		@Override
		public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcherCombined watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcherCombined watcher) {
			getWatchInfo().addWatcher(watcher);
		}

		@Override
		public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcher watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcher watcher) {
			getWatchInfo().addWatcher(watcher);
		}

		@Override
		public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcherCombined watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcherCombined watcher) {
			getWatchInfo().addWatcher(watcher);
		}

		@Override
		public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcher watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcher watcher) {
			getWatchInfo().addWatcher(watcher);
		}

		@Override
		public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcherCombined watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcherCombined watcher) {
			getWatchInfo().addWatcher(watcher);
		}

		@Override
		public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcher watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcher watcher) {
			getWatchInfo().addWatcher(watcher);
		}

		@Override
		public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcherCombined watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcherCombined watcher) {
			getWatchInfo().addWatcher(watcher);
		}

		@Override
		public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcher watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcher watcher) {
			getWatchInfo().addWatcher(watcher);
		}

		@Override
		public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcherCombined watcher, MHThreadModeEnum mode, long millis) {
			getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		@Override
		public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcherCombined watcher) {
			getWatchInfo().addWatcher(watcher);
		}

		/**
		 * Posts an event directly, without a field change: set, map and payload-free events of this
		 * file.
		 */
		protected <T extends WatchEvent & IUnifiedEvent> void postEvent(@NonNull T event) {
			// No equality check here, so every call posts, whether or not anything changed.
			getWatchInfo().notifyEvent(event);
		}

		public boolean isOnline() {
			// The value is cast and unboxed, so the field must hold a boolean and never null.
			return (Boolean) NotifiableHelper.getValue(onlineField, this);
		}

		public void setOnline(boolean value) {
			// The old value is read first so that the event carries both values. The event is
			// named IN_CONF, but the field it tracks is online.
			boolean oldValue = isOnline();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(onlineField, this, value);
				// Posted after the write, so watchers read the new value from the target.
				getWatchInfo().notifyEvent(new IN_CONF(oldValue, value));
			}
		}

		public Boolean isMute() {
			return (Boolean) NotifiableHelper.getValue(muteField, this);
		}

		/**
		 * Boxed, unlike the other flags; the event carries Boolean values too.
		 */
		public void setMute(Boolean value) {
			Boolean oldValue = isMute();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(muteField, this, value);
				getWatchInfo().notifyEvent(new MUTE(oldValue, value));
			}
		}

		public int getVoiceLevel() {
			return (Integer) NotifiableHelper.getValue(voiceLevelField, this);
		}

		public void setVoiceLevel(int value) {
			int oldValue = getVoiceLevel();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(voiceLevelField, this, value);
				getWatchInfo().notifyEvent(new VOICE_LEVEL(oldValue, value));
			}
		}

		public String getCause() {
			return (String) NotifiableHelper.getValue(causeField, this);
		}

		public void setCause(String value) {
			String oldValue = getCause();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(causeField, this, value);
				getWatchInfo().notifyEvent(new CAUSE(oldValue, value));
			}
		}

		public int getVideoStatus() {
			return (Integer) NotifiableHelper.getValue(videoStatusField, this);
		}

		/**
		 * One event covers the whole bit set; watchers compare old and new bits to find what
		 * moved. For example, 0b10 to 0b11 in bits 0..1 is NORMAL to GOOD.
		 */
		public void setVideoStatus(int value) {
			int oldValue = getVideoStatus();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(videoStatusField, this, value);
				getWatchInfo().notifyEvent(new VIDEO_STATUS(oldValue, value));
			}
		}

		public boolean isHidingController() {
			return (Boolean) NotifiableHelper.getValue(hidingControllerField, this);
		}

		public void setHidingController(boolean value) {
			boolean oldValue = isHidingController();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(hidingControllerField, this, value);
				getWatchInfo().notifyEvent(new HIDING_CONTROLLER(oldValue, value));
			}
		}

		public boolean isObservedType() {
			return (Boolean) NotifiableHelper.getValue(observedTypeField, this);
		}

		public void setObservedType(boolean value) {
			boolean oldValue = isObservedType();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				NotifiableHelper.setValue(observedTypeField, this, value);
				getWatchInfo().notifyEvent(new OBSERVED_TYPE(oldValue, value));
			}
		}
	}

	/**
	 * Base for participant watchers. The final onEvent routes each WatchEvent to one typed
	 * overload; an event of another type reaches no handler.
	 */
	public static abstract class ParticipantWatcher extends MHSimpleWatcher<IMHParticipant> {
		@Override
		final public void onEvent(@NonNull IMHParticipant target, @NonNull WatchEvent event) {
			// A true result from onAnyEvent consumes the event.
			if (onAnyEvent(target, event)) {
				return;
			}
			// Tests are checked in this order, and each event reaches at most one handler.
			if (event instanceof IN_CONF) {
				onEvent(target, (IN_CONF) event);
				return; }
			if (event instanceof MUTE) {
				onEvent(target, (MUTE) event);
				return; }
			if (event instanceof VOICE_LEVEL) {
				onEvent(target, (VOICE_LEVEL) event);
				return; }
			if (event instanceof CAUSE) {
				onEvent(target, (CAUSE) event);
				return; }
			if (event instanceof VIDEO_STATUS) {
				onEvent(target, (VIDEO_STATUS) event);
				return; }
			if (event instanceof HIDING_CONTROLLER) {
				onEvent(target, (HIDING_CONTROLLER) event);
				return; }
			if (event instanceof OBSERVED_TYPE) {
				onEvent(target, (OBSERVED_TYPE) event);
				return; }
			// STATUS and VIDEO_CAPCITY carry no values, so handlers read the target again.
			if (event instanceof STATUS) {
				onEvent(target, (STATUS) event);
				return; }
			if (event instanceof VIDEO_CAPCITY) {
				onEvent(target, (VIDEO_CAPCITY) event);
				return; }
			// Map events go to the onEvent_VIDEO_STREAMS_MAP overloads, chosen by subtype.
			if (event instanceof VIDEO_STREAMS_MAP.Added) {
				onEvent_VIDEO_STREAMS_MAP(target, (VIDEO_STREAMS_MAP.Added) event);
				return; }
			if (event instanceof VIDEO_STREAMS_MAP.Removed) {
				onEvent_VIDEO_STREAMS_MAP(target, (VIDEO_STREAMS_MAP.Removed) event);
				return; }
			if (event instanceof VIDEO_STREAMS_MAP.Cleared) {
				onEvent_VIDEO_STREAMS_MAP(target, (VIDEO_STREAMS_MAP.Cleared) event);
				return; }
		}
		/**
		 * The default, false, lets the typed dispatch below run.
		 */
		public boolean onAnyEvent(@NonNull IMHParticipant target, @NonNull WatchEvent event) { return false; }
		/**
		 * Every handler is abstract, so a direct subclass implements all twelve;
		 * SimpleParticipantWatcher spares that.
		 */
		public abstract void onEvent(@NonNull IMHParticipant target, @NonNull IN_CONF event);
		public abstract void onEvent(@NonNull IMHParticipant target, @NonNull MUTE event);
		public abstract void onEvent(@NonNull IMHParticipant target, @NonNull VOICE_LEVEL event);
		public abstract void onEvent(@NonNull IMHParticipant target, @NonNull CAUSE event);
		public abstract void onEvent(@NonNull IMHParticipant target, @NonNull VIDEO_STATUS event);
		public abstract void onEvent(@NonNull IMHParticipant target, @NonNull HIDING_CONTROLLER event);
		public abstract void onEvent(@NonNull IMHParticipant target, @NonNull OBSERVED_TYPE event);
		public abstract void onEvent(@NonNull IMHParticipant target, @NonNull STATUS event);
		public abstract void onEvent(@NonNull IMHParticipant target, @NonNull VIDEO_CAPCITY event);
		public abstract void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant target, @NonNull VIDEO_STREAMS_MAP.Added event);
		public abstract void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant target, @NonNull VIDEO_STREAMS_MAP.Removed event);
		public abstract void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant target, @NonNull VIDEO_STREAMS_MAP.Cleared event);
	}

	/**
	 * Composite variant of the participant watcher; registration goes through the
	 * MHWatcherComposited overloads.
	 */
	public static abstract class ParticipantWatcherCombined extends MHWatcherComposited<IMHParticipant> {
	}

	/**
	 * No-op implementation of every typed handler, so a subclass overrides only the events it
	 * cares about.
	 */
	public static class SimpleParticipantWatcher extends ParticipantWatcher {
		public void onEvent(@NonNull IMHParticipant target, @NonNull IN_CONF event) { }
		public void onEvent(@NonNull IMHParticipant target, @NonNull MUTE event) { }
		public void onEvent(@NonNull IMHParticipant target, @NonNull VOICE_LEVEL event) { }
		public void onEvent(@NonNull IMHParticipant target, @NonNull CAUSE event) { }
		public void onEvent(@NonNull IMHParticipant target, @NonNull VIDEO_STATUS event) { }
		public void onEvent(@NonNull IMHParticipant target, @NonNull HIDING_CONTROLLER event) { }
		public void onEvent(@NonNull IMHParticipant target, @NonNull OBSERVED_TYPE event) { }
		public void onEvent(@NonNull IMHParticipant target, @NonNull STATUS event) { }
		public void onEvent(@NonNull IMHParticipant target, @NonNull VIDEO_CAPCITY event) { }
		public void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant target, @NonNull VIDEO_STREAMS_MAP.Added event) { }
		public void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant target, @NonNull VIDEO_STREAMS_MAP.Removed event) { }
		public void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant target, @NonNull VIDEO_STREAMS_MAP.Cleared event) { }
	}
	// endregion

	// region events
	interface IUnifiedEvent {}

	public static class IN_CONF extends WatchEventFieldBoolean implements IUnifiedEvent {
		/**
		 * The string names the field written by setOnline, not the event.
		 */
		@Keep public IN_CONF(boolean oldValue, boolean newValue) { super("online", oldValue, newValue); }
	}

	public static class MUTE extends WatchEventField<Boolean> implements IUnifiedEvent {
		/**
		 * Boxed Boolean values, matching the boxed mute field.
		 */
		@Keep public MUTE(Boolean oldValue, Boolean newValue) { super("mute", oldValue, newValue); }
	}

	public static class VOICE_LEVEL extends WatchEventFieldInt implements IUnifiedEvent {
		@Keep public VOICE_LEVEL(int oldValue, int newValue) { super("voiceLevel", oldValue, newValue); }
	}

	public static class CAUSE extends WatchEventFieldString implements IUnifiedEvent {
		@Keep public CAUSE(String oldValue, String newValue) { super("cause", oldValue, newValue); }
	}

	public static class VIDEO_STATUS extends WatchEventFieldInt implements IUnifiedEvent {
		@Keep public VIDEO_STATUS(int oldValue, int newValue) { super("videoStatus", oldValue, newValue); }
	}

	public static class HIDING_CONTROLLER extends WatchEventFieldBoolean implements IUnifiedEvent {
		@Keep public HIDING_CONTROLLER(boolean oldValue, boolean newValue) { super("hidingController", oldValue, newValue); }
	}

	public static class OBSERVED_TYPE extends WatchEventFieldBoolean implements IUnifiedEvent {
		@Keep public OBSERVED_TYPE(boolean oldValue, boolean newValue) { super("observedType", oldValue, newValue); }
	}

	/**
	 * Payload-free: the call status may have changed (online, inviting or cause).
	 */
	public static class STATUS extends WatchEvent implements IUnifiedEvent { @Keep public STATUS() { super("STATUS"); } }
	/**
	 * Payload-free: the video capability changed (video usable or not, or the ability set).
	 */
	public static class VIDEO_CAPCITY extends WatchEvent implements IUnifiedEvent { @Keep public VIDEO_CAPCITY() { super("VIDEO_CAPCITY"); } }

	/**
	 * The member's video streams by level, under the map name "videoStreams".
	 */
	public static class VIDEO_STREAMS_MAP {
		/**
		 * All three map events must use the map name videoStreams.
		 */
		public static class Added extends WatchEventMapAdded<MHStreamDescription.LevelEnum, IMHVideoStream> implements IUnifiedEvent {
			/**
			 * The two-argument form passes no cause (null).
			 */
			@Keep public Added(MHStreamDescription.LevelEnum key, IMHVideoStream value) { super("videoStreams", key, value, null); }
			@Keep public Added(MHStreamDescription.LevelEnum key, IMHVideoStream value, WatchEventCollection.Cause cause) { super("videoStreams", key, value, cause); }
		}
		public static class Removed extends WatchEventMapRemoved<MHStreamDescription.LevelEnum, IMHVideoStream> implements IUnifiedEvent {
			@Keep public Removed(MHStreamDescription.LevelEnum key, IMHVideoStream value) { super("videoStreams", key, value, null); }
			@Keep public Removed(MHStreamDescription.LevelEnum key, IMHVideoStream value, WatchEventCollection.Cause cause) { super("videoStreams", key, value, cause); }
		}
		public static class Cleared extends WatchEventMapCleared implements IUnifiedEvent {
			@Keep public Cleared() { super("videoStreams", null); }
			@Keep public Cleared(WatchEventCollection.Cause cause) { super("videoStreams", cause); }
		}
	}
	// endregion

	// region interfaces

	/**
	 * 此接口用于添加Participant的watcher
	 */
	public interface IMHParticipantWatchable extends
		MHWatch4VideoStream.IMHVideoStreamWatchable,
		MHWatch4AudioStream.IMHAudioStreamWatchable,
		MHWatch4QosStatus.IMHQosStatusWatchable,
		MHWatch4QosVideo.IMHQosStatusVideoWatchable,
		MHWatch4QosAudio.IMHQosStatusAudioWatchable,
		IMHWatchable {

		/**
		 * The throttle value is handed through unchanged as millis. callbackThread selects the
		 * thread mode used for delivery.
		 */
		void addParticipantWatcher(ParticipantWatcher watcher, MHThreadModeEnum callbackThread, long throttle);
		/**
		 * Without a mode or throttle, the watch info's own defaults apply.
		 */
		void addParticipantWatcher(ParticipantWatcher watcher);
		void addParticipantWatcher(ParticipantWatcherCombined watcher, MHThreadModeEnum callbackThread, long throttle);
		void addParticipantWatcher(ParticipantWatcherCombined watcher);
	}

	// endregion
}
