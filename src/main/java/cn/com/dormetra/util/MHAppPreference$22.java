package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

/**
 * Int item using dm key maps rather than bounds, with one dm key migration.
 */
class MHAppPreference$22 extends MHPreference.MHIntItem {
    MHAppPreference$22(MHAppPreference ref, java.lang.String key, int dmdef, java.lang.String title, java.lang.String description, java.lang.String category, MHDmItem.DmEnum... dmkeymaps) {
        ref.super(key, dmdef, title, description, category, dmkeymaps);
        // The mixed-case key is passed exactly as written; changing its case gives a different
        // key.
        migrateDmKeyFrom("p2p_LAYOUT_TYPE");
    }
}
