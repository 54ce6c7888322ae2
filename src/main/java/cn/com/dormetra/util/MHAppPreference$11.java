package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item with two migration sources: the plain key comes first, then the dm key.
 */
class MHAppPreference$11 extends MHPreference.MHBooleanItem {
    MHAppPreference$11(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        // The plain key must be registered before the dm key to match sibling items' order.
        migrateKeyFrom("btnRecordVideo");
        migrateDmKeyFrom("btn_record_video");
    }
}
