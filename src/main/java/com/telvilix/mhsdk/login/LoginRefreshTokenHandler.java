/*
 * A login chain step that sends the stored refresh token and expects a JSON object back. It parses
 * that object into TokenInfo on the shared context. It then saves the new token in preferences,
 * where AuthorizationInfo reads it, and moves on. A failed parse or a non-object body aborts the
 * chain. A transport failure also aborts it, through the inherited onFailure.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;
import com.telvilix.mhsdk.util.MxLog;

import okhttp3.Call;
import okhttp3.Response;

public class LoginRefreshTokenHandler extends LoginHandler {

    /**
     * One lenient parser shared by every instance, so slightly malformed JSON from the server can
     * still be read.
     */
    private static final Gson gson = new GsonBuilder().setLenient().disableHtmlEscaping().create();

    LoginRefreshTokenHandler(MHChainOfResponsibilityHandler<LoginContext> nextHandler) {
        super(nextHandler);
    }

    @Override
    protected void handle() {
        String refreshToken = (String) MHSDKPreference.getInstance().loginRefreshToken.get();
        // The handler passes itself as the callback, so the request's result comes back to
        // onResponse or onFailure below.
        MHRequestExecutor.execute(new com.telvilix.mhsdk.login.RequestRefreshToken(refreshToken, this));
    }

    @Override
    public void onResponse(IRequestAPI request, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        // Runs first so the status code is recorded even when the body is then rejected.
        super.onResponse(request, call, response, parseResult);
        if (!parseResult.success || !(parseResult.body instanceof JsonObject)) {
            MxLog.warn("expect json");
            abort();
            return;
        }
        JsonObject obj = (JsonObject) parseResult.body;
        context.tokenInfo = gson.fromJson(obj, TokenInfo.class);
        // Storing the token here means a later AuthorizationInfo.refresh builds its header from
        // the new token.
        MHSDKPreference.getInstance().loginToken.set(context.tokenInfo.getToken());
        // Hands control to the next step, or succeeds the context if this is the last handler.
        proceed();
    }
}
