package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * Boolean item; its uppercase source key is used exactly as written, since keys are case
 * sensitive.
 */
class MHAppPreference$46 extends MHPreference.MHBooleanItem {
    MHAppPreference$46(MHAppPreference ref, java.lang.String key, boolean dmdef, java.lang.String title, java.lang.String description, java.lang.String category) {
        ref.super(key, dmdef, title, description, category);
        migrateDmKeyFrom("SHOW_HDMI_OUT1_DEFAULT");
    }
}
