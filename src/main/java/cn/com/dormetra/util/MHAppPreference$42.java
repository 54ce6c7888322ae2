package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item; after super it registers one dm key migration and nothing else.
 */
class MHAppPreference$42 extends MHPreference.MHBooleanItem {
    MHAppPreference$42(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("director_layout_default_state");
    }
}
