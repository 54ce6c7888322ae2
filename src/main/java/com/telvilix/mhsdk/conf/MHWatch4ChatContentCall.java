/*
 * Lets code watch five fields of a ChatContentCall: alertingDuration, duration, linphoneCall,
 * releaseCause and hangupInfo. Each Helper setter compares the current value with the new one and
 * returns if they are equal. Otherwise it writes the field by reflection through NotifiableHelper
 * and then hands a typed event with both values to the entity's watch info for delivery. Watchers
 * are added to that same watch info, either plainly or with a thread mode and delay.
 * ChatContentCallWatcher turns each incoming event back into a call to the matching typed onEvent
 * overload.
 */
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
import com.telvilix.mhsdk.watch.WatchEventFieldInt;
import com.telvilix.mhsdk.watch.WatchEventFieldString;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.linphone.core.LinphoneCall;

// =====WATCHED_ATTRIBUTES=====
@SuppressWarnings ({"unused", "WeakerAccess"})
public class MHWatch4ChatContentCall {
    // Implemented by watchable entities. The overloads accept either a per-field watcher or a
    // combined one, with or without a thread mode and a delay in milliseconds.
    public interface ChatContentCallWatchable extends IMHWatchable {
        public abstract void addChatContentCallWatcher(ChatContentCallWatcher watcher);
        public abstract void addChatContentCallWatcher(ChatContentCallWatcherCombined watcher);
        public abstract void addChatContentCallWatcher(ChatContentCallWatcher watcher, MHThreadModeEnum mode, long delayMillis);
        public abstract void addChatContentCallWatcher(ChatContentCallWatcherCombined watcher, MHThreadModeEnum mode, long delayMillis);
    }

    static class Helper {
        private final Field alertingDurationField = NotifiableHelper.getField(this, "alertingDuration");
        private final Field durationField = NotifiableHelper.getField(this, "duration");
        private final Field linphoneCallField = NotifiableHelper.getField(this, "linphoneCall");
        private final Field releaseCauseField = NotifiableHelper.getField(this, "releaseCause");
        private final Field hangupInfoField = NotifiableHelper.getField(this, "hangupInfo");

        /**
         * Each add method only forwards to the entity's watch info. The WithMode variants pass the
         * thread mode and delay along unchanged.
         */
        static void addWatcherWithMode(ChatContentCall entity, ChatContentCallWatcher watcher, MHThreadModeEnum mode, long delayMillis) {
            entity.getWatchInfo().addWatcherWithMode(watcher, mode, delayMillis);
        }

        static void addWatcher(ChatContentCall entity, ChatContentCallWatcher watcher) {
            entity.getWatchInfo().addWatcher(watcher);
        }

        static void addCombinedWatcherWithMode(ChatContentCall entity, ChatContentCallWatcherCombined watcher, MHThreadModeEnum mode, long delayMillis) {
            entity.getWatchInfo().addWatcherWithMode(watcher, mode, delayMillis);
        }

        static void addCombinedWatcher(ChatContentCall entity, ChatContentCallWatcherCombined watcher) {
            entity.getWatchInfo().addWatcher(watcher);
        }

        /**
         * For example, 30 then 30 returns with no event, while 30 then 45 writes 45 and sends
         * ALERTING_DURATION(30, 45).
         */
        public static void setAlertingDuration(ChatContentCall entity, int newValue) {
            final int origValue = entity.getAlertingDuration();

            if (ObjectUtil.isEqual(origValue, newValue)) return;
            // The field is looked up on the entity by name on each call, so the string must match
            // the declared field name. It is written before notifyEvent, so a watcher that reads
            // the entity back sees the new value.
            NotifiableHelper.setValue(NotifiableHelper.getField(entity, "alertingDuration"), entity, newValue);
            entity.getWatchInfo().notifyEvent(new ALERTING_DURATION(origValue, newValue));
        }
        /**
         * Same compare, write and notify order as setAlertingDuration, sending a DURATION event.
         */
        public static void setDuration(ChatContentCall entity, int newValue) {
            final int origValue = entity.getDuration();

            if (ObjectUtil.isEqual(origValue, newValue)) return;
            NotifiableHelper.setValue(NotifiableHelper.getField(entity, "duration"), entity, newValue);
            entity.getWatchInfo().notifyEvent(new DURATION(origValue, newValue));
        }
        /**
         * Same pattern for the call object. The LINPHONE_CALL event holds both the replaced and
         * the new reference.
         */
        public static void setLinphoneCall(ChatContentCall entity, LinphoneCall newValue) {
            final LinphoneCall origValue = entity.getLinphoneCall();

            if (ObjectUtil.isEqual(origValue, newValue)) return;
            NotifiableHelper.setValue(NotifiableHelper.getField(entity, "linphoneCall"), entity, newValue);
            entity.getWatchInfo().notifyEvent(new LINPHONE_CALL(origValue, newValue));
        }
        /**
         * Same pattern, sending RELEASE_CAUSE with the old and new causes.
         */
        public static void setReleaseCause(ChatContentCall entity, IMHConference.ReleaseCause newValue) {
            final IMHConference.ReleaseCause origValue = entity.getReleaseCause();

            if (ObjectUtil.isEqual(origValue, newValue)) return;
            NotifiableHelper.setValue(NotifiableHelper.getField(entity, "releaseCause"), entity, newValue);
            entity.getWatchInfo().notifyEvent(new RELEASE_CAUSE(origValue, newValue));
        }
        /**
         * Same pattern, sending HANGUP_INFO with the old and new strings.
         */
        public static void setHangupInfo(ChatContentCall entity, String newValue) {
            final String origValue = entity.getHangupInfo();

            if (ObjectUtil.isEqual(origValue, newValue)) return;
            NotifiableHelper.setValue(NotifiableHelper.getField(entity, "hangupInfo"), entity, newValue);
            entity.getWatchInfo().notifyEvent(new HANGUP_INFO(origValue, newValue));
        }
    }

    // Maps each watched field name to its event class. The keys must match the names that the
    // event constructors pass to their base classes, for example duration to DURATION.
    static HashMap<String, Class<? extends WatchEventField>> eventClasses = new HashMap<String, Class<? extends WatchEventField>>();
    static {
        eventClasses.put("duration", DURATION.class);
        eventClasses.put("hangupInfo", HANGUP_INFO.class);
        eventClasses.put("releaseCause", RELEASE_CAUSE.class);
        eventClasses.put("alertingDuration", ALERTING_DURATION.class);
        eventClasses.put("linphoneCall", LINPHONE_CALL.class);
    }

    // A marker implemented by all five event classes here. It declares no methods.
    interface IUnifiedEvent {} //空接口

    public abstract static class ChatContentCallWatcher extends MHSimpleWatcher<ChatContentCall> {
        public abstract void onEvent(@NonNull ChatContentCall entity, @NonNull ALERTING_DURATION event);
        public abstract void onEvent(@NonNull ChatContentCall entity, @NonNull DURATION event);
        public abstract void onEvent(@NonNull ChatContentCall entity, @NonNull LINPHONE_CALL event);
        public abstract void onEvent(@NonNull ChatContentCall entity, @NonNull RELEASE_CAUSE event);
        public abstract void onEvent(@NonNull ChatContentCall entity, @NonNull HANGUP_INFO event);
        /**
         * Called first for every event. Returning true stops the typed dispatch below, so an
         * override can handle all fields in one place.
         */
        public boolean onAnyEvent(@NonNull ChatContentCall entity, @NonNull WatchEvent event) { return false; }

        @Override
        public final void onEvent(@NonNull ChatContentCall entity, @NonNull WatchEvent event){
            if (onAnyEvent(entity, event)) return;
            if (event instanceof ALERTING_DURATION){
                onEvent(entity, (ALERTING_DURATION)event);
                return;
            } else if (event instanceof DURATION){
                onEvent(entity, (DURATION)event);
                return;
            } else if (event instanceof LINPHONE_CALL){
                onEvent(entity, (LINPHONE_CALL)event);
                return;
            } else if (event instanceof RELEASE_CAUSE){
                onEvent(entity, (RELEASE_CAUSE)event);
                return;
            } else if (event instanceof HANGUP_INFO){
                onEvent(entity, (HANGUP_INFO)event);
                return;
            }
        }
    }

    // Every typed handler is a no-op, so a subclass needs to override only the fields it cares
    // about.
    public static class SimpleChatContentCallWatcher extends ChatContentCallWatcher {
        @Override
        public void onEvent(@NonNull ChatContentCall entity, @NonNull ALERTING_DURATION event) {}
        @Override
        public void onEvent(@NonNull ChatContentCall entity, @NonNull DURATION event) {}
        @Override
        public void onEvent(@NonNull ChatContentCall entity, @NonNull LINPHONE_CALL event) {}
        @Override
        public void onEvent(@NonNull ChatContentCall entity, @NonNull RELEASE_CAUSE event) {}
        @Override
        public void onEvent(@NonNull ChatContentCall entity, @NonNull HANGUP_INFO event) {}
    }

    // Gets no typed dispatch in this file and receives events in whatever way MHWatcherComposited
    // defines.
    public abstract static class ChatContentCallWatcherCombined extends MHWatcherComposited<ChatContentCall> { }

    // Each event class passes its field name and the old and new values to its base class. @Keep
    // stops code shrinking from removing or renaming these constructors.
    public static class ALERTING_DURATION extends WatchEventFieldInt implements IUnifiedEvent {
        @Keep
        public ALERTING_DURATION(int origValue, int newValue) {
            super("alertingDuration", origValue, newValue);
        }
    }
    public static class DURATION extends WatchEventFieldInt implements IUnifiedEvent {
        @Keep
        public DURATION(int origValue, int newValue) {
            super("duration", origValue, newValue);
        }
    }
    // A generic field event over LinphoneCall. The two int events use WatchEventFieldInt and
    // hangupInfo uses WatchEventFieldString.
    public static class LINPHONE_CALL extends WatchEventField<LinphoneCall> implements IUnifiedEvent {
        @Keep
        public LINPHONE_CALL(LinphoneCall origValue, LinphoneCall newValue) {
            super("linphoneCall", origValue, newValue);
        }
    }
    public static class RELEASE_CAUSE extends WatchEventField<IMHConference.ReleaseCause> implements IUnifiedEvent {
        @Keep
        public RELEASE_CAUSE(IMHConference.ReleaseCause origValue, IMHConference.ReleaseCause newValue) {
            super("releaseCause", origValue, newValue);
        }
    }
    public static class HANGUP_INFO extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public HANGUP_INFO(String origValue, String newValue) {
            super("hangupInfo", origValue, newValue);
        }
    }
}
// =====WATCHED_ATTRIBUTES[END]=====
