package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

class MHAppPreference$51 extends MHPreference.MHStringItem {
    final MHAppPreference outer;
    MHAppPreference$51(MHAppPreference outer, String key, String defaultValue, String title, String summary, String tip, MHDmItem.DmEnum... dmEnums) {
        outer.super(key, defaultValue, title, summary, tip, dmEnums);
        this.outer = outer;
        // Registers the old upper-case key name so values saved under it are still found.
        migrateKeyFrom("HDMI_OUT2_OUTPUT_SCREEN_IN_CONF");
        // The lowercase legacy name is registered after the upper-case one.
        migrateDmKeyFrom("hdmi_out2_output_screen_in_conf");
    }
}
