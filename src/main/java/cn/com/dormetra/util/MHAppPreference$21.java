package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

/**
 * Int item taking dm key maps instead of min and max bounds, plus one dm key migration.
 */
class MHAppPreference$21 extends MHPreference.MHIntItem {
    MHAppPreference$21(MHAppPreference ref, java.lang.String key, int dmdef, java.lang.String title, java.lang.String description, java.lang.String category, MHDmItem.DmEnum... dmkeymaps) {
        ref.super(key, dmdef, title, description, category, dmkeymaps);
        // Called after super has stored the dm key maps passed through from the caller.
        migrateDmKeyFrom("conf_layout_type");
    }
}
