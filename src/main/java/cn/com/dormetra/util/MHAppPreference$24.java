package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Int item whose value range is the min and max passed to super; adds one dm migration.
 */
class MHAppPreference$24 extends MHPreference.MHIntItem {
    MHAppPreference$24(MHAppPreference ref, java.lang.String key, int dmdef, java.lang.String title, java.lang.String description, java.lang.String category, int min, int max) {
        ref.super(key, dmdef, title, description, category, min, max);
        migrateDmKeyFrom("exception_exit_conference_show_dialog_time");
    }
}
