package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

/**
 * Long item, the only one here with a long default, forwarding dm key maps and adding a migration.
 */
class MHAppPreference$33 extends MHPreference.MHLongItem {
    MHAppPreference$33(MHAppPreference ref, java.lang.String key, long dmdef, java.lang.String title, java.lang.String description, java.lang.String category, MHDmItem.DmEnum... dmkeymaps) {
        ref.super(key, dmdef, title, description, category, dmkeymaps);
        // Runs after super has stored the long default and the dm key maps.
        migrateDmKeyFrom("all_auto_timeinterval");
    }
}
