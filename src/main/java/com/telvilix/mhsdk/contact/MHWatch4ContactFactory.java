package com.telvilix.mhsdk.contact;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventCollection;
import com.telvilix.mhsdk.watch.WatchEventSetAdded;
import com.telvilix.mhsdk.watch.WatchEventSetCleared;
import com.telvilix.mhsdk.watch.WatchEventSetRemoved;

/**
 * Watch support of MHContactFactory: the events of its cache of contacts. Every cached contact
 * passes its events (and those of its device info) on to the factory, so watchers added here see
 * the changes of all contacts.
 */
class MHWatch4ContactFactory {

    /**
     * Marker for this file's events. notifyWatchers accepts only events that implement it, so only
     * the CachedContacts events can be sent through it.
     */
    interface IUnifiedEvent {
    }

    abstract static class ContactFactoryWatcher extends MHSimpleWatcher<MHContactFactory> {
        @Override
        public void onEvent(@NonNull MHContactFactory factory, @NonNull WatchEvent event) {
            dispatch(factory, event);
        }

        /**
         * Any other event, such as a contact or device info event passed on from a cached contact,
         * gets no callback here.
         */
        public final void dispatch(@NonNull MHContactFactory factory, @NonNull WatchEvent event) {
            if (event instanceof CachedContacts.Added)
                onContactsAdded(factory, (CachedContacts.Added) event);
            else if (event instanceof CachedContacts.Removed)
                onContactsRemoved(factory, (CachedContacts.Removed) event);
            else if (event instanceof CachedContacts.Cleared)
                onContactsCleared(factory, (CachedContacts.Cleared) event);
        }

        public abstract void onContactsAdded(@NonNull MHContactFactory factory, CachedContacts.Added added);

        public abstract void onContactsRemoved(@NonNull MHContactFactory factory, @NonNull CachedContacts.Removed removed);

        public abstract void onContactsCleared(@NonNull MHContactFactory factory, @NonNull CachedContacts.Cleared cleared);
    }

    /**
     * Every callback is empty, so a subclass overrides only the ones it needs.
     */
    static class SimpleContactFactoryWatcher extends ContactFactoryWatcher {
        @Override
        public void onContactsAdded(@NonNull MHContactFactory factory, CachedContacts.Added added) {
        }

        @Override
        public void onContactsRemoved(@NonNull MHContactFactory factory, @NonNull CachedContacts.Removed removed) {
        }

        @Override
        public void onContactsCleared(@NonNull MHContactFactory factory, @NonNull CachedContacts.Cleared cleared) {
        }
    }

    static class WatchableContactFactory extends MHWatchableObject {

        /**
         * The intersection bound rejects, at compile time, any event that is not declared with
         * this file's IUnifiedEvent.
         */
        protected <T extends WatchEvent & IUnifiedEvent> void notifyWatchers(@NonNull T event) {
            getWatchInfo().notifyEvent(event);
        }

        /**
         * All three add methods register in the same watch info. The watcher's own dispatch picks
         * out the events it handles and drops the rest.
         */
        void addContactFactoryWatcher(ContactFactoryWatcher watcher, MHThreadModeEnum mode, long marginMillis) {
            getWatchInfo().addWatcherWithMode(watcher, mode, marginMillis);
        }

        /**
         * Watches every cached contact.
         */
        void addContactWatcher(MHWatch4Contact.ContactWatcher watcher, MHThreadModeEnum mode, long marginMillis) {
            getWatchInfo().addWatcherWithMode(watcher, mode, marginMillis);
        }

        /**
         * Registers without a thread mode or margin, unlike addContactWatcher.
         */
        void addWatcher(MHWatch4Contact.ContactWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        /**
         * Watches the device info of every cached contact.
         */
        void addDeviceInfoWatcher(MHWatch4DeviceInfo.DeviceInfoWatcher watcher, MHThreadModeEnum mode, long marginMillis) {
            getWatchInfo().addWatcherWithMode(watcher, mode, marginMillis);
        }
    }

    /**
     * The three events share the set name "allCachedContacts"; a new event for this cache must use
     * the same name.
     */
    static class CachedContacts {
        static class Added extends WatchEventSetAdded<MHContact> implements IUnifiedEvent {
            @Keep
            Added(MHContact contact, WatchEventCollection.Cause cause) {
                super("allCachedContacts", contact, cause);
            }
        }

        static class Removed extends WatchEventSetRemoved<MHContact> implements IUnifiedEvent {
            @Keep
            Removed(MHContact contact) {
                // A removal carries no cause, unlike Added.
                super("allCachedContacts", contact, null);
            }
        }

        static class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
            @Keep
            Cleared() {
                super("allCachedContacts", null);
            }
        }
    }
}
