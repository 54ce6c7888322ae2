package com.telvilix.mhsdk.conf;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;

import java.lang.reflect.Field;

/**
 * Watch events and watchers of this client as a conference member (MHMyself). MHMyself extends
 * MHConfMember, so the watcher registration and the change of its own fields go through Helper.
 */
public class MHWatch4Myself {
	// region inner class
	/**
	 * Change helpers for the watched fields of MHMyself. Each setter writes the field by reflection
	 * and notifies watchers only when the value really changes.
	 */
	static class Helper {
		/**
		 * Static helpers instead of inherited methods, because MHMyself's base is MHConfMember.
		 */
		static void addMyselfWatcher(MHMyself entity, MyselfWatcher watcher, MHThreadModeEnum mode, long millis) {
			entity.getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		static void addMyselfWatcher(MHMyself entity, MyselfWatcher watcher) {
			entity.getWatchInfo().addWatcher(watcher);
		}

		static void addMyselfWatcher(MHMyself entity, MyselfWatcherCombined watcher, MHThreadModeEnum mode, long millis) {
			entity.getWatchInfo().addWatcherWithMode(watcher, mode, millis);
		}

		static void addMyselfWatcher(MHMyself entity, MyselfWatcherCombined watcher) {
			entity.getWatchInfo().addWatcher(watcher);
		}

		static void setEncoderCapability(MHMyself entity, IMHQosStatusVideo.SizeEnum newValue) {
			// The old value is read through the getter before the write, so the event carries both
			// values.
			final IMHQosStatusVideo.SizeEnum origValue = entity.getEncoderCapability();
			// An equal value posts nothing; the field is written before the event goes out.
			if (ObjectUtil.isEqual(origValue, newValue)) return;
			// The field is looked up by name on every call. Renaming encoderCapability in MHMyself
			// breaks this at run time, not at compile time.
			NotifiableHelper.setValue(NotifiableHelper.getField(entity, "encoderCapability"), entity, newValue);
			// Posted after the write, so a watcher reading the entity sees the new value.
			entity.getWatchInfo().notifyEvent(new ENCODER_CAPABILITY(origValue, newValue));
		}
	}

	/**
	 * Base for myself watchers. The final onEvent routes each WatchEvent to one typed
	 * overload; an event of another type reaches no handler.
	 */
	public static abstract class MyselfWatcher extends MHSimpleWatcher<IMHMyself> {
		@Override
		final public void onEvent(@NonNull IMHMyself target, @NonNull WatchEvent event) {
			// A true result from onAnyEvent consumes the event.
			if (onAnyEvent(target, event)) {
				return;
			}
			// The only typed event of this watcher; any other event type is dropped.
			if (event instanceof ENCODER_CAPABILITY) {
				onEvent(target, (ENCODER_CAPABILITY) event);
				return; }
		}
		public boolean onAnyEvent(@NonNull IMHMyself target, @NonNull WatchEvent event) { return false; }
		/**
		 * Abstract, so a direct subclass must handle it; SimpleMyselfWatcher supplies a no-op.
		 */
		public abstract void onEvent(@NonNull IMHMyself target, @NonNull ENCODER_CAPABILITY event);
	}

	/**
	 * Composite variant of the myself watcher; registration goes through the
	 * MHWatcherComposited overloads.
	 */
	public static abstract class MyselfWatcherCombined extends MHWatcherComposited<IMHMyself> {
	}

	/**
	 * No-op implementation of every typed handler, so a subclass overrides only the events it
	 * cares about.
	 */
	public static class SimpleMyselfWatcher extends MyselfWatcher {
		public void onEvent(@NonNull IMHMyself target, @NonNull ENCODER_CAPABILITY event) { }
	}
	// endregion

	// region events
	interface IUnifiedEvent {}

	public static class ENCODER_CAPABILITY extends WatchEventField<IMHQosStatusVideo.SizeEnum> implements IUnifiedEvent {
		@Keep public ENCODER_CAPABILITY(IMHQosStatusVideo.SizeEnum oldValue, IMHQosStatusVideo.SizeEnum newValue) { super("encoderCapability", oldValue, newValue); }
	}
	// endregion

	// region interfaces

	/**
	 * 此接口用于添加Myself的watcher
	 */
	public interface IMHMyselfWatchable extends
		IMHWatchable {

		/**
		 * The throttle value is handed through unchanged as millis. callbackThread selects the
		 * thread mode used for delivery.
		 */
		void addMyselfWatcher(MyselfWatcher watcher, MHThreadModeEnum callbackThread, long throttle);
		void addMyselfWatcher(MyselfWatcher watcher);
		void addMyselfWatcher(MyselfWatcherCombined watcher, MHThreadModeEnum callbackThread, long throttle);
		void addMyselfWatcher(MyselfWatcherCombined watcher);
	}

	// endregion
}
