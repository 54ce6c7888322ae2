package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item; this source key differs from the one in the first item only by a trailing "s".
 */
class MHAppPreference$3 extends MHPreference.MHBooleanItem {
    MHAppPreference$3(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("show_speakers");
    }
}
