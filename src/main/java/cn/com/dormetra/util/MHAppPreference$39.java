package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item; beyond the superclass constructor it only adds one dm key migration.
 */
class MHAppPreference$39 extends MHPreference.MHBooleanItem {
    MHAppPreference$39(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("is_enable_lock_screen");
    }
}
