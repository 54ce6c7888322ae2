package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

/**
 * String item that forwards its dm key maps and adds one dm key migration source.
 */
class MHAppPreference$34 extends MHPreference.MHStringItem {
    MHAppPreference$34(MHAppPreference ref, java.lang.String key, java.lang.String dmdef, java.lang.String title, java.lang.String description, java.lang.String category, MHDmItem.DmEnum... dmkeymaps) {
        ref.super(key, dmdef, title, description, category, dmkeymaps);
        // Must follow the super call, which Java requires to come first in a constructor.
        migrateDmKeyFrom("lab_nfs_record_path");
    }
}
