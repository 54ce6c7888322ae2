package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

class MHAppPreference$8 extends MHPreference.MHBooleanItem {
    final MHAppPreference outer;
    MHAppPreference$8(MHAppPreference outer, String key, boolean defaultValue, String title, String summary, String tip) {
        outer.super(key, defaultValue, title, summary, tip);
        this.outer = outer;
        // Also reads any value saved under this earlier key name.
        migrateDmKeyFrom("show_btn_filter");
    }
}
