package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

class MHAppPreference$92 extends MHPreference.MHIntItem {
    final MHAppPreference outer;
    MHAppPreference$92(MHAppPreference outer, String key, int defaultValue, String title, String summary, String tip, MHDmItem.DmEnum... dmEnums) {
        // Int item with no legacy key; any dmEnums given are forwarded to the superclass.
        outer.super(key, defaultValue, title, summary, tip, dmEnums);
        this.outer = outer;
    }
}
