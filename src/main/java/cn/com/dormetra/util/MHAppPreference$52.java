package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

class MHAppPreference$52 extends MHPreference.MHBooleanItem {
    final MHAppPreference outer;
    MHAppPreference$52(MHAppPreference outer, String key, boolean defaultValue, String title, String summary, String tip) {
        outer.super(key, defaultValue, title, summary, tip);
        this.outer = outer;
        // Values saved under this earlier key are picked up by this item.
        migrateDmKeyFrom("is_show_intercept_key_down_tip");
    }
}
