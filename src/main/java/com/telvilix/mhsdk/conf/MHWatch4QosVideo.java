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
 * Watch events and watchers of the QoS of a video stream (the frame size).
 */
public class MHWatch4QosVideo {
	// region inner class
	/**
	 * Base of MHQosVideo: the frame size, declared in MHQosVideo; the loss rate comes from the QoS status base.
	 */
	static abstract class WatchableQosVideo extends MHWatch4QosStatus.WatchableQosStatus implements IMHQosStatusVideoWatchable {

		/**
		 * Looked up by name once per instance. Keep the string equal to the subclass field and to
		 * the name SIZE passes.
		 */
		private final Field sizeField = NotifiableHelper.getField(this, "size");

		@Override
		public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcher watcher, MHThreadModeEnum mode, long millis) {
			// Mode and millis reach the watch info unchanged. Loss-rate watchers of this object go
			// through the same getWatchInfo().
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


		public IMHQosStatusVideo.SizeEnum getSize() {
			// This is a plain cast, so a null field value comes back as null.
			return (IMHQosStatusVideo.SizeEnum) NotifiableHelper.getValue(sizeField, this);
		}

		public void setSize(IMHQosStatusVideo.SizeEnum value) {
			// The old size is captured first so SIZE carries both values. Setting an equal size
			// stores and notifies nothing.
			IMHQosStatusVideo.SizeEnum oldValue = getSize();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				// The size is written before notifying, so getSize already returns the new size
				// when the event is raised.
				NotifiableHelper.setValue(sizeField, this, value);
				getWatchInfo().notifyEvent(new SIZE(oldValue, value));
			}
		}
	}

	/**
	 * Base for qosvideo watchers. The final onEvent routes each WatchEvent to one typed
	 * overload; an event of another type reaches no handler.
	 */
	public static abstract class QosVideoWatcher extends MHSimpleWatcher<IMHQosStatusVideo> {
		@Override
		final public void onEvent(@NonNull IMHQosStatusVideo target, @NonNull WatchEvent event) {
			// A true result from onAnyEvent consumes the event.
			if (onAnyEvent(target, event)) {
				return;
			}
			// Only SIZE is routed here. A new event type needs a branch here and an abstract
			// overload below.
			if (event instanceof SIZE) {
				onEvent(target, (SIZE) event);
				return; }
		}
		/**
		 * The default false lets every event reach the typed dispatch.
		 */
		public boolean onAnyEvent(@NonNull IMHQosStatusVideo target, @NonNull WatchEvent event) { return false; }
		public abstract void onEvent(@NonNull IMHQosStatusVideo target, @NonNull SIZE event);
	}

	/**
	 * Composite variant of the qosvideo watcher; registration goes through the
	 * MHWatcherComposited overloads.
	 */
	public static abstract class QosVideoWatcherCombined extends MHWatcherComposited<IMHQosStatusVideo> {
	}

	// endregion

	// region events
	interface IUnifiedEvent {}

	public static class SIZE extends WatchEventField<IMHQosStatusVideo.SizeEnum> implements IUnifiedEvent {
		@Keep public SIZE(IMHQosStatusVideo.SizeEnum oldValue, IMHQosStatusVideo.SizeEnum newValue) { super("size", oldValue, newValue); }
	}
	// endregion

	// region interfaces

	/**
	 * 此接口用于添加QosVideo的watcher
	 */
	public interface IMHQosStatusVideoWatchable extends
		IMHWatchable {

		/**
		 * The throttle value is handed through unchanged as millis. callbackThread selects the
		 * thread mode used for delivery.
		 */
		void addQosVideoWatcher(QosVideoWatcher watcher, MHThreadModeEnum callbackThread, long throttle);
		void addQosVideoWatcher(QosVideoWatcher watcher);
		void addQosVideoWatcher(QosVideoWatcherCombined watcher, MHThreadModeEnum callbackThread, long throttle);
		void addQosVideoWatcher(QosVideoWatcherCombined watcher);
	}

	// endregion
}
