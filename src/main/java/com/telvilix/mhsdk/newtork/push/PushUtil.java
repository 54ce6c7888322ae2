package com.telvilix.mhsdk.newtork.push;

/**
 * Creates the push service that MHCore holds.
 */
public class PushUtil {
    public static IMHPushService getService() {
        // Returns a new service on each call; it keeps no state of its own and reads the
        // connection manager on every call.
        return new MHPushService();
    }
}
