package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

/**
 * String item that forwards the dm key maps to super and registers one dm key migration.
 */
class MHAppPreference$32 extends MHPreference.MHStringItem {
    MHAppPreference$32(MHAppPreference ref, java.lang.String key, java.lang.String dmdef, java.lang.String title, java.lang.String description, java.lang.String category, MHDmItem.DmEnum... dmkeymaps) {
        ref.super(key, dmdef, title, description, category, dmkeymaps);
        // Registered after super, so the item's own key and default are already set.
        migrateDmKeyFrom("lab_nfs_ip");
    }
}
