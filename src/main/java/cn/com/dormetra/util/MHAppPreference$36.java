package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

/**
 * String item passing dm key maps to super, then registering one dm key to migrate from.
 */
class MHAppPreference$36 extends MHPreference.MHStringItem {
    MHAppPreference$36(MHAppPreference ref, java.lang.String key, java.lang.String dmdef, java.lang.String title, java.lang.String description, java.lang.String category, MHDmItem.DmEnum... dmkeymaps) {
        ref.super(key, dmdef, title, description, category, dmkeymaps);
        // Called only once super has stored the key, default and dm key maps.
        migrateDmKeyFrom("voice_ai_vendor");
    }
}
