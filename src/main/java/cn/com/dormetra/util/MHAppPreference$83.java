package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

class MHAppPreference$83 extends MHPreference.MHBooleanItem {
    final MHAppPreference outer;
    MHAppPreference$83(MHAppPreference outer, String key, boolean defaultValue, String title, String summary, String tip) {
        // Boolean item with no legacy key to migrate from.
        outer.super(key, defaultValue, title, summary, tip);
        this.outer = outer;
    }
}
