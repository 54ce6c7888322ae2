package com.telvilix.mhsdk.login;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;
import com.telvilix.mhsdk.util.MxLog;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Login step: the signed-in person's own info (MyInfo) into the context.
 */
class LoginGetPersonInfoHandler extends LoginHandler {

    LoginGetPersonInfoHandler(MHChainOfResponsibilityHandler<LoginContext> nextHandler) {
        super(nextHandler);
    }

    @Override
    protected void handle() {
        MHRequestExecutor.execute(new RequestGetPersonInfo(this));
    }

    @Override
    public void onResponse(IRequestAPI request, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        super.onResponse(request, call, response, parseResult);
        // Any of these gives null: a failed request, a non-object body, or missing data.
        JsonObject data = parseResult.success && parseResult.body instanceof JsonObject
                ? GsonUtil.getJsonObject((JsonObject) parseResult.body, "data") : null;
        MyInfo myInfo = data == null ? null : GsonUtil.fromJsonElement(data, MyInfo.class);
        if (myInfo == null) {
            MxLog.warn("expect json");
            abort();
            return;
        }
        // myInfo is set only on success. An abort leaves whatever the context held before.
        context.myInfo = myInfo;
        proceed();
    }
}
