package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.newtork.http.MHIExecuteResult;
import com.telvilix.mhsdk.newtork.push.MHIPushIdentifyResult;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The login service for MHCore, and the watch on the server's answers that ends a session whose
 * token the server no longer takes (401 to a request or to the push identify).
 */
public class LoginUtil {

    /**
     * Holder idiom: the instance is made on the first getInstance() call, and class initialisation
     * makes that thread-safe.
     */
    private static class SingletonInstance {
        private static final LoginUtil instance = new LoginUtil();
    }

    public static LoginUtil getInstance() {
        return SingletonInstance.instance;
    }

    private LoginUtil() {
    }

    /**
     * The watch is registered on the first call, and only from then on does a 401 end the session.
     * The isRegistered check stops a second registration, which EventBus rejects.
     */
    public static MHILoginService getService() {
        EventBus eventBus = MHCore.getInstance().getEventBus();
        if (!eventBus.isRegistered(getInstance())) {
            eventBus.register(getInstance());
        }
        return LoginService.getInstance();
    }

    /**
     * Whether a user and a token are stored (the login status aside).
     */
    public boolean hasLoginInfo() {
        return !StringUtil.isEmpty(MHSDKPreference.getInstance().loginUser.get())
                && !StringUtil.isEmpty(MHSDKPreference.getInstance().loginToken.get());
    }

    /**
     * POSTING: handleTokenExpired runs on whichever thread posted the result.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MHIExecuteResult result) {
        // A 401 without auth info is ignored. handleTokenExpired is always given the auth info the
        // refused request carried.
        if (result.getResponse() != null && result.getResponse().code() == 401 && result.getAuthInfo() != null) {
            LoginService.getInstance().handleTokenExpired(result.getAuthInfo());
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MHIPushIdentifyResult result) {
        if (result.getResultCode() == 401 && result.getAuthorizationInfo() != null) {
            LoginService.getInstance().handleTokenExpired(result.getAuthorizationInfo());
        }
    }
}
