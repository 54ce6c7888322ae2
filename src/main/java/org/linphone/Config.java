package org.linphone;

import android.app.Activity;

import cn.com.dormetra.ui.activity.AppMainActivity;
import cn.com.dormetra.ui.activity.TvMainActivity;

import com.telvilix.mhsdk.config.MHConstants;

/**
 * defaultActivityClass is fixed when this class loads, from what MHConstants.isTv() returns then.
 */
public class Config {
    /** The home screen of this build, where a finished conference returns to. */
    public static final Class<? extends Activity> defaultActivityClass =
            MHConstants.isTv() ? TvMainActivity.class : AppMainActivity.class;

    /**
     * Reads the TLS preference on every call, so a change shows at once.
     */
    public static boolean isEncrytSip() {
        return LinphonePreferences.instance().isTlsEnabled();
    }
}
