package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item that registers a single dm key migration once the superclass constructor returns.
 */
class MHAppPreference$20 extends MHPreference.MHBooleanItem {
    MHAppPreference$20(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("mh_auto_open_live");
    }
}
