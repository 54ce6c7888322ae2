package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item that registers a single dm key migration after super returns.
 */
class MHAppPreference$4 extends MHPreference.MHBooleanItem {
    MHAppPreference$4(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("show_btn_map");
    }
}
