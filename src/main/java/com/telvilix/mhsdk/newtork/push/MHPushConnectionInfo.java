/*
 * Holds a push connection's status and the uptime at which its current connect began. Every
 * setStatus logs the value, notifies watchers and posts the Status on the core event bus, even
 * when the value is unchanged.
 */
package com.telvilix.mhsdk.newtork.push;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.WatchEvent;

public class MHPushConnectionInfo extends MHWatchableObject {

    public enum Status {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    private Status status = Status.DISCONNECTED;
    private long connectStartTime = 0;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        MxLog.verbose(status);
        this.status = status;
        // Watchers get an anonymous event carrying no status; they read getStatus themselves.
        getWatchInfo().notifyEvent(WatchEvent.ANONYMOUS);
        MHCore.getInstance().getEventBus().post(status);
    }

    long getConnectStartTime() {
        return connectStartTime;
    }

    void setConnectStartTime(long connectStartTime) {
        this.connectStartTime = connectStartTime;
    }
}
