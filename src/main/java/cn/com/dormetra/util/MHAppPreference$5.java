package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

class MHAppPreference$5 extends MHPreference.MHBooleanItem {
    final MHAppPreference outer;
    MHAppPreference$5(MHAppPreference outer, String key, boolean defaultValue, String title, String summary, String tip) {
        outer.super(key, defaultValue, title, summary, tip);
        this.outer = outer;
        // Also reads any value saved under this earlier key name.
        migrateDmKeyFrom("show_btn_netstatus");
    }
}
