/*
 * Declares the watch types for IPCCameraDbInfo objects: a watchable interface with its
 * MHWatchableObject-based implementation, a base watcher, a simple concrete watcher and a
 * composited watcher. Events arrive through onEvent, which hands the subject to dispatchEvent,
 * where filterEvent is asked first so that a subclass can drop events in one place.
 */
package com.telvilix.mhsdk.video;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;

import java.util.HashMap;

public class MHWatch4IPCCameraDbInfo {

    /**
     * Maps a field key string to the WatchEventField subclass used for that field; it is static
     * and shared package-wide.
     */
    static HashMap<String, Class<? extends WatchEventField>> watchFieldTypes = new HashMap<>();



    public interface IPCCameraDbInfoWatchable extends IMHWatchable {
    }

    static class WatchableIPCCameraDbInfo extends MHWatchableObject implements IPCCameraDbInfoWatchable {
        // no implements currently
    }

    interface IUnifiedEvent{
    }

    public abstract static class IPCCameraDbInfoWatcher extends MHSimpleWatcher {

        @Override
        public void onEvent(@NonNull IMHWatchable watchSubject, @NonNull WatchEvent evt) {
            // The cast throws ClassCastException if this watcher is attached to a subject that is
            // not an IPCCameraDbInfo.
            IPCCameraDbInfo ipcCameraDbInfo = (IPCCameraDbInfo)watchSubject;
            dispatchEvent(ipcCameraDbInfo, evt);
        }

        public final void dispatchEvent(@NonNull IPCCameraDbInfo ipcCameraDbInfo, @NonNull WatchEvent evt) {
            // A true result returns before anything else runs; the default filterEvent returns
            // false and lets every event through.
            if (filterEvent(ipcCameraDbInfo, evt)){ // 可供一次性，统一筛选，
                return;
            }

        }

        public boolean filterEvent(@NonNull IPCCameraDbInfo ipcCameraDbInfo, @NonNull WatchEvent evt) {
            return false;
        }

    }


    static public class SimpleIPCCameraDbInfoWatcher extends IPCCameraDbInfoWatcher {
        // no implements currently
    }


    abstract static public class IPCCameraDbInfoWatcherCombined extends MHWatcherComposited<IPCCameraDbInfo>{

    }

}
