package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item; this uppercase source key differs from the previous item's only in its digit.
 */
class MHAppPreference$47 extends MHPreference.MHBooleanItem {
    MHAppPreference$47(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("SHOW_HDMI_OUT2_DEFAULT");
    }
}
