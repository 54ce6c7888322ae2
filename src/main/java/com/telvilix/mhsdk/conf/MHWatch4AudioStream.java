package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.WatchEvent;


/**
 * Watchers of an audio stream; its QoS reports through it.
 */
public class MHWatch4AudioStream {
	// region inner class
	/**
	 * Base of AudioStream; an audio stream has no watched field of its own.
	 */
	static abstract class WatchableAudioStream extends MHWatchableObject implements IMHAudioStreamWatchable {

		@Override
		public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcher watcher, MHThreadModeEnum mode, long millis) {
			// The millis value is passed on to the watch info unchanged.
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

		/**
		 * QoS watchers register on the stream's own watch info, since its QoS reports through it.
		 */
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

	}

	/**
	 * Base for audiostream watchers. The final onEvent routes each WatchEvent to one typed
	 * overload; an event of another type reaches no handler.
	 */
	public static abstract class AudioStreamWatcher extends MHSimpleWatcher<IMHAudioStream> {
		/**
		 * onEvent is final, so subclasses hook in through onAnyEvent; audio streams have no typed
		 * events of their own.
		 */
		@Override
		final public void onEvent(@NonNull IMHAudioStream target, @NonNull WatchEvent event) {
			// A true result from onAnyEvent consumes the event.
			if (onAnyEvent(target, event)) {
				return;
			}
		}
		/**
		 * The default, false, passes the event on; nothing follows it here, so an event reaches no
		 * handler unless this is overridden.
		 */
		public boolean onAnyEvent(@NonNull IMHAudioStream target, @NonNull WatchEvent event) { return false; }
	}

	/**
	 * Composite variant of the audiostream watcher; registration goes through the
	 * MHWatcherComposited overloads.
	 */
	public static abstract class AudioStreamWatcherCombined extends MHWatcherComposited<IMHAudioStream> {
	}

	// endregion

	// region interfaces

	/**
	 * 此接口用于添加AudioStream的watcher
	 */
	public interface IMHAudioStreamWatchable extends
		MHWatch4QosStatus.IMHQosStatusWatchable,
		MHWatch4QosAudio.IMHQosStatusAudioWatchable,
		IMHWatchable {

		/**
		 * The throttle value is handed through unchanged as millis. callbackThread selects the
		 * thread mode used for delivery.
		 */
		void addAudioStreamWatcher(AudioStreamWatcher watcher, MHThreadModeEnum callbackThread, long throttle);
		/**
		 * Without a mode or throttle, the watch info's own defaults apply.
		 */
		void addAudioStreamWatcher(AudioStreamWatcher watcher);
		void addAudioStreamWatcher(AudioStreamWatcherCombined watcher, MHThreadModeEnum callbackThread, long throttle);
		void addAudioStreamWatcher(AudioStreamWatcherCombined watcher);
	}

	// endregion
}
