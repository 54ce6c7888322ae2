/*
 * Second step of the login chain. It turns the realm and nonce saved by the digest step into a
 * digest Authorization header and requests a token with it. handle() writes the header into the
 * context first, then picks the request class by whether tianyuKey is set; both anonymous
 * subclasses attach the same header. onResponse maps a JSON body to TokenInfo, stores the token
 * and refresh token in preferences, posts "Success" and proceeds. Otherwise it aborts and posts
 * the server's msg field.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class LoginGetTokenHandler extends LoginHandler {

    LoginGetTokenHandler(MHChainOfResponsibilityHandler<LoginContext> nextHandler) {
        super(nextHandler);
    }

    @Override
    protected void handle() {
        // This has to run before execute, because the request hooks read context.authorization.
        buildAuthorization();
        MHRequestExecutor.execute(
                !StringUtil.isEmpty(context.tianyuKey) ? new com.telvilix.mhsdk.login.RequestTianyuGetToken(this) {
                    @Override
                    public boolean hookBeforeRequestBuild(Request.Builder builder) {
                        if (LoginGetTokenHandler.this.context.authorization != null) {
                            builder.header("Authorization", LoginGetTokenHandler.this.context.authorization);
                        }
                        return true;
                    }
                } : new com.telvilix.mhsdk.login.RequestGetToken(this) {
                    @Override
                    public boolean hookBeforeRequestBuild(Request.Builder builder) {
                        if (LoginGetTokenHandler.this.context.authorization != null) {
                            builder.header("Authorization", LoginGetTokenHandler.this.context.authorization);
                        }
                        return true;
                    }
                }
        );
    }

    @Override
    public void onResponse(IRequestAPI request, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        super.onResponse(request, call, response, parseResult);
        // A non-JSON body stops the chain without posting any notify event.
        if (!(parseResult.body instanceof JsonObject)) {
            MxLog.warn("expect json");
            abort();
            return;
        }
        JsonObject obj = (JsonObject) parseResult.body;
        context.tokenInfo = GsonUtil.fromJsonElement(obj, TokenInfo.class);
        // A body that maps to TokenInfo but has no token counts as failure.
        if (context.tokenInfo != null && context.tokenInfo.getToken() != null) {
            MHSDKPreference.getInstance().loginToken.set(context.tokenInfo.getToken());
            MHSDKPreference.getInstance().loginRefreshToken.set(context.tokenInfo.getRefreshToken());
            EventBus.getDefault().post(new MessageEventLoginErrorResultNotify("Success"));
            proceed();
        } else {
            // The message is the server's msg value. The event is posted after the chain has
            // already been aborted.
            abort();
            String msg = GsonUtil.getString(obj, "msg");
            EventBus.getDefault().post(new MessageEventLoginErrorResultNotify(msg));
        }
    }

    /**
     * The password is chosen in this order. If tianyuKey is set, a fixed digit string is remapped
     * through the nonce. Otherwise, if there is no password and the account has at least 8
     * characters, its last 8 are remapped; for account "0123456789" that is "23456789". Otherwise
     * context.password is used. Then ha1 = md5(uid:realm:password) and the response is md5(ha1 +
     * nonce).
     */
    private void buildAuthorization() {
        String loginRealm = (String) MHSDKPreference.getInstance().loginRealm.get();
        String loginNonce = (String) MHSDKPreference.getInstance().loginNonce.get();
        String uid = context.account;//account
        String password;
        if (!StringUtil.isEmpty(context.tianyuKey)) {
            password = remapDigits("13579246", loginNonce);
        } else if (StringUtil.isEmpty(context.password)
                && !StringUtil.isEmpty(context.account)
                && context.account.length() >= 8) {
            // without a password, the last 8 digits of the account are remapped through the nonce
            password = remapDigits(
                    context.account.substring(context.account.length() - 8),
                    loginNonce
            );
        } else {
            password = context.password;
        }
        String g = uid + ":" + loginRealm + ":" + password;
        String ha1 = SundryUtil.md5Hex(g);
        // ha1 and the nonce are joined directly, with no separator between them.
        String encodePassword = SundryUtil.md5Hex(ha1 + loginNonce);
        String headerAuthorization
                = "Digest "
                + "username=\"" + uid + "\","
                + "realm=\"" + loginRealm + "\","
                + "nonce=\"" + loginNonce + "\","
                + "response=\"" + encodePassword + "\"";
        context.authorization = headerAuthorization;
    }

    /**
     * Each character of s must be a decimal digit, which is used as an index into digitMap. For
     * example, s="20" with digitMap "abc" gives "ca". A non-digit throws NumberFormatException,
     * and a digit past the end of digitMap throws an index exception.
     */
    private String remapDigits(String s, String digitMap) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            String charString = String.valueOf(s.charAt(i));
            char c = digitMap.charAt(Integer.parseInt(charString));
            sb.append(String.valueOf(c));
        }
        return sb.toString();
    }

    /**
     * Non-static inner class, so every event instance keeps a reference to the handler that
     * created it.
     */
    public class MessageEventLoginErrorResultNotify {
        private String message;

        MessageEventLoginErrorResultNotify(String message) {
            this.message = message;
        }

    }
}
