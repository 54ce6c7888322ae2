package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The digest step of a ticket login: the third party's ticket gets the challenge, and the get-token
 * step then answers it as a ticket login (context.tianyuKey).
 */
class LoginTianyuDigestHandler extends LoginDigestHandler {

    LoginTianyuDigestHandler(MHChainOfResponsibilityHandler<LoginContext> nextHandler) {
        super(nextHandler);
    }

    @Override
    protected void handle() {
        // The ticket is sent as the digest's account. RequestDigest fails validation when it is
        // null or empty.
        MHRequestExecutor.execute(new RequestDigest(context.ticket, context.digestExtra, context.digestOption,
                MHAppRuntimeInfo.isLogEnabled(), this));
    }

    @Override
    public void onResponse(IRequestAPI request, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        // set before the challenge is handled: a good one runs the get-token step at once
        context.tianyuKey = context.ticket;
        // tianyuKey is set on every response, including a redirect or an error, not only on a good
        // challenge.
        super.onResponse(request, call, response, parseResult);
    }
}
