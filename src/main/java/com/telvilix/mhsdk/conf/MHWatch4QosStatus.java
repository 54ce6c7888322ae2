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
 * Watch events and watchers of the QoS status of a stream (the loss rate).
 */
public class MHWatch4QosStatus {
	// region inner class
	/**
	 * Base of the QoS statuses: the latest loss rate, declared in the status class.
	 */
	static abstract class WatchableQosStatus extends MHWatchableObject implements IMHQosStatusWatchable {

		/**
		 * Looked up by name once per instance, including for audio and video QoS objects built on
		 * this base. Keep the string equal to the name LOSS_RATE passes.
		 */
		private final Field latestLoseRateInfoField = NotifiableHelper.getField(this, "latestLoseRateInfo");

		@Override
		public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcher watcher, MHThreadModeEnum mode, long millis) {
			// Mode and millis reach the watch info unchanged.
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


		public IMHQosStatus.LoseRateInfo getLatestLoseRateInfo() {
			// This is a plain cast, so a null field value comes back as null.
			return (IMHQosStatus.LoseRateInfo) NotifiableHelper.getValue(latestLoseRateInfoField, this);
		}

		public void setLatestLoseRateInfo(IMHQosStatus.LoseRateInfo value) {
			// Captured before the write so LOSS_RATE carries both values. ObjectUtil.isEqual
			// decides what counts as a change, so an equal LoseRateInfo stores and notifies
			// nothing.
			IMHQosStatus.LoseRateInfo oldValue = getLatestLoseRateInfo();
			if (!ObjectUtil.isEqual(oldValue, value)) {
				// The value is stored before notifying, so getLatestLoseRateInfo already returns
				// the new value when the event is raised.
				NotifiableHelper.setValue(latestLoseRateInfoField, this, value);
				getWatchInfo().notifyEvent(new LOSS_RATE(oldValue, value));
			}
		}
	}

	/**
	 * Base for qosstatus watchers. The final onEvent routes each WatchEvent to one typed
	 * overload; an event of another type reaches no handler.
	 */
	public static abstract class QosStatusWatcher extends MHSimpleWatcher<IMHQosStatus> {
		@Override
		final public void onEvent(@NonNull IMHQosStatus target, @NonNull WatchEvent event) {
			// A true result from onAnyEvent consumes the event.
			if (onAnyEvent(target, event)) {
				return;
			}
			// A new event type needs a branch here and an abstract overload below, or only
			// onAnyEvent sees it.
			if (event instanceof LOSS_RATE) {
				onEvent(target, (LOSS_RATE) event);
				return; }
		}
		/**
		 * The default false lets every event reach the typed dispatch.
		 */
		public boolean onAnyEvent(@NonNull IMHQosStatus target, @NonNull WatchEvent event) { return false; }
		public abstract void onEvent(@NonNull IMHQosStatus target, @NonNull LOSS_RATE event);
	}

	/**
	 * Composite variant of the qosstatus watcher; registration goes through the
	 * MHWatcherComposited overloads.
	 */
	public static abstract class QosStatusWatcherCombined extends MHWatcherComposited<IMHQosStatus> {
	}

	/**
	 * No-op implementation of every typed handler, so a subclass overrides only the events it
	 * cares about.
	 */
	public static class SimpleQosStatusWatcher extends QosStatusWatcher {
		public void onEvent(@NonNull IMHQosStatus target, @NonNull LOSS_RATE event) { }
	}
	// endregion

	// region events
	interface IUnifiedEvent {}

	public static class LOSS_RATE extends WatchEventField<IMHQosStatus.LoseRateInfo> implements IUnifiedEvent {
		@Keep public LOSS_RATE(IMHQosStatus.LoseRateInfo oldValue, IMHQosStatus.LoseRateInfo newValue) { super("latestLoseRateInfo", oldValue, newValue); }
	}
	// endregion

	// region interfaces

	/**
	 * 此接口用于添加QosStatus的watcher
	 */
	public interface IMHQosStatusWatchable extends
		IMHWatchable {

		/**
		 * The throttle value is handed through unchanged as millis. callbackThread selects the
		 * thread mode used for delivery.
		 */
		void addQosStatusWatcher(QosStatusWatcher watcher, MHThreadModeEnum callbackThread, long throttle);
		void addQosStatusWatcher(QosStatusWatcher watcher);
		void addQosStatusWatcher(QosStatusWatcherCombined watcher, MHThreadModeEnum callbackThread, long throttle);
		void addQosStatusWatcher(QosStatusWatcherCombined watcher);
	}

	// endregion
}
