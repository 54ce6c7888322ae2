/*
 * Builds a Basic authorization value from the stored login token and the current time. refresh
 * reuses the given instance, or makes a new one when given null, and recomputes its fields in
 * place.
 */
package com.telvilix.mhsdk.login;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.telvilix.mhsdk.preference.MHSDKPreference;

public class AuthorizationInfo {
    private String userName;
    private String authorization;
    private long timestamp;

    public String getUserName() {
        return userName;
    }

    public String getAuthorization() {
        return authorization;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * With an empty token only userName changes, so authorization and timestamp keep their earlier
     * values, or stay null and 0 on a new instance.
     */
    private void updateAuthorization() {
        userName = (String) MHSDKPreference.getInstance().loginToken.get("");
        if (TextUtils.isEmpty(userName))
            return;

        timestamp = System.currentTimeMillis();
        String src = userName + ":" + timestamp + ":v1";
        // For userName "u" at timestamp 1000 the encoded text is "u:1000:v1". NO_WRAP keeps the
        // Base64 output on one line with no trailing newline.
        authorization = "Basic " + new String(Base64.encode(src.getBytes(), Base64.NO_WRAP));
    }

    public static AuthorizationInfo refresh(@Nullable AuthorizationInfo original) {
        AuthorizationInfo authorizationInfo = (original == null) ? new AuthorizationInfo() : original;
        authorizationInfo.updateAuthorization();
        return authorizationInfo;
    }
}
