package cn.com.dormetra.phonecall.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.util.MHAppPreference;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;

import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import stubserver.StubServer;

/**
 * The IM sign-in that follows each login, against the server replacement. The server hands the IM
 * password out as it is; OpenIMAdapter decrypts it with a key the code leaves as a placeholder (and
 * none is made), so the sign-in stops there (-3): IM is started but never online, the app goes on,
 * and a send through IMInterface reports its failure. What needs a successful IM sign-in (sending to
 * and receiving from the IM service) is not reached. The sign-out stops IM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneCallApplication.class)
public class ImTest {
    private static final String PHONE_A = "008613800000000";
    private static final long B = 20001;

    private StubServer server;
    private ServiceController<LinphoneService> linphone;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        server.start(0, -1);
        MHAppPreference pref = MHAppPreference.getInstance();
        pref.securityHost.set("127.0.0.1");
        pref.casHost.set("127.0.0.1");
        pref.pgmHost.set("127.0.0.1");
        pref.httpPort.set(server.getHttpPort());
        pref.https.set(false);
        pref.serverHostIndex.set(0);
        pref.useLocalConfig.set(true);
        PhoneCallApplication.getInstance().loadHostsConfig();
        // the engine's service, which MxService starts and the SDK's logout reaches
        linphone = Robolectric.buildService(LinphoneService.class).create();
        await(() -> LinphoneManager.getLc2() != null);
    }

    @After
    public void tearDown() throws Exception {
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            PhoneCallApplication.logout();
        }
        Semaphore lock = ReflectionHelpers.getField(ReflectionHelpers.getField(MHCore.getInstance().getLoginService(), "runningMutex"), "semaphore");
        await(() -> lock.availablePermits() > 0);
        linphone.destroy();
        server.shutdown();
    }

    /** Runs the main looper until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static class Sent extends MHOperationCallback.MHProgressCallback<Object, Object> {
        volatile boolean done;
        volatile int errCode;

        @Override
        public void onSuccess(Object result) {
            done = true;
        }

        @Override
        public void onFailure(int errCode, Object result) {
            this.errCode = errCode;
            done = true;
        }

        @Override
        public void onProgress(int progress) {
        }
    }

    /** A signs in with the code the server issued, as the login screen does; the login event starts IM. */
    private void signInA() throws Exception {
        MHCore.getInstance().getLoginService().requestVerificationCode(null, null, PHONE_A, "phone",
                new MHOperationCallback.JsonCallback() {
                });
        await(() -> server.accounts().pendingCode(PHONE_A) != null);
        final boolean[] in = new boolean[1];
        MHCore.getInstance().getLoginService().login(PHONE_A, server.accounts().pendingCode(PHONE_A), "phone",
                new MHOperationCallback.SimpleCallback() {
                    @Override
                    protected void onSuccess() {
                        in[0] = true;
                    }
                });
        await(() -> in[0]);
    }

    private static String imUserId() {
        return MHCore.getInstance().getImService().getImAccount()[0];
    }

    @Test
    public void imSignInStopsAtThePasswordsDecryptAndASendReportsItsFailure() throws Exception {
        long self = server.accounts().ensureAccount(PHONE_A, "phone").userId;
        server.contacts().addPerson(B, "李四", "13800000001");
        server.contacts().addFriends(self, B);
        signInA();
        assertTrue(IMInterface.available);
        // the account the server gave is kept; the sign-in stops before the IM service
        await(() -> imUserId() != null);
        assertTrue(imUserId().endsWith(String.valueOf(MHCore.getInstance().getContactService().getSelfContactId())));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(IMInterface.online);
        assertFalse(OpenIMAdapter.loggedIn);
        assertTrue(MHCore.getInstance().getLoginService().isLoggedIn());

        await(() -> MHCore.getInstance().getContactService().getContactById(B) != null);
        MHIContact contactB = MHCore.getInstance().getContactService().getContactById(B);
        MHISession session = MHCore.getInstance().getSessionService().getSession(contactB);
        Sent sent = new Sent();
        IMInterface.sendText("hello B", session, sent);
        await(() -> sent.done);
        assertEquals(-1, sent.errCode);

        // the sign-out stops IM
        PhoneCallApplication.logout();
        assertFalse(IMInterface.available);
    }
}
