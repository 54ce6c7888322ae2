package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

/**
 * String item that passes the dm key maps through unchanged, then registers one dm key migration.
 */
class MHAppPreference$18 extends MHPreference.MHStringItem {
    MHAppPreference$18(MHAppPreference ref, java.lang.String key, java.lang.String dmdef, java.lang.String title, java.lang.String description, java.lang.String category, MHDmItem.DmEnum... dmkeymaps) {
        ref.super(key, dmdef, title, description, category, dmkeymaps);
        // Runs after super stores the dm key maps; an empty varargs array is passed through as is.
        migrateDmKeyFrom("confirm_password");
    }
}
