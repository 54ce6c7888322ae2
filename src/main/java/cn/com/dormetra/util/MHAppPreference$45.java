package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item; the only step beyond the superclass constructor is one dm key migration.
 */
class MHAppPreference$45 extends MHPreference.MHBooleanItem {
    MHAppPreference$45(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("is_intercept_key_down");
    }
}
