package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Int item bounded by the min and max given to super, with one dm key migration.
 */
class MHAppPreference$29 extends MHPreference.MHIntItem {
    MHAppPreference$29(MHAppPreference ref, java.lang.String key, int dmdef, java.lang.String title, java.lang.String description, java.lang.String category, int min, int max) {
        ref.super(key, dmdef, title, description, category, min, max);
        migrateDmKeyFrom("is_zip_logfile_num");
    }
}
