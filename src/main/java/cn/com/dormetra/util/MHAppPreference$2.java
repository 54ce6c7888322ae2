package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item; after super it only adds one dm key migration, with no plain key source.
 */
class MHAppPreference$2 extends MHPreference.MHBooleanItem {
    MHAppPreference$2(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("show_local_mic");
    }
}
