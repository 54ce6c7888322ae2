package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item; the only step beyond super is one dm key migration call.
 */
class MHAppPreference$17 extends MHPreference.MHBooleanItem {
    MHAppPreference$17(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("is_confirm_password");
    }
}
