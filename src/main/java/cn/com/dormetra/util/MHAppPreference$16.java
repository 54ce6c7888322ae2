package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item; beyond the superclass constructor it only registers one dm key to migrate from.
 */
class MHAppPreference$16 extends MHPreference.MHBooleanItem {
    MHAppPreference$16(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("open_conf_authority");
    }
}
