package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item migrating from one plain key and one dm key, in that order.
 */
class MHAppPreference$12 extends MHPreference.MHBooleanItem {
    MHAppPreference$12(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        // Call order matches the other two-source items; super must finish before either call.
        migrateKeyFrom("btnLiveVideo");
        migrateDmKeyFrom("btn_live_video");
    }
}
