package com.telvilix.mhsdk.newtork.http;

import com.telvilix.mhsdk.login.AuthorizationInfo;

import okhttp3.Response;

/**
 * Posted on the SDK event bus after each request: the response when the server answered, else the
 * exception (null too when the request was not sent).
 */
public interface MHIExecuteResult {
    AuthorizationInfo getAuthInfo();

    /**
     * Null when the server did not answer; getException then holds the reason, unless the request
     * was never sent.
     */
    Response getResponse();

    Exception getException();
}
