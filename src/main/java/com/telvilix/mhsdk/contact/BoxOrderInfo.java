package com.telvilix.mhsdk.contact;

import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The devices of the order being handled, each with its order id. The screens that pick,
 * control or call devices offer these; the contact service clears them on each login.
 */
public class BoxOrderInfo {
    /**
     * LinkedHashMap keeps devices in insertion order. Iterating the synchronized map still needs a
     * lock on it.
     */
    public static final Map<MHIContact, String> boxOrderMap = Collections.synchronizedMap(new LinkedHashMap<MHIContact, String>());

    /**
     * Replaces the devices of the current order; null leaves none.
     */
    static void setCurrent(@Nullable Map<MHIContact, String> devices) {
        // clear and putAll run under one lock, so a reader holding the lock never sees a
        // half-replaced map.
        synchronized (boxOrderMap) {
            boxOrderMap.clear();
            if (devices != null) {
                boxOrderMap.putAll(devices);
            }
        }
    }
}
