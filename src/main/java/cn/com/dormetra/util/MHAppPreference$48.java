package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

/**
 * String item with dm key maps and two migration sources, the same name in different case.
 */
class MHAppPreference$48 extends MHPreference.MHStringItem {
    MHAppPreference$48(MHAppPreference ref, java.lang.String key, java.lang.String dmdef, java.lang.String title, java.lang.String description, java.lang.String category, MHDmItem.DmEnum... dmkeymaps) {
        ref.super(key, dmdef, title, description, category, dmkeymaps);
        // The uppercase plain key is registered before the lowercase dm key; the two strings are
        // distinct keys.
        migrateKeyFrom("HDMI_OUT1_OUTPUT_SCREEN_IN_CONF");
        migrateDmKeyFrom("hdmi_out1_output_screen_in_conf");
    }
}
