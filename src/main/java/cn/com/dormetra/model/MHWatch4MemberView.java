/*
 * Defines the member-view watch events, the watcher types and a watchable base class.
 * WatchableMemberView handles stream status: setStreamStatus writes the streamStatus field found
 * through NotifiableHelper and emits STREAM_STATUS only when the value changes, while
 * MHMemberViewModelImpl sends VOICE_LEVEL_CHANGED and anonymous events itself. MemberViewWatcher
 * checks shouldSkip, then routes an event to onStreamStatusChanged or onVoiceLevelChanged, and
 * SimpleMemberViewWatcher gives empty versions of both.
 */
package cn.com.dormetra.model;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.conf.IMHVideoStream;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;

import java.lang.reflect.Field;
import java.util.HashMap;

public class MHWatch4MemberView {

    /**
     * Maps the field name streamStatus to its event class STREAM_STATUS.
     */
    static HashMap<String, Class<? extends WatchEventField>> streamStatusEventMap = new HashMap<>();
    static {
        streamStatusEventMap.put("streamStatus", STREAM_STATUS.class);
    }

    interface IUnifiedEvent {
        // marker interface
    }

    public static class VOICE_LEVEL_CHANGED extends WatchEvent implements IUnifiedEvent {
        /**
         * Keep tells Android shrinking tools to retain this constructor.
         */
        @Keep
        public VOICE_LEVEL_CHANGED() {
            super("VOICE_LEVEL_CHANGED");
        }
    }


    public static class STREAM_STATUS extends WatchEventField<IMHVideoStream.Status> implements IUnifiedEvent {
        @Keep
        public STREAM_STATUS(IMHVideoStream.Status oldValue, IMHVideoStream.Status newValue) {
            // The field name passed here matches the key in streamStatusEventMap and the field
            // that WatchableMemberView looks up.
            super("streamStatus", oldValue, newValue);
        }
    }

    public static abstract class MemberViewWatcherCombined extends MHWatcherComposited<MHIMemberViewModel> {
    }

    public static abstract class MemberViewWatcher extends MHSimpleWatcher {

        @Override
        public void onEvent(@NonNull IMHWatchable dispatcherCarrier, @NonNull WatchEvent event) {
            // The cast assumes every dispatcher notifying this watcher is a member view model; any
            // other dispatcher throws ClassCastException.
            MHIMemberViewModel dispatcher = (MHIMemberViewModel) dispatcherCarrier;
            dispatch(dispatcher, event);
        }

        /**
         * Routes an event to its typed callback unless it is skipped.
         */
        public final void dispatch(@NonNull MHIMemberViewModel dispatcher, @NonNull WatchEvent event) {
            // Subclasses override shouldSkip to filter events; by default nothing is skipped.
            // Events of other types, anonymous ones included, reach no callback.
            if (shouldSkip(dispatcher, event)) {
                return;
            }

            if (event instanceof STREAM_STATUS) {
                onStreamStatusChanged(dispatcher, (STREAM_STATUS) event);
                return;
            }

            if (event instanceof VOICE_LEVEL_CHANGED) {
                onVoiceLevelChanged(dispatcher, (VOICE_LEVEL_CHANGED) event);
                return;
            }
        }

        public boolean shouldSkip(@NonNull MHIMemberViewModel dispatcher, @NonNull WatchEvent event) {
            return false;
        }

        public abstract void onStreamStatusChanged(@NonNull MHIMemberViewModel dispatcher, @NonNull STREAM_STATUS event);

        public abstract void onVoiceLevelChanged(@NonNull MHIMemberViewModel dispatcher, @NonNull VOICE_LEVEL_CHANGED event);
    }

    public static class SimpleMemberViewWatcher extends MHWatch4MemberView.MemberViewWatcher {
        @Override
        public void onStreamStatusChanged(@NonNull MHIMemberViewModel dispatcher, @NonNull STREAM_STATUS event) {
        }

        @Override
        public void onVoiceLevelChanged(@NonNull MHIMemberViewModel dispatcher, @NonNull VOICE_LEVEL_CHANGED event) {
        }
    }

    public interface MHIMemberViewModelWatchable extends IMHWatchable {
        void addWatcher(MemberViewWatcherCombined watcher);
    }

    static class WatchableMemberView extends MHWatchableObject implements MHIMemberViewModelWatchable {
        private final Field streamStatusField;

        public WatchableMemberView() {
            // Looks up this object's streamStatus field once; the getter and setter both go
            // through it.
            this.streamStatusField = NotifiableHelper.getField(this, "streamStatus");
        }

        @Override
        public void addWatcher(MemberViewWatcherCombined watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        public IMHVideoStream.Status getStreamStatus() {
            return (IMHVideoStream.Status) NotifiableHelper.getValue(streamStatusField, this);
        }

        public void setStreamStatus(IMHVideoStream.Status newValue) {
            IMHVideoStream.Status oldValue = getStreamStatus();
            // Equal values do nothing, so repeated identical status reports emit no event; on a
            // change the new value is stored before STREAM_STATUS(old, new) goes out.
            if (!ObjectUtil.isEqual(oldValue, newValue)) {
                NotifiableHelper.setValue(streamStatusField, this, newValue);
                getWatchInfo().notifyEvent(new STREAM_STATUS(oldValue, newValue));
            }
        }

    }
}
