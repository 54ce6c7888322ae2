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

import java.lang.reflect.Field;

/**
 * Watch events and watchers of a video stream; its QoS reports through it.
 */
public class MHWatch4VideoStream {
	// region inner class
	/**
	 * Base of VideoStream: the stream's status field, declared in VideoStream.
	 */
	static abstract class WatchableVideoStream extends MHWatchableObject implements IMHVideoStreamWatchable {

		/**
		 * Looked up by name once per instance. Keep "status" equal to the subclass field and to
		 * the name STATUS passes.
		 */
		private final Field statusField = NotifiableHelper.getField(this, "status");

		@Override
		public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcher watcher, MHThreadModeEnum mode, long millis) {
			// Mode and millis reach the watch info unchanged.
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

		/**
		 * Required because IMHVideoStreamWatchable extends both QoS watchable interfaces. This
		 * class extends MHWatchableObject, not the QoS status base, so these watchers are stored
		 * in the stream's own watch info rather than on a QoS object.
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

		/**
		 * As with the status overloads, QoS video watchers are stored in this stream's watch info.
		 */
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


		public IMHVideoStream.Status getStatus() {
			// This is a plain cast, so a null field value comes back as null.
			return (IMHVideoStream.Status) NotifiableHelper.getValue(statusField, this);
		}

		public void setStatus(IMHVideoStream.Status value) {
			// The old status is captured first so STATUS carries both values. Setting an equal
			// status stores and notifies nothing.
			IMHVideoStream.Status oldValue = getStatus();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				// The status is written before notifying, so getStatus already returns the new
				// status when the event is raised.
				NotifiableHelper.setValue(statusField, this, value);
				getWatchInfo().notifyEvent(new STATUS(oldValue, value));
			}
		}
	}

	/**
	 * Base for videostream watchers. The final onEvent routes each WatchEvent to one typed
	 * overload; an event of another type reaches no handler.
	 */
	public static abstract class VideoStreamWatcher extends MHSimpleWatcher<IMHVideoStream> {
		@Override
		final public void onEvent(@NonNull IMHVideoStream target, @NonNull WatchEvent event) {
			// A true result from onAnyEvent consumes the event.
			if (onAnyEvent(target, event)) {
				return;
			}
			// Only STATUS is routed here. Any QoS event delivered to this watcher reaches only
			// onAnyEvent. A new event type needs a branch here and an abstract overload below.
			if (event instanceof STATUS) {
				onEvent(target, (STATUS) event);
				return; }
		}
		/**
		 * The default false lets every event reach the typed dispatch.
		 */
		public boolean onAnyEvent(@NonNull IMHVideoStream target, @NonNull WatchEvent event) { return false; }
		public abstract void onEvent(@NonNull IMHVideoStream target, @NonNull STATUS event);
	}

	/**
	 * Composite variant of the videostream watcher; registration goes through the
	 * MHWatcherComposited overloads.
	 */
	public static abstract class VideoStreamWatcherCombined extends MHWatcherComposited<IMHVideoStream> {
	}

	// endregion

	// region events
	interface IUnifiedEvent {}

	public static class STATUS extends WatchEventField<IMHVideoStream.Status> implements IUnifiedEvent {
		@Keep public STATUS(IMHVideoStream.Status oldValue, IMHVideoStream.Status newValue) { super("status", oldValue, newValue); }
	}
	// endregion

	// region interfaces

	/**
	 * 此接口用于添加VideoStream的watcher
	 */
	public interface IMHVideoStreamWatchable extends
		MHWatch4QosStatus.IMHQosStatusWatchable,
		MHWatch4QosVideo.IMHQosStatusVideoWatchable,
		IMHWatchable {

		/**
		 * The throttle value is handed through unchanged as millis. callbackThread selects the
		 * thread mode used for delivery.
		 */
		void addVideoStreamWatcher(VideoStreamWatcher watcher, MHThreadModeEnum callbackThread, long throttle);
		void addVideoStreamWatcher(VideoStreamWatcher watcher);
		void addVideoStreamWatcher(VideoStreamWatcherCombined watcher, MHThreadModeEnum callbackThread, long throttle);
		void addVideoStreamWatcher(VideoStreamWatcherCombined watcher);
	}

	// endregion
}
