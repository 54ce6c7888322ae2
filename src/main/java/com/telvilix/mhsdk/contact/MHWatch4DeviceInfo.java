package com.telvilix.mhsdk.contact;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventFieldBoolean;
import com.telvilix.mhsdk.watch.WatchEventFieldLong;
import com.telvilix.mhsdk.watch.WatchEventFieldString;
import com.telvilix.mhsdk.watch.WatchEventSetAdded;
import com.telvilix.mhsdk.watch.WatchEventSetRemoved;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Watch support of MHDeviceInfo: its field and user-set events, its watcher and the watchable base
 * with the watched fields' accessors.
 */
public class MHWatch4DeviceInfo {

    /**
     * Marker for this file's events. notifyWatchers accepts only events that implement it.
     */
    interface IUnifiedEvent {
    }

    /**
     * Field name to event class; DbColumn4MHDeviceInfo reads it.
     */
    static final HashMap<String, Class<? extends WatchEventField>> fieldEventClasses = new HashMap<>();

    static {
        // The keys must match the names given to NotifiableHelper.getField below and the names
        // passed by the event constructors.
        fieldEventClasses.put("adminId", ADMIN_ID.class);
        fieldEventClasses.put("model", MODEL.class);
        fieldEventClasses.put("sn", SN.class);
        fieldEventClasses.put("underControl", UNDER_CONTROL.class);
    }

    public interface MHIDeviceInfoWatchable extends IMHWatchable {
    }

    /**
     * Turns device info events into typed callbacks; onDeviceInfoChanged is called first and a
     * true result ends the dispatch.
     */
    public abstract static class DeviceInfoWatcher extends MHSimpleWatcher<MHIDeviceInfo> {
        @Override
        public void onEvent(@NonNull MHIDeviceInfo deviceInfo, @NonNull WatchEvent event) {
            dispatch(deviceInfo, event);
        }

        public final void dispatch(@NonNull MHIDeviceInfo deviceInfo, @NonNull WatchEvent event) {
            // A true result skips the user-set callbacks. SimpleDeviceInfoWatcher returns false,
            // so by default they run.
            if (onDeviceInfoChanged(deviceInfo, event))
                return;
            if (event instanceof USERS_SET.Added)
                onUserAdded(deviceInfo, (USERS_SET.Added) event);
            else if (event instanceof USERS_SET.Removed)
                onUserRemoved(deviceInfo, (USERS_SET.Removed) event);
        }

        public abstract boolean onDeviceInfoChanged(@NonNull MHIDeviceInfo deviceInfo, @NonNull WatchEvent event);

        public abstract void onUserAdded(@NonNull MHIDeviceInfo deviceInfo, @NonNull USERS_SET.Added event);

        public abstract void onUserRemoved(@NonNull MHIDeviceInfo deviceInfo, @NonNull USERS_SET.Removed event);
    }

    public static class SimpleDeviceInfoWatcher extends DeviceInfoWatcher {
        @Override
        public boolean onDeviceInfoChanged(@NonNull MHIDeviceInfo deviceInfo, @NonNull WatchEvent event) {
            return false;
        }

        @Override
        public void onUserAdded(@NonNull MHIDeviceInfo deviceInfo, @NonNull USERS_SET.Added event) {
        }

        @Override
        public void onUserRemoved(@NonNull MHIDeviceInfo deviceInfo, @NonNull USERS_SET.Removed event) {
        }
    }

    static class WatchableDeviceInfo extends MHWatchableObject implements MHIDeviceInfoWatchable {

        protected <T extends WatchEvent & IUnifiedEvent> void notifyWatchers(@NonNull T event) {
            getWatchInfo().notifyEvent(event);
        }

        /**
         * The fields are looked up by name on this object. A renamed field needs the string here
         * and in fieldEventClasses changed as well.
         */
        private final Field adminIdField = NotifiableHelper.getField(this, "adminId");
        private final Field modelField = NotifiableHelper.getField(this, "model");
        private final Field snField = NotifiableHelper.getField(this, "sn");
        private final Field underControlField = NotifiableHelper.getField(this, "underControl");

        public long getAdminId() {
            // The value is unboxed, so a null stored in the field throws NullPointerException
            // here.
            return (Long) NotifiableHelper.getValue(adminIdField, this);
        }

        public void setAdminId(long adminId) {
            // Returns on an unchanged value, so no event is sent for a no-op set. The value is
            // stored before notifying, so watchers reading the getter see the new value.
            long old = getAdminId();
            if (old == adminId) return;
            NotifiableHelper.setValue(adminIdField, this, adminId);
            notifyWatchers(new ADMIN_ID(old, adminId));
        }

        public String getModel() {
            return (String) NotifiableHelper.getValue(modelField, this);
        }

        public void setModel(String model) {
            String old = getModel();
            // Compared with ObjectUtil.isEqual rather than ==, because == on strings compares
            // identity.
            if (ObjectUtil.isEqual(old, model)) return;
            NotifiableHelper.setValue(modelField, this, model);
            notifyWatchers(new MODEL(old, model));
        }

        public String getSn() {
            return (String) NotifiableHelper.getValue(snField, this);
        }

        public void setSn(String sn) {
            String old = getSn();
            if (ObjectUtil.isEqual(old, sn)) return;
            NotifiableHelper.setValue(snField, this, sn);
            notifyWatchers(new SN(old, sn));
        }

        public boolean isUnderControl() {
            // The value is unboxed, so a null stored in the field throws NullPointerException
            // here.
            return (Boolean) NotifiableHelper.getValue(underControlField, this);
        }

        public void setUnderControl(boolean underControl) {
            boolean old = isUnderControl();
            if (old == underControl) return;
            NotifiableHelper.setValue(underControlField, this, underControl);
            notifyWatchers(new UNDER_CONTROL(old, underControl));
        }
    }

    public static class ADMIN_ID extends WatchEventFieldLong implements IUnifiedEvent {
        @Keep
        public ADMIN_ID(long oldValue, long newValue) {
            // "adminId" is the same key that fieldEventClasses maps to this class.
            super("adminId", oldValue, newValue);
        }
    }

    public static class MODEL extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public MODEL(String oldValue, String newValue) {
            super("model", oldValue, newValue);
        }
    }

    public static class SN extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public SN(String oldValue, String newValue) {
            super("sn", oldValue, newValue);
        }
    }

    public static class UNDER_CONTROL extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public UNDER_CONTROL(boolean oldValue, boolean newValue) {
            super("underControl", oldValue, newValue);
        }
    }

    /**
     * The users of the device; the item is the user's contact.
     */
    public static class USERS_SET {
        public static class Added extends WatchEventSetAdded<MHContact> implements IUnifiedEvent {
            @Keep
            public Added(MHContact user) {
                // User-set events carry no cause.
                super("users", user, null);
            }
        }

        public static class Removed extends WatchEventSetRemoved<MHContact> implements IUnifiedEvent {
            @Keep
            public Removed(MHContact user) {
                super("users", user, null);
            }
        }
    }
}
