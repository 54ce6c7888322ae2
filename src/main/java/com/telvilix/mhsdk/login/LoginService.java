/*
 * Runs the SDK's session lifecycle: login by password, ticket or digest, logout, token refresh and
 * account fetch, plus stateless account and PC-login requests. Session-changing operations go
 * through runExclusive, which lets one run at a time and holds a single semaphore permit until
 * that operation's own success or failure callback calls unlock. Login state lives in
 * MHSDKPreference (user, token, refresh token, status), while userInfo and fsServerInfoList keep
 * the last fetched account data in memory. Status changes are announced on the MHCore event bus,
 * and a timer refreshes the token with retries under a wake lock.
 */
package com.telvilix.mhsdk.login;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.TimeClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

/**
 * A singleton reached through getInstance; with the constructor private, the holder class below is
 * the only creator.
 */
class LoginService implements MHILoginService {
    /**
     * Shared by every runExclusive call: its permit is taken when an operation starts and given
     * back only by unlock.
     */
    private final RunningMutex runningMutex = new RunningMutex();

    static LoginService getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * Null until a login or fetchAccountInfo succeeds; a token refresh leaves it unchanged.
     */
    private MyInfo userInfo;
    /**
     * Only ever replaced, never changed in place, by a successful login, refresh or account fetch;
     * getFsServerInfoList hands out whichever list is current.
     */
    private List<FsServerInfo> fsServerInfoList = new ArrayList<>();
    /**
     * volatile because the refresh operation and its callbacks write it, while isRefreshingToken
     * may read it from any thread.
     */
    private volatile boolean refreshingToken = false;

    private LoginService() {
    }

    @Override
    public LoginStatus getLoginStatus() {
        // A missing status, which is what logout or a clearing failure stores as null, reads as
        // LOGGED_OUT.
        Integer value = MHSDKPreference.getInstance().loginStatus.get();
        if (value != null) {
            return LoginStatus.fromValue(value);
        }
        return LoginStatus.LOGGED_OUT;
    }

    @Override
    public MyInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public List<FsServerInfo> getFsServerInfoList() {
        return fsServerInfoList;
    }

    @Override
    public boolean isLoggedIn() {
        String user = MHSDKPreference.getInstance().loginUser.get();
        LoginStatus status = getLoginStatus();
        // Both checks are needed: a stored user with status LOGGED_ING, LOGGED_EXPIRED or
        // LOGGED_ON_OTHER_DEVICE is not logged in, and isLoggedOut does not count it as logged out
        // either.
        return !StringUtil.isEmpty(user)
                && status == LoginStatus.LOGGED_IN;
    }

    @Override
    public boolean isLoggedOut() {
        return getLoginStatus() == LoginStatus.LOGGED_OUT;
    }

    @Override
    public void login(final String userName, final String password, final String realm, final MHOperationCallback.SimpleCallback callback) {
        MxLog.debug(userName, realm);
        // Queued behind any running session operation; if the wait times out, the callback gets -9
        // and doLogin never runs.
        runExclusive(new Runnable() {
            @Override
            public void run() {
                // A null context means a plain password login with no ticket.
                doLogin(null, userName, password, realm, callback);
            }
        }, callback);
    }

    /**
     * Runs while holding the permit taken by runExclusive; the permit stays taken until onSuccess
     * or onFailure below calls unlock. inputCtx is null for a password login and carries the
     * ticket for loginWithTicket.
     */
    private void doLogin(final LoginContext inputCtx, @Nullable final String userName, @Nullable final String password, @Nullable final String realm, final MHOperationCallback.SimpleCallback callback) {
        MxLog.info();
        // logout last user
        String lastUser = MHSDKPreference.getInstance().loginUser.get();
        // A different user (compared by StringUtil.isSame with flags true, false) forces a logout
        // first: it runs now, under this login's lock (which it releases), and this login is
        // queued again behind it. Queued behind the login, it would log the new user out.
        if (!StringUtil.isEmpty(lastUser) && !StringUtil.isSame(userName, lastUser, true, false)) {
            doLogout(null);
            runExclusive(new Runnable() {
                @Override
                public void run() {
                    doLogin(inputCtx, userName, password, realm, callback);
                }
            }, callback);
            // Returning keeps this run away from the preferences; the requeued doLogin repeats the
            // user check and now finds no stored user, because doLogout set it to null.
            return;
        }

        // The user and LOGGED_ING are stored before any request, so a failure with code -1 or -2
        // leaves exactly this state in place.
        MHSDKPreference.getInstance().loginUser.set(userName);
        MHSDKPreference.getInstance().loginStatus.setAndCommit(LoginStatus.LOGGED_ING.getValue());

        // Each handler wraps the one built before it, so LoginGetPersonInfoHandler is innermost.
        // handle is called on the outermost: LoginDigestHandler for realm "box",
        // LoginTianyuDigestHandler when a ticket was given and the realm is not "box", and
        // otherwise LoginGetTokenHandler.
        LoginHandler chain = new LoginGetPersonInfoHandler(null);
        chain = new LoginGetAccountInfoHandler(chain);
        chain = new LoginGetTokenHandler(chain);
        if ("box".equals(realm)) {
            chain = new LoginDigestHandler(chain);
        } else if (inputCtx != null && !StringUtil.isEmpty(inputCtx.ticket)) {
            chain = new LoginTianyuDigestHandler(chain);
        }
        // The init block runs after the LoginContext constructor, so copyFrom applies inputCtx's
        // fields after the constructor's own values are set.
        chain.handle(new LoginContext(userName, realm, MHConstants.getAppId(), password) {
            { // init block
                if (inputCtx != null) {
                    copyFrom(inputCtx);
                }
            }
            @Override
            public void onSuccess() {
                // myInfo and fsServerInfos are read from the context the handler chain worked on.
                userInfo = myInfo;
                fsServerInfoList = fsServerInfos;

                // 登录成功
                LoginStatus oldStatus = getLoginStatus();
                MHSDKPreference.getInstance().loginStatus.setAndCommit(LoginStatus.LOGGED_IN.getValue());
                // The event is posted only when the stored value changes; here that is normally
                // LOGGED_ING to LOGGED_IN, unless something else changed the status in the
                // meantime.
                if (oldStatus != getLoginStatus()) {
                    MHCore.getInstance().getEventBus().post(new MessageEventLoginStatus());
                }
                // Posted on every successful login, whether or not the status changed.
                MHCore.getInstance().getEventBus().post(new MessageEventLoginSucced());

                if (callback != null) {
                    callback.onSuccess(null);
                }

                // Comes after the caller's callback, so a queued operation takes the permit only
                // once the caller has been told.
                unlock();
            }

            @Override
            public void onFailure() {
                LoginStatus oldStatus = getLoginStatus();

                // Codes -1 and -2 keep the token, status and login AP. For example, -1 leaves the
                // status at LOGGED_ING and posts no event, while any other code clears all three,
                // after which the status reads back as LOGGED_OUT.
                if (errorCode != -1 && errorCode != -2) {
                    MHSDKPreference.getInstance().loginToken.set(null);
                    MHSDKPreference.getInstance().loginStatus.setAndCommit(null);
                    LoginAPManager.getInstance().setLoginAP(null);
                }

                if (oldStatus != getLoginStatus()) {
                    MHCore.getInstance().getEventBus().post(new MessageEventLoginStatus());
                }

                if (callback != null) {
                    callback.onFailure(errorCode, null);
                }

                unlock();
            }
        });
    }

    @Override
    public void loginWithTicket(final String userName, final String ticket, final String domain, final MHOperationCallback.SimpleCallback callback) {
        MxLog.debug(userName, domain);

        // The app id is set globally before the call is queued, so it stays in effect for later
        // requests even if the queued login times out.
        MHConstants.setAppId("10110005");

        runExclusive(new Runnable() {
            @Override
            public void run() {
                // The literal "ty" is passed as the user name, with no password or realm, and the
                // domain argument is not forwarded. The real user name and ticket reach doLogin
                // through forTicket and its init block.
                doLogin(LoginContext.forTicket(userName, ticket), "ty", null, null, callback);
            }
        }, callback);
    }

    @Override
    public void loginDigest(final String account, final String md5Password, final String nonce, final String appId, final MHOperationCallback.JsonCallback callback) {
        MxLog.debug(nonce, appId);
        runExclusive(new Runnable() {
            @Override
            public void run() {
                doLoginDigest(account, md5Password, nonce, appId, callback);
            }
        }, callback);
    }

    /**
     * Runs LoginDigestHandler on its own and reports only success or failure; the stored login
     * status, user data and server list stay as they are.
     */
    private void doLoginDigest(@NonNull String account, String md5Password, String nonce, String appId, final MHOperationCallback.JsonCallback callback) {
        LoginHandler loginHandler = new LoginDigestHandler(null);
        loginHandler.handle(new LoginContext(account, md5Password, nonce, appId, MHConstants.getAppId()) {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(null);
                }

                unlock();
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure(errorCode, null);
                }

                unlock();
            }
        });
    }

    @Override
    public void logout(final MHOperationCallback.SimpleCallback callback) {
        MxLog.debug();
        runExclusive(new Runnable() {
            @Override
            public void run() {
                doLogout(callback);
            }
        }, callback);
    }

    /**
     * Also called from doLogin with a null callback while the login holds the permit. unlock
     * happens when the refresh-token delete request answers or, when there is no refresh token, at
     * the end of this method.
     */
    private void doLogout(@Nullable final MHOperationCallback.SimpleCallback callback) {
        MxLog.info("LoginService", "doLogout---------");
        // Checked before the stored state is cleared below, since isLoggedIn would be false
        // afterwards; requestSimple also does nothing unless isApp().
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            requestSimple(null);
        }

        // Calls are ended before the proxy is unregistered.
        if (LinphoneManager.isInstanciated())
            LinphoneManager.getLc2().terminateAllCalls();
        LinphoneCore lc = LinphoneManager.getLc();
        if (LinphoneManager.isInstanciated() && lc != null) {
            LinphoneProxyConfig proxyConfig = lc.getDefaultProxyConfig();
            if (proxyConfig != null) {
                // Setting expires to 0 and then calling refreshRegisters sends a SIP REGISTER with
                // zero expiry, which ends the registration on the server. Only after that is the
                // proxy config removed locally.
                proxyConfig.edit();
                proxyConfig.setExpires(0);
                lc.setDefaultProxyConfig(proxyConfig);
                proxyConfig.enableRegister(true);
                proxyConfig.done();
                lc.refreshRegisters();
                lc.removeProxyConfig(proxyConfig);
            } else {
                lc.refreshRegisters();
            }
        }

        // Kept in tgt for the delete request below.
        final String tgt = MHSDKPreference.getInstance().loginRefreshToken.get();
        LoginStatus oldStatus = getLoginStatus();
        MHSDKPreference.getInstance().loginUser.set(null);
        MHSDKPreference.getInstance().loginToken.set(null);
        // A null status reads back as LOGGED_OUT through getLoginStatus.
        MHSDKPreference.getInstance().loginStatus.setAndCommit(null);
        LoginAPManager.getInstance().setLoginAP(null);

        if (oldStatus != getLoginStatus()) {
            MHCore.getInstance().getEventBus().post(new MessageEventLoginStatus());
        }

        {
            if (!StringUtil.isEmpty(tgt)) {
                // The local state is already cleared when this callback fires. Any failure is
                // reported to the caller as code 0.
                MHRequestExecutor.execute(new RequestDeleteTGT(tgt, new HttpJsonObjectCallback(true) {
                    @Override
                    protected void onSuccess(@Nullable JsonObject dtObj) {
                        super.onSuccess(dtObj);

                        if (callback != null) {
                            callback.onSuccess(null);
                        }

                        unlock();
                    }

                    @Override
                    protected void onFailure(int errorCode, @Nullable JsonObject dtObj) {
                        super.onFailure(errorCode, dtObj);

                        if (callback != null) {
                            callback.onFailure(0, null);
                        }

                        unlock();
                    }
                }));
            }
        }

        // Without a refresh token there is no request: the caller hears of it once the local
        // state is cleared.
        if (StringUtil.isEmpty(tgt)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            unlock();
        }
    }

    @Override
    public void refreshToken(final MHOperationCallback.JsonCallback callback) {
        MxLog.debug();
        runExclusive(new Runnable() {
            @Override
            public void run() {
                doRefreshToken(callback);
            }
        }, callback);
    }

    /**
     * The flag stays true until the chain reports back. The chain wraps LoginGetAccountInfoHandler
     * in LoginRefreshTokenHandler, and handle starts on the latter.
     */
    private void doRefreshToken(@Nullable final MHOperationCallback.JsonCallback callback) {
        MxLog.info();
        refreshingToken = true;
        LoginHandler handler = new LoginGetAccountInfoHandler(null);
        handler = new LoginRefreshTokenHandler(handler);
        handler.handle(new LoginContext(null, null) {
            @Override
            public void onSuccess() {
                refreshingToken = false;
                // Only the server list is updated; userInfo keeps the value from the last login or
                // account fetch.
                fsServerInfoList = fsServerInfos;

                LoginStatus oldStatus = getLoginStatus();
                MHSDKPreference.getInstance().loginStatus.setAndCommit(LoginStatus.LOGGED_IN.getValue());
                if (oldStatus != getLoginStatus()) {
                    MHCore.getInstance().getEventBus().post(new MessageEventLoginStatus());
                }

                if (callback != null) {
                    callback.onSuccess(null);
                }

                unlock();
            }

            @Override
            public void onFailure() {
                refreshingToken = false;
                LoginStatus oldStatus = getLoginStatus();

                // Only codes 412, 498 and 525 clear the token, status and login AP and may post a
                // status event. For example, code 500 leaves the session stored and only reaches
                // the callback.
                if (errorCode != -1 && errorCode != -2 &&
                        (errorCode == 412 || errorCode == 498 || errorCode == 525)
                ) {
                    MHSDKPreference.getInstance().loginToken.set(null);
                    MHSDKPreference.getInstance().loginStatus.setAndCommit(null);
                    LoginAPManager.getInstance().setLoginAP(null);

                    if (oldStatus != getLoginStatus()) {
                        MHCore.getInstance().getEventBus().post(new MessageEventLoginStatus());
                    }
                }

                if (callback != null) {
                    callback.onFailure(errorCode, null);
                }

                unlock();
            }
        });
    }

    @Override
    public boolean isRefreshingToken() {
        return refreshingToken;
    }

    @Override
    public void getPersonInfo(MHOperationCallback.JsonCallback callback) {
        // Not queued through runExclusive, so it can run alongside a login or logout, and it
        // changes no stored state.
        MHRequestExecutor.execute(new RequestGetPersonInfo(new HttpJsonObjectCallback(callback, true)));
    }

    @Override
    public void fetchAccountInfo(final MHOperationCallback.SimpleCallback callback) {
        MxLog.debug();
        runExclusive(new Runnable() {
            @Override
            public void run() {
                doFetchAccountInfo(callback);
            }
        }, callback);
    }

    /**
     * The account handler wraps the person handler. Success updates userInfo and fsServerInfoList
     * but, unlike login, sets no login status and posts no event.
     */
    private void doFetchAccountInfo(@Nullable final MHOperationCallback.SimpleCallback callback) {
        LoginHandler personHandler = new LoginGetPersonInfoHandler(null);
        LoginHandler accountChain = new LoginGetAccountInfoHandler(personHandler);
        accountChain.handle(new LoginContext(null, null) {
            @Override
            public void onSuccess() {
                userInfo = myInfo;
                fsServerInfoList = fsServerInfos;

                if (callback != null) {
                    callback.onSuccess(null);
                }

                unlock();
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure(errorCode, null);
                }

                unlock();
            }
        });
    }

    @Override
    public void requestVerificationCode(String captchaId, String imageCaptcha, String userName, String type, final MHOperationCallback.JsonCallback callback) {
        MxLog.info(userName, type);
        LoginRequestUtil.requestVerificationCode(userName, captchaId, imageCaptcha, new HttpJsonObjectCallback(callback, true) {
            @Override
            protected void onSuccess(@Nullable JsonObject response) {
                // The answer itself goes on: its "ret" can still ask for an image captcha.
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    @Override
    public void sendCode(String userName, MHOperationCallback.SimpleCallback callback) {
        // When isApp() is false, this method and the four after it return without sending a
        // request and never call the callback.
        if (MHConstants.isApp()) {
            MxLog.info(userName);
            LoginRequestUtil.sendCode(userName, new HttpCallback0(callback));
        }
    }

    @Override
    public void requestSimple(MHOperationCallback.SimpleCallback callback) {
        if (MHConstants.isApp()) {
            MxLog.info();
            LoginRequestUtil.requestSimple(new HttpCallback0(callback));
        }
    }

    @Override
    public void verifyCode(String code, MHOperationCallback.SimpleCallback callback) {
        if (MHConstants.isApp()) {
            MxLog.info(code);
            LoginRequestUtil.verifyCode(code, new HttpCallback0(callback));
        }
    }

    @Override
    public void checkPhone(String phone, MHOperationCallback.SimpleCallback callback) {
        if (MHConstants.isApp()) {
            MxLog.info(phone);
            LoginRequestUtil.checkPhone(phone, new HttpCallback0(callback));
        }
    }

    @Override
    public void resetPassword(String pwd, MHOperationCallback.SimpleCallback callback) {
        if (MHConstants.isApp()) {
            MxLog.info();
            LoginRequestUtil.resetPassword(pwd, new HttpCallback0(callback));
        }
    }

    @Override
    public void checkDomain(String userNameWithoutDomain, String password, @NonNull final SundryUtil.IGenericCallback2<String, Long> callback) {
        // TV builds report themselves as "terminal", all others as "mobile".
        final String device = MHConstants.isTv() ? "terminal" : "mobile";
        MHRequestExecutor.execute(new RequestCheckDomain(userNameWithoutDomain, password, device, new CallbackX<RequestCheckDomain.SuccessRsp, Object>() {
            @Override
            protected void onSuccess(RequestCheckDomain.SuccessRsp successRsp) {
                super.onSuccess(successRsp);
                // A result counts only with a positive changeDate and a non-empty domainName.
                // Otherwise, and on failure, the callback gets "" and -1, so -1 marks that there
                // is no result.
                if (successRsp != null && successRsp.changeDate > 0 && !StringUtil.isEmpty(successRsp.domainName)) {
                    callback.onResult(successRsp.domainName, successRsp.changeDate);
                } else {
                    callback.onResult("", -1L);
                }
            }

            @Override
            protected void onFailure(int errorCode, Object obj) {
                super.onFailure(errorCode, obj);
                callback.onResult("", -1L);
            }
        }));
    }

    @Override
    public void createCaptcha(@NonNull final SundryUtil.IGenericCallback2<String, String> callback) {
        MHRequestExecutor.execute(new RequestCaptchaCreate(new CallbackX<RequestCaptchaCreate.SuccessRsp, Object>() {
            @Override
            protected void onSuccess(RequestCaptchaCreate.SuccessRsp successRsp) {
                super.onSuccess(successRsp);
                // Missing captcha data and a failed request both give empty strings for the image
                // and the session id.
                if (successRsp != null && successRsp.captchaData != null) {
                    callback.onResult(successRsp.captchaData.image, successRsp.captchaData.session_id);
                } else {
                    callback.onResult("", "");
                }
            }

            @Override
            protected void onFailure(int errorCode, Object obj) {
                super.onFailure(errorCode, obj);
                callback.onResult("", "");
            }
        }));
    }

    @Override
    public void confirmQrLogin(String qrKey, MHOperationCallback.SimpleCallback callback) {
        MxLog.info(qrKey);
        // The second argument carries the QR key or auth path and the third the bind info. Each of
        // these five methods fills at most the one its action needs and passes null for the rest.
        LoginRequestUtil.pcLogin(RequestPCLogin.CONFIRM, qrKey, null, new HttpCallback0(callback));
    }

    @Override
    public void acceptPCLogin(String authPath, MHOperationCallback.SimpleCallback callback) {
        MxLog.info(authPath);
        LoginRequestUtil.pcLogin(RequestPCLogin.ACCEPT, authPath, null, new HttpCallback0(callback));
    }

    @Override
    public void rejectPCLogin(String authPath, MHOperationCallback.SimpleCallback callback) {
        MxLog.info(authPath);
        LoginRequestUtil.pcLogin(RequestPCLogin.REJECT, authPath, null, new HttpCallback0(callback));
    }

    @Override
    public void kickPCLogin(MHOperationCallback.SimpleCallback callback) {
        MxLog.info();
        LoginRequestUtil.pcLogin(RequestPCLogin.KICK, null, null, new HttpCallback0(callback));
    }

    @Override
    public void sendBoxBindInfo(String bindInfo, MHOperationCallback.SimpleCallback callback) {
        MxLog.info(bindInfo);
        LoginRequestUtil.pcLogin(RequestPCLogin.BIND, null, bindInfo, new HttpCallback0(callback));
    }

    /**
     * The stored token is compared with what response.getUserName() returns, using isSame with
     * flags true, false. Only a match expires the session; an answer that does not match changes
     * nothing.
     */
    void handleTokenExpired(AuthorizationInfo response) {
        // compare token
        String currentToken = MHSDKPreference.getInstance().loginToken.get();
        MxLog.warn2("token(current/response): %s/%s", currentToken, response.getUserName());
        if (StringUtil.isSame(currentToken, response.getUserName(), true, false)) {
            // token expired
            MHSDKPreference.getInstance().loginToken.set(null);

            // set loginStatus
            MHSDKPreference.getInstance().loginStatus.setAndCommit(LoginStatus.LOGGED_EXPIRED.getValue());
            // Posted without comparing the old and new status, unlike the login paths, and
            // followed by the specific expiry event.
            MHCore.getInstance().getEventBus().post(new MessageEventLoginStatus());

            // post event
            MHCore.getInstance().getEventBus().post(new MessageEventOnTokenExpired(response));
        }
    }

    /**
     * Uses the same match rule as handleTokenExpired, but the status becomes
     * LOGGED_ON_OTHER_DEVICE.
     */
    void handleLoggedOnOtherDevice(AuthorizationInfo response) {
        // compare token
        String currentToken = MHSDKPreference.getInstance().loginToken.get();
        MxLog.warn2("token(current/response): %s/%s", currentToken, response.getUserName());
        if (StringUtil.isSame(currentToken, response.getUserName(), true, false)) {
            // clear token
            MHSDKPreference.getInstance().loginToken.set(null);

            // set loginStatus
            MHSDKPreference.getInstance().loginStatus.setAndCommit(LoginStatus.LOGGED_ON_OTHER_DEVICE.getValue());
            MHCore.getInstance().getEventBus().post(new MessageEventLoginStatus());

            // post event
            MHCore.getInstance().getEventBus().post(new MessageEventLoggedOnOtherDevice(response));
        }
    }

    void checkToken() {
        String token = MHSDKPreference.getInstance().loginToken.get();
        MxLog.warn("token:", token);
        // A user stored as logged in but with no token cannot act, so this state is resolved by a
        // queued logout with no callback.
        if (StringUtil.isEmpty(token) && isLoggedIn()) {
            logout(null);
        }
    }

    /**
     * Each tick holds a partial wake lock around the refresh so the device keeps running while the
     * requests and the retry delays are in progress.
     */
    private TimeClock.TimerWorker refreshTokenTimer = new TimeClock.TimerWorker("refreshToken", TimeClock.ThreadMode.MAIN_THREAD, 0, 30*60) {
        @Override
        public void onTick() {
            MxLog.info("LoginService", "onTime---entry----");
            Application application = MHAppRuntimeInfo.getApplication();
            if (application != null) {
                final PowerManager.WakeLock mWakeLock;
                PowerManager pm = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mx:LoginService");
                    // The 90000 ms timeout frees the lock even when no callback releases it, for
                    // example when the user is logged out and no refresh starts.
                    mWakeLock.acquire(90000);
                    // With reference counting off, a single release call frees the lock.
                    mWakeLock.setReferenceCounted(false);
                } else {
                    mWakeLock = null;
                }
                // Makes up to three tries: each failure waits 5000 ms and retries with one fewer.
                // After the third failure retry reaches 0, the lock is released and
                // MessageEventRefreshToken is posted.
                refreshTokenWithRetry(mWakeLock, 3); // will release
            }

        }
    };

    /**
     * Either runs r at once or waits for the running operation on a new thread. The callback hears
     * from here only -9, on a timeout; every other outcome comes from r.
     */
    private void runExclusive(Runnable r, MHOperationCallback callback) {
        runningMutex.runOrQueue(r, callback);
    }


    private void unlock() {
        MxLog.info("unlocked");
        // Each operation started by runExclusive must reach this once when it ends; until then the
        // next operation waits, for at most 60000 ms.
        runningMutex.semaphore.release();
    }

    private void refreshTokenWithRetry (final PowerManager.WakeLock lock, final int retry) {
        doRefreshTokenWithRetry(lock, retry);
    }

    private void doRefreshTokenWithRetry (final PowerManager.WakeLock lock, final int retry) {
        // retry counts the tries left; reaching 0 ends the cycle, releases the wake lock and
        // notifies listeners.
        if(retry <= 0){
            // failed
            if (lock != null) {
                lock.release();
            }
            MHCore.getInstance().getEventBus().post(new MessageEventRefreshToken());
            return;
        }

        // When the user is logged out nothing is sent, and the wake lock is left to its acquire
        // timeout.
        if (!MHCore.getInstance().getLoginService().isLoggedOut()) {
            // This goes through runExclusive, so a wait timeout arrives as failure -9 and counts
            // as a failed try.
            refreshToken(new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(@Nullable JsonObject jsonObject) {
                    super.onSuccess(jsonObject);
                    MxLog.info("LoginService", "刷新token成功");
                    if (lock != null) {
                        lock.release();
                    }
                }

                @Override
                public void onFailure(int errCode, @Nullable JsonObject jsonObject) {
                    super.onFailure(errCode, jsonObject);
                    MxLog.info("LoginService","刷新token失败 token");
                    // Each retry closure captures its own count: 3, then 2, then 1.
                    ThreadUtil.postServiceDelayed(5 * 1000, new Runnable() {
                        @Override
                        public void run() {
                            doRefreshTokenWithRetry(lock, retry - 1);
                        }
                    });
                }
            });
        }
    }
    
    private static class SingletonInstance {
        /**
         * Created when getInstance first touches the holder; JVM class initialization makes this
         * happen only once, even across threads.
         */
        private static final LoginService INSTANCE = new LoginService();
    }

    private static class RunningMutex {
        /**
         * One permit, with fair ordering, so waiting threads get it in the order they arrived.
         */
        private final Semaphore semaphore = new Semaphore(1, true);

        private void runOrQueue(final Runnable r, final MHOperationCallback callback) {
            // The timed tryAcquire keeps the fair order even with a zero wait, so a new call
            // cannot take the permit ahead of threads that are already waiting.
            if (tryLock(0, r)) {
                // locked, done
                return;
            }

            // One new thread per waiting call, so the caller's thread is never blocked.
            ThreadUtil.postNewThread("login service lock", new Runnable() {
                @Override
                public void run() {
                    MxLog.info("waiting for last operation finished");
                    if (!tryLock(60*1000, r)) {
                        MxLog.error("wait timeout");
                        if (callback != null) {
                            callback.onFailure(-9, null);
                        }
                    }
                }
            });
        }

        private boolean tryLock(long timeoutMillis, Runnable r) {
            boolean acquired = false;

            try {
                // An interrupt during the wait is caught below and treated like a timeout.
                acquired = semaphore.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS);
                MxLog.info("locked:", acquired);

            } catch (Exception e) {
                MxLog.info(null, e);
            }

            if (acquired) {
                // r is posted via ThreadUtil.postService while the permit stays taken; r's own
                // callbacks must call unlock.
                ThreadUtil.postService(r);
                return true;
            }

            return false;
        }
    }
}
