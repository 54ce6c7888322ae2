package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

class MHAppPreference$62 extends MHPreference.MHBooleanItem {
    final MHAppPreference outer;
    MHAppPreference$62(MHAppPreference outer, String key, boolean defaultValue, String title, String summary, String tip) {
        outer.super(key, defaultValue, title, summary, tip);
        this.outer = outer;
        // Values saved under this earlier key are picked up by this item.
        migrateDmKeyFrom("INSPECT_SHOW_PROGRESS");
    }
}
