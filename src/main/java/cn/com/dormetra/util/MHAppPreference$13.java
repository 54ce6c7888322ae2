package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item whose only extra step is registering one dm key to migrate from.
 */
class MHAppPreference$13 extends MHPreference.MHBooleanItem {
    MHAppPreference$13(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        // Must follow the super call, which Java requires first in any constructor.
        migrateDmKeyFrom("alarm_upload");
    }
}
