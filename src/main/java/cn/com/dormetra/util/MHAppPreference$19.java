package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item; after the superclass constructor it registers one dm key to migrate from.
 */
class MHAppPreference$19 extends MHPreference.MHBooleanItem {
    MHAppPreference$19(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("mh_all_control");
    }
}
