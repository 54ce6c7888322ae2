package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

/**
 * Int item using dm key maps rather than bounds, adding one dm key migration source.
 */
class MHAppPreference$38 extends MHPreference.MHIntItem {
    MHAppPreference$38(MHAppPreference ref, java.lang.String key, int dmdef, java.lang.String title, java.lang.String description, java.lang.String category, MHDmItem.DmEnum... dmkeymaps) {
        ref.super(key, dmdef, title, description, category, dmkeymaps);
        // Must come after super, which sets the key, default and dm key maps.
        migrateDmKeyFrom("touch_lock_screen_timeout");
    }
}
