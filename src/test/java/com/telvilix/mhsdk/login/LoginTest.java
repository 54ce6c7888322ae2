package com.telvilix.mhsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.SdkSetup;
import com.telvilix.mhsdk.SdkSetup.Simple;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Sign-in against the server replacement, reached through the app's own hosts setting: a code the
 * server issued ends logged in, with the token stored and the login events posted; a wrong code,
 * the image captcha the server asks for (ret 20001), token refresh and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "008613800000000";

    private StubServer server;
    private MHILoginService service;
    private final List<Object> events = new ArrayList<>();

    /**
     * POSTING records events on the posting thread in post order. The first and last event checks
     * depend on that order.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(MHILoginService.MessageEventLoginStatus event) {
        events.add(event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(MHILoginService.MessageEventLoginSucced event) {
        events.add(event);
    }

    /** What an operation's callback got. */
    static class Outcome extends MHOperationCallback.JsonCallback {
        volatile boolean done;
        volatile int errCode;
        volatile JsonObject result;

        @Override
        public void onSuccess(JsonObject result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onFailure(int errCode, JsonObject failedResult) {
            this.errCode = errCode;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // the app's own hosts setting, pointed at the replacement; plain http (not a debug build)
        server = SdkSetup.startWithServer();
        service = MHCore.getInstance().getLoginService();
        MHCore.getInstance().getEventBus().register(this);
    }

    @After
    public void tearDown() throws Exception {
        MHCore.getInstance().getEventBus().unregister(this);
        server.shutdown();
    }

    /** Runs the main looper (the SDK's service thread here) until the callback is done. */
    private static void await(Object outcome) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (outcome instanceof Outcome ? ((Outcome) outcome).done : ((Simple) outcome).done) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer");
    }

    private String requestCode() throws InterruptedException {
        Outcome sent = new Outcome();
        service.requestVerificationCode(null, null, PHONE, "phone", sent);
        await(sent);
        // ret 0 means the code was issued. Its value is read from the server, not from the
        // response.
        assertEquals(0, sent.result.get("ret").getAsInt());
        return server.accounts().pendingCode(PHONE);
    }

    private void signIn() throws InterruptedException {
        String code = requestCode();
        Simple login = new Simple();
        service.login(PHONE, code, "phone", login);
        await(login);
        assertEquals(0, login.errCode);
    }

    @Test
    public void issuedCodeSignsInStoresTokenAndPostsEvents() throws Exception {
        signIn();

        assertTrue(service.isLoggedIn());
        String token = MHSDKPreference.getInstance().loginToken.get();
        assertNotNull(server.accounts().sessionOfToken(token));
        // PHONE without its 0086 prefix.
        assertEquals("13800000000", service.getUserInfo().getMobile());
        assertTrue(events.get(0) instanceof MHILoginService.MessageEventLoginStatus);
        assertTrue(events.get(events.size() - 1) instanceof MHILoginService.MessageEventLoginSucced);
        // the code is used up
        assertNull(server.accounts().pendingCode(PHONE));
    }

    @Test
    public void anotherUserSigningInEndsTheLastSessionFirstAndStaysSignedIn() throws Exception {
        signIn();
        final String lastToken = MHSDKPreference.getInstance().loginToken.get();

        SdkSetup.signIn(server, "008613800000009");
        // The last user's session ends asynchronously, so it is awaited.
        SdkSetup.await(() -> server.accounts().sessionOfToken(lastToken) == null);

        assertTrue(service.isLoggedIn());
        assertEquals("13800000009", service.getUserInfo().getMobile());
        assertNotNull(server.accounts().sessionOfToken(MHSDKPreference.getInstance().loginToken.get()));
    }

    @Test
    public void wrongCodeFailsAndLeavesNoSession() throws Exception {
        requestCode();
        Simple login = new Simple();
        service.login(PHONE, "000000", "phone", login);
        await(login);

        assertEquals(401, login.errCode);
        assertTrue(service.isLoggedOut());
        // A failed login leaves the stored token as an empty string, not null.
        assertTrue(MHSDKPreference.getInstance().loginToken.get().isEmpty());
    }

    @Test
    public void imageCaptchaIsAskedWith20001AndItsAnswerGetsTheCode() throws Exception {
        // After three codes, the server asks for the captcha on the fourth request, with ret
        // 20001.
        for (int i = 0; i < 3; i++) requestCode();
        Outcome asked = new Outcome();
        service.requestVerificationCode(null, null, PHONE, "phone", asked);
        await(asked);
        assertEquals(20001, asked.result.get("ret").getAsInt());

        final String[] captcha = new String[2];
        service.createCaptcha(new SundryUtil.IGenericCallback2<String, String>() {
            @Override
            public void onResult(String image, String id) {
                captcha[0] = image;
                captcha[1] = id;
            }
        });
        // createCaptcha's callback is not an Outcome, so it is polled here until the id arrives.
        long end = System.currentTimeMillis() + 20000;
        while (captcha[1] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(captcha[0].isEmpty());

        Outcome answered = new Outcome();
        // The answer is looked up on the server by the captcha id.
        service.requestVerificationCode(captcha[1], server.accounts().captchaText(captcha[1]), PHONE, "phone", answered);
        await(answered);
        assertEquals(0, answered.result.get("ret").getAsInt());
    }

    @Test
    public void refreshReplacesTokenAndDeletedTicketEndsSession() throws Exception {
        signIn();
        String oldToken = MHSDKPreference.getInstance().loginToken.get();

        Outcome refreshed = new Outcome();
        service.refreshToken(refreshed);
        await(refreshed);
        String newToken = MHSDKPreference.getInstance().loginToken.get();
        assertEquals(0, refreshed.errCode);
        assertNotEquals(oldToken, newToken);
        // Refreshing ends the old session on the server.
        assertNull(server.accounts().sessionOfToken(oldToken));
        assertTrue(service.isLoggedIn());

        // the server no longer knows the refresh ticket: the session ends
        server.accounts().deleteTgt(MHSDKPreference.getInstance().loginRefreshToken.get());
        Outcome refused = new Outcome();
        service.refreshToken(refused);
        await(refused);
        // 498 for the deleted ticket also logs the SDK out.
        assertEquals(498, refused.errCode);
        assertTrue(service.isLoggedOut());
    }

    @Test
    public void logoutEndsTheSessionOnBothSides() throws Exception {
        signIn();
        String token = MHSDKPreference.getInstance().loginToken.get();
        String tgt = MHSDKPreference.getInstance().loginRefreshToken.get();

        Simple logout = new Simple();
        service.logout(logout);
        await(logout);

        assertEquals(0, logout.errCode);
        assertTrue(service.isLoggedOut());
        assertNull(server.accounts().sessionOfToken(token));
        // Null here means the refresh ticket is gone as well.
        assertNull(server.accounts().refresh(tgt));
    }
}
