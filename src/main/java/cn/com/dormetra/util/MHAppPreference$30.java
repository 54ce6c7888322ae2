package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

/**
 * Int item using dm key maps instead of bounds, then one dm key migration.
 */
class MHAppPreference$30 extends MHPreference.MHIntItem {
    MHAppPreference$30(MHAppPreference ref, java.lang.String key, int dmdef, java.lang.String title, java.lang.String description, java.lang.String category, MHDmItem.DmEnum... dmkeymaps) {
        ref.super(key, dmdef, title, description, category, dmkeymaps);
        // Must run after super, which stores the key and the dm key maps.
        migrateDmKeyFrom("lab_record_dir_size");
    }
}
