package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item that adds a single dm key migration once super has run.
 */
class MHAppPreference$44 extends MHPreference.MHBooleanItem {
    MHAppPreference$44(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("is_show_senior_director_entry");
    }
}
