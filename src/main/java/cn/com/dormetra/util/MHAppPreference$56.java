package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

class MHAppPreference$56 extends MHPreference.MHStringItem {
    final MHAppPreference outer;
    MHAppPreference$56(MHAppPreference outer, String key, String defaultValue, String title, String summary, String tip, MHDmItem.DmEnum... dmEnums) {
        // String item with no legacy key; dmEnums is passed through unchanged to the superclass.
        outer.super(key, defaultValue, title, summary, tip, dmEnums);
        this.outer = outer;
    }
}
