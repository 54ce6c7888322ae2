/*
 * Base for the steps of the login chain, where each step also acts as the HTTP callback for the
 * request it sends. A response records its status code in the shared context. A failure records an
 * error code and fails the context. The last step in the chain finishes by calling succeed on the
 * context.
 */
package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;
import com.telvilix.mhsdk.util.MHOperationCallback;

import okhttp3.Call;
import okhttp3.Response;

abstract class LoginHandler extends MHChainOfResponsibilityHandler<LoginContext> implements ICallback {

    /**
     * Set once in the constructor, from whether a next handler was given.
     */
    private final boolean lastHandler;

    LoginHandler(MHChainOfResponsibilityHandler<LoginContext> nextHandler) {
        super(nextHandler);
        lastHandler = nextHandler == null;
    }

    /**
     * Past the last handler, the chain ends through the context's success.
     */
    @Override
    protected void proceed() {
        if (!lastHandler) {
            super.proceed();
        } else if (context != null) {
            context.succeed();
        }
    }

    @Override
    public void onResponse(
            IRequestAPI request,
            Call call, Response response,
            IRequestAPI.ParseResult parseResult) {
        // Only records the status code and never advances the chain. Subclasses call this first,
        // then choose between proceed and abort.
        context.resultCode = response.code();
    }

    @Override
    public void onFailure(Exception e) {
        // The code is stored before abort, so it is already in the context when fail runs.
        context.resultCode = MHOperationCallback.getErrorCode(e);
        abort();
    }

    void abort() {
        if (context != null)
            context.fail();
    }

    @Override
    public long getSyncWaitTimeout() {
        // Requests from these handlers run asynchronously, so no sync wait timeout applies.
        return 0;
    }

    @Override
    public boolean isSync() {
        return false;
    }

}
