package com.telvilix.mhsdk.login;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.List;

/**
 * The SDK's sign-in: the login chain, token refresh, logout, verification codes and image
 * captchas, the account's own info, and approving a PC's login. Its events are posted on
 * MHCore's event bus.
 */
public interface MHILoginService {

    /**
     * The stored login state (MHSDKPreference.loginStatus holds its value).
     */
    enum LoginStatus {
        LOGGED_OUT(0),
        LOGGED_ING(1),
        LOGGED_IN(2),
        LOGGED_EXPIRED(3),
        LOGGED_ON_OTHER_DEVICE(4);

        /**
         * This value is what MHSDKPreference.loginStatus stores. Changing a value makes a saved
         * status read back as another status or as LOGGED_OUT.
         */
        private final int value;

        LoginStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * An unknown value reads as LOGGED_OUT.
         */
        public static LoginStatus fromValue(int value) {
            for (LoginStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            // For example, fromValue(7) and fromValue(-1) both give LOGGED_OUT.
            return LOGGED_OUT;
        }
    }

    enum VerificationCodeType {
        SIGN_IN,
        SIGN_UP
    }

    /**
     * The login status changed; read it from the service.
     */
    class MessageEventLoginStatus {
    }

    /**
     * A login finished successfully (posted on every login, the status event only on a change).
     */
    class MessageEventLoginSucced {
    }

    /**
     * The server refused the current token as expired.
     */
    class MessageEventOnTokenExpired {
        private final AuthorizationInfo authorizationInfo;

        public MessageEventOnTokenExpired(AuthorizationInfo authorizationInfo) {
            this.authorizationInfo = authorizationInfo;
        }

        public AuthorizationInfo getAuthorizationInfo() {
            return authorizationInfo;
        }
    }

    /**
     * The same account logged in on another device, which ended this device's session.
     */
    class MessageEventLoggedOnOtherDevice {
        private final AuthorizationInfo authorizationInfo;

        public MessageEventLoggedOnOtherDevice(AuthorizationInfo authorizationInfo) {
            this.authorizationInfo = authorizationInfo;
        }

        public AuthorizationInfo getAuthorizationInfo() {
            return authorizationInfo;
        }
    }

    /**
     * The periodic token refresh failed all its tries.
     */
    class MessageEventRefreshToken {
    }

    LoginStatus getLoginStatus();

    MyInfo getUserInfo();

    List<FsServerInfo> getFsServerInfoList();

    boolean isLoggedIn();

    boolean isLoggedOut();

    /**
     * True while a token refresh is running.
     */
    boolean isRefreshingToken();

    /**
     * @param realm "phone" (password is the SMS code) or "box" (the user name is an authorisation
     *              code, signed in by digest)
     */
    void login(String userName, String password, String realm, MHOperationCallback.SimpleCallback callback);

    /**
     * A ticket login: the ticket gets a digest challenge (LoginTianyuDigestHandler), and the
     * get-token step answers it with RequestTianyuGetToken.
     */
    void loginWithTicket(String userName, String ticket, String domain, MHOperationCallback.SimpleCallback callback);

    void loginDigest(String account, String md5Password, String nonce, String appId, MHOperationCallback.JsonCallback callback);

    void logout(MHOperationCallback.SimpleCallback callback);

    /**
     * The server answers 498 when the refresh token is unknown or was deleted.
     */
    void refreshToken(MHOperationCallback.JsonCallback callback);

    void getPersonInfo(MHOperationCallback.JsonCallback callback);

    void fetchAccountInfo(MHOperationCallback.SimpleCallback callback);

    /**
     * Asks the server to send a verification code to the user name (a phone number with its
     * country code). The callback gets the server's answer; its "ret" is 20001 when an image
     * captcha (captchaId and its text) must come with the request.
     */
    void requestVerificationCode(String captchaId, String imageCaptcha, String userName, String type, MHOperationCallback.JsonCallback callback);

    void sendCode(String userName, MHOperationCallback.SimpleCallback callback);

    void requestSimple(MHOperationCallback.SimpleCallback callback);

    void verifyCode(String code, MHOperationCallback.SimpleCallback callback);

    void checkPhone(String phone, MHOperationCallback.SimpleCallback callback);

    void resetPassword(String pwd, MHOperationCallback.SimpleCallback callback);

    /**
     * The callback gets the domain and its change date, or "" and -1.
     */
    void checkDomain(String userNameWithoutDomain, String password, @NonNull SundryUtil.IGenericCallback2<String, Long> callback);

    /**
     * The callback gets a new image captcha (base64 image, captcha id), or "" and "".
     */
    void createCaptcha(@NonNull SundryUtil.IGenericCallback2<String, String> callback);

    /**
     * Confirms a PC login key read from the PC's QR code; the server then asks this device to
     * accept the PC's login.
     */
    void confirmQrLogin(String qrKey, MHOperationCallback.SimpleCallback callback);

    void acceptPCLogin(String authPath, MHOperationCallback.SimpleCallback callback);

    void rejectPCLogin(String authPath, MHOperationCallback.SimpleCallback callback);

    /**
     * Ends the PC's session of this account.
     */
    void kickPCLogin(MHOperationCallback.SimpleCallback callback);

    /**
     * Passes a box's binding (JSON text) on to the PC.
     */
    void sendBoxBindInfo(String bindInfo, MHOperationCallback.SimpleCallback callback);
}
