package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item even though its migration source key ends in "type"; adds one dm migration.
 */
class MHAppPreference$26 extends MHPreference.MHBooleanItem {
    MHAppPreference$26(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("mic_id_type");
    }
}
