/*
 * Gives a conference service object change notification. WatchableConfService keeps four HA values
 * in fields reached by reflection through NotifiableHelper. Each setter compares the old and new
 * value, writes the field and hands a typed event to getWatchInfo().notifyEvent. Watchers for this
 * object and for the conference, participant, stream, QoS and myself event families all register
 * through the same getWatchInfo(), by addWatcher or, with a thread mode and timeout, by
 * addWatcherWithMode. ConfServiceWatcher turns each incoming WatchEvent back into one of the four
 * typed callbacks, and eventTypes maps each field name to its event class using the same names.
 */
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
import com.telvilix.mhsdk.watch.WatchEventFieldBoolean;
import com.telvilix.mhsdk.watch.WatchEventFieldLong;
import com.telvilix.mhsdk.watch.WatchEventFieldString;

import java.lang.reflect.Field;
import java.util.HashMap;

public class MHWatch4ConfService {
    /**
     * One interface for every watcher family this object accepts; each family takes either a
     * per-event watcher or a combined one, with or without a thread mode and timeout.
     */
    public interface IMHConferenceServiceWatchable extends
            MHWatch4AudioStream.IMHAudioStreamWatchable,
            MHWatch4Conf.IMHConferenceWatchable,
            MHWatch4Myself.IMHMyselfWatchable,
            MHWatch4Participant.IMHParticipantWatchable,
            MHWatch4QosAudio.IMHQosStatusAudioWatchable,
            MHWatch4QosStatus.IMHQosStatusWatchable,
            MHWatch4QosVideo.IMHQosStatusVideoWatchable,
            MHWatch4VideoStream.IMHVideoStreamWatchable,
            IMHWatchable {

        /* conf service */

        void addConfServiceWatcher(ConfServiceWatcher watcher);

        void addConfServiceWatcher(ConfServiceWatcher watcher, MHThreadModeEnum mode, long timeout);

        void addConfServiceWatcher(ConfServiceWatcherCombined watcher);

        void addConfServiceWatcher(ConfServiceWatcherCombined watcher, MHThreadModeEnum mode, long timeout);
    }

    /**
     * Marker with no members, implemented only by the four HA event classes below.
     */
    interface IUnifiedEvent {
    }

    /**
     * Base for watchers that want one callback per HA event; the generic onEvent is final, so
     * subclasses cannot replace the dispatch below.
     */
    public static abstract class ConfServiceWatcher extends MHSimpleWatcher<IMHConferenceService> {

        @Override
        public final void onEvent(@NonNull IMHConferenceService content, @NonNull WatchEvent event) {
            if (onAnyEvent(content, event)) {
                return;
            }

            if (event instanceof HA_STATUS) {
                onEvent(content, (HA_STATUS) event);
            } else if (event instanceof HA_MASTER) {
                onEvent(content, (HA_MASTER) event);
            } else if (event instanceof HA_SLAVE) {
                onEvent(content, (HA_SLAVE) event);
            } else if (event instanceof HA_ACTIVE) {
                onEvent(content, (HA_ACTIVE) event);
            }
        }

        /**
         * Hook for handling events generically; the default false lets every event through to the
         * typed callbacks.
         */
        public boolean onAnyEvent(@NonNull IMHConferenceService content, @NonNull WatchEvent event) {
            return false;
        }


        public abstract void onEvent(@NonNull IMHConferenceService content, @NonNull HA_ACTIVE event);

        public abstract void onEvent(@NonNull IMHConferenceService content, @NonNull HA_MASTER event);

        public abstract void onEvent(@NonNull IMHConferenceService content, @NonNull HA_SLAVE event);

        public abstract void onEvent(@NonNull IMHConferenceService content, @NonNull HA_STATUS event);

    }

    /**
     * Gives every typed callback an empty body, so a subclass overrides only the events it needs.
     */
    public static class SimpleConfServiceWatcher extends ConfServiceWatcher {
        @Override
        public void onEvent(@NonNull IMHConferenceService content, @NonNull HA_ACTIVE event) {
        }

        @Override
        public void onEvent(@NonNull IMHConferenceService content, @NonNull HA_MASTER event) {
        }

        @Override
        public void onEvent(@NonNull IMHConferenceService content, @NonNull HA_SLAVE event) {
        }

        @Override
        public void onEvent(@NonNull IMHConferenceService content, @NonNull HA_STATUS event) {
        }
    }

    /**
     * Adds nothing to MHWatcherComposited; it gives the combined addConfServiceWatcher overloads
     * their own parameter type.
     */
    public static abstract class ConfServiceWatcherCombined extends MHWatcherComposited<IMHConferenceService> {
    }

    /**
     * String-valued event. The name given to super is the same key used in eventTypes and in the
     * haStatusField lookup, so all three must change together.
     */
    public static class HA_STATUS extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public HA_STATUS(String oldValue, String newValue) {
            super("haStatus", oldValue, newValue);
        }
    }

    public static class HA_ACTIVE extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public HA_ACTIVE(boolean oldValue, boolean newValue) {
            super("haActive", oldValue, newValue);
        }
    }

    /**
     * HA_SLAVE and HA_MASTER both carry long values and are told apart only by their class, which
     * is what the dispatch in ConfServiceWatcher checks.
     */
    public static class HA_SLAVE extends WatchEventFieldLong implements IUnifiedEvent {
        @Keep
        public HA_SLAVE(long oldValue, long newValue) {
            super("haSlave", oldValue, newValue);
        }
    }

    public static class HA_MASTER extends WatchEventFieldLong implements IUnifiedEvent {
        @Keep
        public HA_MASTER(long oldValue, long newValue) {
            super("haMaster", oldValue, newValue);
        }
    }


    /**
     * Maps each field name to the event class for that HA value. It is a plain static HashMap,
     * filled once in the static initializer when the class loads.
     */
    static HashMap<String, Class<? extends WatchEventField>> eventTypes = new HashMap<>();

    static {
        eventTypes.put("haSlave", HA_SLAVE.class);
        eventTypes.put("haMaster", HA_MASTER.class);
        eventTypes.put("haActive", HA_ACTIVE.class);
        eventTypes.put("haStatus", HA_STATUS.class);
    }
    /**
     * Concrete watchable. Every add method forwards its arguments unchanged to getWatchInfo(), so
     * all watcher kinds share the one watch info that the HA setters notify through.
     */
    static class WatchableConfService extends MHWatchableObject implements IMHConferenceServiceWatchable {

        /* conf Service */

        @Override
        public void addConfServiceWatcher(ConfServiceWatcher watcher, MHThreadModeEnum mode, long timeout) {
            // mode and timeout pass through untouched, while the one-argument overloads call
            // addWatcher with no mode or timeout.
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addConfServiceWatcher(ConfServiceWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addConfServiceWatcher(ConfServiceWatcherCombined watcher, MHThreadModeEnum mode, long timeout) {
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addConfServiceWatcher(ConfServiceWatcherCombined watcher) {
            getWatchInfo().addWatcher(watcher);
        }

    /* conf */

        @Override
        public void addConfWatcher(MHWatch4Conf.ConfWatcher watcher, MHThreadModeEnum mode, long timeout) {
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addConfWatcher(MHWatch4Conf.ConfWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addConfWatcher(MHWatch4Conf.ConfWatcherCombined watcher, MHThreadModeEnum mode, long timeout) {
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addConfWatcher(MHWatch4Conf.ConfWatcherCombined watcher) {
            getWatchInfo().addWatcher(watcher);
        }


    /* participant */

        @Override
        public void addParticipantWatcher(MHWatch4Participant.ParticipantWatcher watcher, MHThreadModeEnum mode, long timeout) {
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addParticipantWatcher(MHWatch4Participant.ParticipantWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addParticipantWatcher(MHWatch4Participant.ParticipantWatcherCombined watcher, MHThreadModeEnum mode, long timeout) {
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addParticipantWatcher(MHWatch4Participant.ParticipantWatcherCombined watcher) {
            getWatchInfo().addWatcher(watcher);
        }

    /* videoStream */

        @Override
        public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcher watcher, MHThreadModeEnum mode, long timeout) {
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcherCombined watcher, MHThreadModeEnum mode, long timeout) {
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcherCombined watcher) {
            getWatchInfo().addWatcher(watcher);
        }


    /* QosStatus */

        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcher watcher, MHThreadModeEnum mode, long timeout) {
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcherCombined watcher, MHThreadModeEnum mode, long timeout) {
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcherCombined watcher) {
            getWatchInfo().addWatcher(watcher);
        }

    /* QosVideo */

        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcher watcher, MHThreadModeEnum mode, long timeout) {
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcherCombined watcher, MHThreadModeEnum mode, long timeout) {
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcherCombined watcher) {
            getWatchInfo().addWatcher(watcher);
        }


        /* audioStream */

        @Override
        public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcher watcher, MHThreadModeEnum mode, long timeout) {
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcherCombined watcher, MHThreadModeEnum mode, long timeout) {
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcherCombined watcher) {
            getWatchInfo().addWatcher(watcher);
        }


        /* QosAudio */

        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcher watcher, MHThreadModeEnum mode, long timeout) {
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcherCombined watcher, MHThreadModeEnum mode, long timeout) {
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcherCombined watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        /* Myself */

        @Override
        public void addMyselfWatcher(MHWatch4Myself.MyselfWatcher watcher, MHThreadModeEnum mode, long timeout) {
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addMyselfWatcher(MHWatch4Myself.MyselfWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addMyselfWatcher(MHWatch4Myself.MyselfWatcherCombined watcher, MHThreadModeEnum mode, long timeout) {
            getWatchInfo().addWatcherWithMode(watcher, mode, timeout);
        }

        @Override
        public void addMyselfWatcher(MHWatch4Myself.MyselfWatcherCombined watcher) {
            getWatchInfo().addWatcher(watcher);
        }


        /**
         * Resolved by name once per instance, while the object is constructed. The getter and
         * setter read and write only through this Field, so the string must match the name
         * NotifiableHelper looks up.
         */
        private final  Field haStatusField = NotifiableHelper.getField(this, "haStatus");
        public String getHaStatus() {
            // Returns whatever object the field holds, cast to String, and null passes straight
            // through.
            return (String) NotifiableHelper.getValue(haStatusField, this);
        }
        /**
         * The field is written before notifyEvent, so by the time watchers are told, the object
         * already holds newValue while the event still carries oldValue.
         */
        public void setHaStatus(String newValue) {
            String oldValue = getHaStatus();
            // Equal values, including two nulls if ObjectUtil.isEqual treats them as equal, leave the
            // field alone and fire no event.
            if (!ObjectUtil.isEqual(oldValue, newValue)) {
                NotifiableHelper.setValue(haStatusField, this, newValue);
                getWatchInfo().notifyEvent(new HA_STATUS(oldValue, newValue));
            }
        }


        private final  Field haMasterField = NotifiableHelper.getField(this, "haMaster");
        public long getHaMaster() {
            // The cast unboxes to long, so a null stored value throws NullPointerException here,
            // and setHaMaster, which reads first, fails the same way.
            return (Long) NotifiableHelper.getValue(haMasterField, this);
        }
        /**
         * Example: with haMaster at 3, setHaMaster(5) stores 5 and fires HA_MASTER(3, 5); a second
         * setHaMaster(5) finds the values equal and fires nothing.
         */
        public void setHaMaster(long newValue) {
            long oldValue = getHaMaster();
            if (!ObjectUtil.isEqual(oldValue, newValue)) {
                NotifiableHelper.setValue(haMasterField, this, Long.valueOf(newValue));
                getWatchInfo().notifyEvent(new HA_MASTER(oldValue, newValue));
            }
        }


        private final  Field haSlaveField = NotifiableHelper.getField(this, "haSlave");
        public long getHaSlave() {
            return (Long) NotifiableHelper.getValue(haSlaveField, this);
        }
        /**
         * Same read, compare, write and notify steps as setHaMaster, firing HA_SLAVE; both longs
         * are boxed for ObjectUtil.isEqual.
         */
        public void setHaSlave(long newValue) {
            long oldValue = getHaSlave();
            if (!ObjectUtil.isEqual(oldValue, newValue)) {
                NotifiableHelper.setValue(haSlaveField, this, Long.valueOf(newValue));
                getWatchInfo().notifyEvent(new HA_SLAVE(oldValue, newValue));
            }
        }


        private final  Field haActiveField = NotifiableHelper.getField(this, "haActive");
        public boolean getHaActive() {
            // Unboxes to boolean, so a null stored value throws NullPointerException, as the long
            // getters do.
            return (Boolean) NotifiableHelper.getValue(haActiveField, this);
        }
        /**
         * With haActive false, setHaActive(true) stores true and fires HA_ACTIVE(false, true);
         * setting the current value again fires nothing.
         */
        public void setHaActive(boolean newValue) {
            boolean oldValue = getHaActive();
            if (!ObjectUtil.isEqual(oldValue, newValue)) {
                NotifiableHelper.setValue(haActiveField, this, Boolean.valueOf(newValue));
                getWatchInfo().notifyEvent(new HA_ACTIVE(oldValue, newValue));
            }
        }

    }
}
