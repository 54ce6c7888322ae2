package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item with a single dm key migration source, registered after the superclass constructor.
 */
class MHAppPreference$41 extends MHPreference.MHBooleanItem {
    MHAppPreference$41(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("is_entry_wenxiang_director_layout_interface");
    }
}
