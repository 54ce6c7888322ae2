package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

/**
 * String item that forwards the dm key maps to the superclass and adds one dm key migration.
 */
class MHAppPreference$23 extends MHPreference.MHStringItem {
    MHAppPreference$23(MHAppPreference ref, java.lang.String key, java.lang.String dmdef, java.lang.String title, java.lang.String description, java.lang.String category, MHDmItem.DmEnum... dmkeymaps) {
        ref.super(key, dmdef, title, description, category, dmkeymaps);
        // Must come after super, which stores the key, default and dm key maps.
        migrateDmKeyFrom("device_name");
    }
}
