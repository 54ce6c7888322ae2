package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean preference item built with the outer instance as enclosing reference; it adds one dm key
 * migration.
 */
class MHAppPreference$1 extends MHPreference.MHBooleanItem {
    MHAppPreference$1(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        // Runs after the superclass constructor, so the item already holds its key and default
        // here.
        migrateDmKeyFrom("show_speaker");
    }
}
