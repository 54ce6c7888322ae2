package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

/**
 * String item that forwards its dm key maps unchanged and registers one dm key to migrate from.
 */
class MHAppPreference$25 extends MHPreference.MHStringItem {
    MHAppPreference$25(MHAppPreference ref, java.lang.String key, java.lang.String dmdef, java.lang.String title, java.lang.String description, java.lang.String category, MHDmItem.DmEnum... dmkeymaps) {
        ref.super(key, dmdef, title, description, category, dmkeymaps);
        // Runs only after the superclass constructor has stored the key, default and dm key maps.
        migrateDmKeyFrom("mic_id");
    }
}
