package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

/**
 * Int item with dm key maps and no min or max bounds, plus one dm key migration.
 */
class MHAppPreference$37 extends MHPreference.MHIntItem {
    MHAppPreference$37(MHAppPreference ref, java.lang.String key, int dmdef, java.lang.String title, java.lang.String description, java.lang.String category, MHDmItem.DmEnum... dmkeymaps) {
        ref.super(key, dmdef, title, description, category, dmkeymaps);
        // Runs after super; the dm key maps passed through are stored before this call.
        migrateDmKeyFrom("new_director_insert_play_time_interval");
    }
}
