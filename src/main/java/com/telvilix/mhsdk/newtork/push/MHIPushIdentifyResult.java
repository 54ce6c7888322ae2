package com.telvilix.mhsdk.newtork.push;

import com.telvilix.mhsdk.login.AuthorizationInfo;

/**
 * Posted on the SDK event bus when the push server answers a connection's identify request: the
 * authorization it was sent with and the server's result code (200 when accepted).
 */
public interface MHIPushIdentifyResult {
    AuthorizationInfo getAuthorizationInfo();

    /**
     * 200 when the server accepted the identify request; otherwise the code the server sent.
     */
    int getResultCode();
}
