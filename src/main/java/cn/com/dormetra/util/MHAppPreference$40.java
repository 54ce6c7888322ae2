package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item; its only extra step is registering one dm key to migrate from.
 */
class MHAppPreference$40 extends MHPreference.MHBooleanItem {
    MHAppPreference$40(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("is_conferenceactivity_interface");
    }
}
