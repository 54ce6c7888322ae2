/*
 * Holds process-wide settings in static fields: a device type fixed once, a debug flag, an app id
 * and a shared Gson instance. setDeviceType must run before isTv or isApp, since both throw
 * AssertionError until a type is set.
 */
package com.telvilix.mhsdk.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class MHConstants {
    private static MHConstants.DeviceType deviceType = null;
    public static final Object PLACEHOLDER = "?";
    /**
     * Lenient parsing accepts loosely formed JSON, and characters such as < are written without
     * HTML escaping.
     */
    public static final Gson gson = (new GsonBuilder()).setLenient().disableHtmlEscaping().create();
    private static boolean debug = true;
    private static String appId = "10011801";

    public MHConstants() {
    }

    public static void setDeviceType(MHConstants.DeviceType type) {
        // Only the first call takes effect; any later call, even with the same type, throws.
        if(deviceType != null) {
            throw new AssertionError("device type is not null!");
        } else {
            deviceType = type;
        }
    }

    private static boolean isDeviceType(MHConstants.DeviceType type) {
        if(deviceType == null) {
            throw new AssertionError("device type is null!");
        } else {
            return deviceType == type;
        }
    }

    public static boolean isTv() {
        return isDeviceType(MHConstants.DeviceType.TV);
    }

    public static boolean isApp() {
        return isDeviceType(MHConstants.DeviceType.APP);
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean inDebug) {
        debug = inDebug;
    }

    public static String getScheme() {
        return isDebug()?"https://":"http://";
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String inAppId) {
        appId = inAppId;
    }

    /**
     * Internal builds name their intent keys without the package prefix; no build of this tree is
     * one.
     */
    public static boolean isInternal() {
        return false;
    }

    /** Whether hints must use the app's own toast widget on every Android version; none must. */
    public static boolean isWidgetToastForced() {
        return false;
    }

    public static enum DeviceType {
        TV,
        APP;

        private DeviceType() {
        }
    }
}
