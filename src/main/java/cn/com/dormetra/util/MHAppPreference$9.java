package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

class MHAppPreference$9 extends MHPreference.MHBooleanItem {
    final MHAppPreference outer;
    MHAppPreference$9(MHAppPreference outer, String key, boolean defaultValue, String title, String summary, String tip) {
        outer.super(key, defaultValue, title, summary, tip);
        this.outer = outer;
        // Also reads any value saved under this earlier key name.
        migrateDmKeyFrom("btn_cc_showqrcode");
    }
}
