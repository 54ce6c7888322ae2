/*
 * Runs the digest-challenge step of the login chain. It sends a digest request built from the
 * shared login context and reads the server's 401 challenge. handle() starts the request, and the
 * executor later calls onResponse. A 401 challenge stores the realm and nonce in preferences for
 * the token step, may replace the context account, and then calls proceed(). A 200 sets a result
 * code and stops the chain. Any other outcome also stops the chain.
 */
package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class LoginDigestHandler extends LoginHandler {

    LoginDigestHandler(MHChainOfResponsibilityHandler<LoginContext> nextHandler) {
        super(nextHandler);
    }

    /**
     * Static, so the flag is shared by every instance. A parsed challenge sets it true, and a
     * failing code other than -1 sets it false.
     */
    static boolean digestAllowed = true;

    @Override
    protected void handle() {
        // Computed once before the request, so the hook always sees the value from when handle()
        // ran.
        final boolean shareAndLog = MHAppRuntimeInfo.isLogEnabled() && MHAppRuntimeInfo.isShareOn();
        MHRequestExecutor.execute(
                new RequestDigest(context.account, context.digestExtra, context.digestOption, MHAppRuntimeInfo.isLogEnabled(), this) {
                    @Override
                    public boolean hookBeforeRequestBuild(Request.Builder builder) {
                        // The session headers are added only when logging and sharing are both on
                        // and both values are non-empty. The hook returns true in every case.
                        if (shareAndLog) {
                            if (!StringUtil.isEmpty(LoginDigestHandler.this.context.mhSession)
                                    && !StringUtil.isEmpty(LoginDigestHandler.this.context.capCode)) {
                                builder.header("mhsession", LoginDigestHandler.this.context.mhSession);
                                builder.header("capcode", LoginDigestHandler.this.context.capCode);
                            }
                        }
                        return true;
                    }
                }
        );
    }

    @Override
    public void onResponse(IRequestAPI request, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        super.onResponse(request, call, response, parseResult);
        int responseCode = response.code();
        if (responseCode == 401) {
            String headerString = response.header("Www-Authenticate");
            final String digestScheme = "Digest ";
            // For example, `Digest realm="r",nonce="n"` becomes `realm="r",nonce="n"`. Turning
            // commas into newlines lets Properties read each pair as key=value. Splitting `"r"` on
            // quotes gives ["", "r"], so index 1 is the bare value.
            if (headerString != null && headerString.startsWith(digestScheme)) {
                headerString = headerString.substring(digestScheme.length());
                Properties p = new Properties();
                try {
                    p.load(new StringReader(headerString.replaceAll(",", "\n")));
                } catch (IOException e) {
                    // The failure is only logged, and parsing goes on with whatever was loaded.
                    MxLog.error(null, e);
                }
                String realm = p.getProperty("realm").split("\"")[1];
                String nonce = p.getProperty("nonce").split("\"")[1];
                MHSDKPreference.getInstance().loginRealm.set(realm);
                MHSDKPreference.getInstance().loginNonce.set(nonce);
                // An optional userName in the challenge replaces the account that later handlers
                // use.
                if (p.containsKey("userName")) {
                    String account = p.getProperty("userName").split("\"")[1];
                    context.account = account;
                }
                proceed();
                digestAllowed = true;
                MxLog.info("login digest recieved");
                MHCore.getInstance().getEventBus().post(
                        new MessageDigsetRecieved()
                );
                return;
            }
        }
        if (responseCode == 200) {
            context.resultCode = 20001;
            abort();
            return;
        }
        MxLog.info("login digest failed,responseDode=", responseCode);
        // A code of -1 leaves the flag unchanged and posts nothing. Any other code clears the flag
        // and posts the same event as success, so listeners must read digestAllowed to tell the
        // two apart.
        if (responseCode != -1) {
            MxLog.info("portal router made digest redirected!");
            digestAllowed = false;
            MHCore.getInstance().getEventBus().post(
                    new MessageDigsetRecieved()
            );
        }
        abort();
    }


}
