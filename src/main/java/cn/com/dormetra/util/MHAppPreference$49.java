package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

class MHAppPreference$49 extends MHPreference.MHBooleanItem {
    final MHAppPreference outer;
    MHAppPreference$49(MHAppPreference outer, String key, boolean defaultValue, String title, String summary, String tip) {
        // The enclosing instance must be passed explicitly because MHBooleanItem is an inner class
        // of MHPreference.
        outer.super(key, defaultValue, title, summary, tip);
        this.outer = outer;
        // Also reads the value stored under this older key name.
        migrateDmKeyFrom("BOARD2_SHOW_HDMI_OUT1_DEFAULT");
    }
}
