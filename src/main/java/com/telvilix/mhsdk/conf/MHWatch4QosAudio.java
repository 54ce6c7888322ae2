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
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventFieldInt;

import java.lang.reflect.Field;

/**
 * Watch events and watchers of the QoS of an audio stream (the processing delay).
 */
public class MHWatch4QosAudio {
	// region inner class
	/**
	 * Base of MHQosAudio: the processing delay, declared in MHQosAudio; the loss rate comes from the QoS status base.
	 */
	static abstract class WatchableQosAudio extends MHWatch4QosStatus.WatchableQosStatus implements IMHQosStatusAudioWatchable {

		/**
		 * Looked up by name once per instance. The string must stay equal to the field declared in
		 * the subclass and to the name that AUDIO_PROCESS_DELAY passes.
		 */
		private final Field latestProcessDelayField = NotifiableHelper.getField(this, "latestProcessDelay");

		@Override
		public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcher watcher, MHThreadModeEnum mode, long millis) {
			// Mode and millis reach the watch info unchanged. The audio overloads and the
			// inherited status overloads all register through getWatchInfo().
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


		public int getLatestProcessDelay() {
			// The unboxing requires the stored value to be a non-null Integer.
			return (Integer) NotifiableHelper.getValue(latestProcessDelayField, this);
		}

		public void setLatestProcessDelay(int value) {
			// The old value is read first so the event carries both values. Setting the same delay
			// twice, e.g. 40 then 40, stores and notifies only once.
			int oldValue = getLatestProcessDelay();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				// The value is written before notifying, so the getter already returns the new
				// delay when the event is raised.
				NotifiableHelper.setValue(latestProcessDelayField, this, value);
				getWatchInfo().notifyEvent(new AUDIO_PROCESS_DELAY(oldValue, value));
			}
		}
	}

	/**
	 * Base for qosaudio watchers. The final onEvent routes each WatchEvent to one typed
	 * overload; an event of another type reaches no handler.
	 */
	public static abstract class QosAudioWatcher extends MHSimpleWatcher<IMHQosStatusAudio> {
		@Override
		final public void onEvent(@NonNull IMHQosStatusAudio target, @NonNull WatchEvent event) {
			// A true result from onAnyEvent consumes the event.
			if (onAnyEvent(target, event)) {
				return;
			}
			// A new event type needs its own branch here and an abstract overload below. Without
			// the branch, only onAnyEvent sees it.
			if (event instanceof AUDIO_PROCESS_DELAY) {
				onEvent(target, (AUDIO_PROCESS_DELAY) event);
				return; }
		}
		/**
		 * The default false lets every event through to the typed dispatch.
		 */
		public boolean onAnyEvent(@NonNull IMHQosStatusAudio target, @NonNull WatchEvent event) { return false; }
		public abstract void onEvent(@NonNull IMHQosStatusAudio target, @NonNull AUDIO_PROCESS_DELAY event);
	}

	/**
	 * Composite variant of the qosaudio watcher; registration goes through the
	 * MHWatcherComposited overloads.
	 */
	public static abstract class QosAudioWatcherCombined extends MHWatcherComposited<IMHQosStatusAudio> {
	}

	/**
	 * No-op implementation of every typed handler, so a subclass overrides only the events it
	 * cares about.
	 */
	public static class SimpleQosAudioWatcher extends QosAudioWatcher {
		public void onEvent(@NonNull IMHQosStatusAudio target, @NonNull AUDIO_PROCESS_DELAY event) { }
	}
	// endregion

	// region events
	interface IUnifiedEvent {}

	public static class AUDIO_PROCESS_DELAY extends WatchEventFieldInt implements IUnifiedEvent {
		@Keep public AUDIO_PROCESS_DELAY(int oldValue, int newValue) { super("latestProcessDelay", oldValue, newValue); }
	}
	// endregion

	// region interfaces

	/**
	 * 此接口用于添加QosAudio的watcher
	 */
	public interface IMHQosStatusAudioWatchable extends
		IMHWatchable {

		/**
		 * The throttle value is handed through unchanged as millis. callbackThread selects the
		 * thread mode used for delivery.
		 */
		void addQosAudioWatcher(QosAudioWatcher watcher, MHThreadModeEnum callbackThread, long throttle);
		void addQosAudioWatcher(QosAudioWatcher watcher);
		void addQosAudioWatcher(QosAudioWatcherCombined watcher, MHThreadModeEnum callbackThread, long throttle);
		void addQosAudioWatcher(QosAudioWatcherCombined watcher);
	}

	// endregion
}
