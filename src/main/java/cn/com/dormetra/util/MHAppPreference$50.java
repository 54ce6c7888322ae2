package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

class MHAppPreference$50 extends MHPreference.MHStringItem {
    final MHAppPreference outer;
    MHAppPreference$50(MHAppPreference outer, String key, String defaultValue, String title, String summary, String tip, MHDmItem.DmEnum... dmEnums) {
        outer.super(key, defaultValue, title, summary, tip, dmEnums);
        this.outer = outer;
        // Both an older plain key and an older lowercase key are registered for migration.
        migrateKeyFrom("BOARD2_HDMI_OUT1_OUTPUT_SCREEN_IN_CONF");
        // Runs after the plain-key migration, so both legacy names are known to the item.
        migrateDmKeyFrom("board2_hdmi_out1_output_screen_in_conf");
    }
}
