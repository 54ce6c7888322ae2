package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item that adds a single dm key migration after the superclass constructor.
 */
class MHAppPreference$31 extends MHPreference.MHBooleanItem {
    MHAppPreference$31(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("is_lab_type");
    }
}
