package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

class MHAppPreference$82 extends MHPreference.MHLongItem {
    final MHAppPreference outer;
    MHAppPreference$82(MHAppPreference outer, String key, long defaultValue, String title, String summary, String tip, MHDmItem.DmEnum... dmEnums) {
        // Long item with no legacy key; any dmEnums given are forwarded to the superclass.
        outer.super(key, defaultValue, title, summary, tip, dmEnums);
        this.outer = outer;
    }
}
