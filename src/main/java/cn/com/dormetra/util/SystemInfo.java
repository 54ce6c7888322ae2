package cn.com.dormetra.util;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

/**
 * What the device and its system settings allow the conference screens to do.
 */
public class SystemInfo {

    /**
     * Whether the user turned on auto-rotate in the system settings.
     */
    public static boolean isScreenAutoRotate(Context context) {
        // If the setting can't be found it reads as 0, meaning no auto-rotate.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * Whether the screen is large (a tablet or a class board) rather than a phone's.
     */
    public static boolean isTablet(Context context) {
        // Masks the size bits. LARGE and XLARGE both count, because the size values rise with the
        // screen size.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
