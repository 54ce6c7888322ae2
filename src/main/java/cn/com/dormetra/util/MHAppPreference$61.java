package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

class MHAppPreference$61 extends MHPreference.MHStringItem {
    final MHAppPreference outer;
    MHAppPreference$61(MHAppPreference outer, String key, String defaultValue, String title, String summary, String tip, MHDmItem.DmEnum... dmEnums) {
        outer.super(key, defaultValue, title, summary, tip, dmEnums);
        this.outer = outer;
        // String item that also picks up a value stored under this older key name.
        migrateDmKeyFrom("CONF_SCENARIO_DEFAULT");
    }
}
