package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Int item bounded by min and max given to the superclass, plus one dm key migration.
 */
class MHAppPreference$14 extends MHPreference.MHIntItem {
    MHAppPreference$14(MHAppPreference ref, java.lang.String key, int dmdef, java.lang.String title, java.lang.String description, java.lang.String category, int min, int max) {
        ref.super(key, dmdef, title, description, category, min, max);
        // Registered after the bounds are set by super, so the item is fully built.
        migrateDmKeyFrom("log_size_configure");
    }
}
