package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.StringUtil;

import okhttp3.Request;

/**
 * Sends the login service's single requests (those outside the login chain).
 */
class LoginRequestUtil {

    private LoginRequestUtil() {
    }

    /**
     * The same request as requestVerificationCode with no image captcha, so no captcha headers are
     * added.
     */
    static void sendCode(String userName, ICallback callback) {
        requestVerificationCode(userName, null, null, callback);
    }

    /**
     * Asks for a verification code for the phone number, before any login: no token goes with it,
     * only an image captcha's id and text when there are both.
     */
    static void requestVerificationCode(String phoneNumber, final String captchaId, final String imageCaptcha, ICallback callback) {
        MHRequestExecutor.execute(new RequestVerificationCode(phoneNumber, callback) {
            @Override
            public boolean hookBeforeRequestBuild(Request.Builder builder) {
                // Both the captcha id and its text must be non-empty. With either one missing,
                // neither header is sent.
                if (!StringUtil.isEmpty(captchaId) && !StringUtil.isEmpty(imageCaptcha)) {
                    builder.header("mhsession", captchaId);
                    builder.header("capcode", imageCaptcha);
                }
                // This returns true even when no header was set, so the executor never adds an
                // Authorization header to this request.
                return true;
            }
        });
    }

    /**
     * Sends the logout notice. It goes with the current token, so call it before the token is
     * dropped.
     */
    static void requestSimple(ICallback callback) {
        MHRequestExecutor.execute(new RequestLogoutNotice(callback));
    }

    static void verifyCode(String code, ICallback callback) {
        MHRequestExecutor.execute(new RequestVerifyCode(code, callback));
    }

    static void checkPhone(String phone, ICallback callback) {
        MHRequestExecutor.execute(new RequestCheckPhone(phone, callback));
    }

    static void resetPassword(String pwd, ICallback callback) {
        MHRequestExecutor.execute(new RequestResetPassword(pwd, callback));
    }

    static void pcLogin(String action, String key, String info, ICallback callback) {
        MHRequestExecutor.execute(new RequestPCLogin(action, key, info, callback));
    }
}
