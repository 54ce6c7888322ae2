/*
 * Keeps one shared instance, created lazily under a lock. setLoginAP saves the login access point
 * to preferences and points both the fallback and default hosts of the current host set at it.
 */
package com.telvilix.mhsdk.login;

import android.text.TextUtils;

import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MxLog;

public class LoginAPManager {

    private static LoginAPManager instance;

    public synchronized static LoginAPManager getInstance() {
        if (instance == null) {
            instance = new LoginAPManager();
        }
        return instance;
    }

    void setLoginAP(String loginAP) {
        MxLog.info("loginAP：", loginAP);
        // Logs the fallback host before it is overwritten below.
        MxLog.info("PgmHost：", MHServerHosts.getCurrentHosts().getFallbackHost());
        // An empty string is turned into null, so the stored preference and both hosts get the
        // same null value.
        if (TextUtils.isEmpty(loginAP))
            loginAP = null;
        MHSDKPreference.getInstance().loginAp.setAndCommit(loginAP);
        //update hosts
        MHServerHosts.getCurrentHosts().setFallbackHost(loginAP);
        MHServerHosts.getCurrentHosts().setDefaultHost(loginAP);
    }

    public class MessageEventUpdateLoginAP {
    }
}
