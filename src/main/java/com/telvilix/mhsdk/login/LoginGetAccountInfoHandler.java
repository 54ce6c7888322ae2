package com.telvilix.mhsdk.login;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;
import com.telvilix.mhsdk.util.MxLog;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Login step: the account's info with the new token. Its access point becomes the hosts' PGM and
 * default host (LoginAPManager), and its SIP servers go to the context.
 */
class LoginGetAccountInfoHandler extends LoginHandler {

    LoginGetAccountInfoHandler(MHChainOfResponsibilityHandler<LoginContext> nextHandler) {
        super(nextHandler);
    }

    @Override
    protected void handle() {
        MHRequestExecutor.execute(new RequestGetAccountInfo(this));
    }

    @Override
    public void onResponse(IRequestAPI request, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        super.onResponse(request, call, response, parseResult);
        // A failed request, a non-object body or a missing data object all abort the chain.
        JsonObject data = parseResult.success && parseResult.body instanceof JsonObject
                ? GsonUtil.getJsonObject((JsonObject) parseResult.body, "data") : null;
        if (data == null) {
            MxLog.warn("expect json");
            abort();
            return;
        }
        JsonArray servers = GsonUtil.getJsonArray(data, "fsServers");
        // The list is cleared first, so running the step again does not duplicate servers. Without
        // fsServers the list stays empty.
        context.fsServerInfos.clear();
        if (servers != null) {
            for (JsonElement server : servers) {
                // Each element is added as Gson maps it, one entry per array item.
                context.fsServerInfos.add(GsonUtil.fromJsonElement(server, FsServerInfo.class));
            }
        }
        // The access point is switched before proceed, so it changes before the next step runs.
        LoginAPManager.getInstance().setLoginAP(GsonUtil.getString(data, "ap"));
        proceed();
    }
}
