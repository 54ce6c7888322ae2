package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item that names two migration sources: a plain key and a dm key.
 */
class MHAppPreference$10 extends MHPreference.MHBooleanItem {
    MHAppPreference$10(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        // Both migrations run in this order after super; keep the plain key call first.
        migrateKeyFrom("btnCallNotInConf");
        migrateDmKeyFrom("btn_call_not_inconf");
    }
}
