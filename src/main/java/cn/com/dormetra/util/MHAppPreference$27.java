package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item; the digit inside the source key is part of the key string itself.
 */
class MHAppPreference$27 extends MHPreference.MHBooleanItem {
    MHAppPreference$27(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("is_max_camera_update_time_5");
    }
}
