package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

/**
 * String item forwarding dm key maps to super, then registering one dm key migration.
 */
class MHAppPreference$43 extends MHPreference.MHStringItem {
    MHAppPreference$43(MHAppPreference ref, java.lang.String key, java.lang.String dmdef, java.lang.String title, java.lang.String description, java.lang.String category, MHDmItem.DmEnum... dmkeymaps) {
        ref.super(key, dmdef, title, description, category, dmkeymaps);
        // Runs after super has stored the string default and the dm key maps.
        migrateDmKeyFrom("live_qr_url");
    }
}
