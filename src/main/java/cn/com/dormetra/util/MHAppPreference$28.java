package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

/**
 * String item with dm key maps forwarded to super, plus one dm key migration source.
 */
class MHAppPreference$28 extends MHPreference.MHStringItem {
    MHAppPreference$28(MHAppPreference ref, java.lang.String key, java.lang.String dmdef, java.lang.String title, java.lang.String description, java.lang.String category, MHDmItem.DmEnum... dmkeymaps) {
        ref.super(key, dmdef, title, description, category, dmkeymaps);
        // The source key is migrated into a string item, whatever type it was stored as.
        migrateDmKeyFrom("auto_poll_interval_time");
    }
}
