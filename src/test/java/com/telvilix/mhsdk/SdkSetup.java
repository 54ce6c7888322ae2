package com.telvilix.mhsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.persistence.MHPersistenceManager;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The SDK set going for a test as the app's start does it (PhoneCallApplication's
 * attachBaseContext and startProcess), the server replacement reached through the app's own hosts
 * setting, and a sign-in with a code the server issued. Robolectric keeps the SDK's statics across
 * the tests of a run, so the one-time parts (the device type) are set only once.
 */
public final class SdkSetup {
    private SdkSetup() {
    }

    /** Records the one answer of an operation. */
    public static class Outcome<T> extends MHOperationCallback<T, Types.Ignored> {
        /**
         * These are written by the callback and read by the waiting loop, so they are volatile.
         */
        public volatile boolean done;
        public volatile T result;
        public volatile int errCode;

        @Override
        public void onSuccess(T result) {
            // The result is written before done, so a reader that sees done also sees the result.
            this.result = result;
            done = true;
        }

        @Override
        public void onFailure(int errCode, Types.Ignored failedResult) {
            // The error code is written before done, for the same reason.
            this.errCode = errCode;
            done = true;
        }
    }

    /** Records the end of an operation without a result, with its error code (0 when it succeeded). */
    public static class Simple extends MHOperationCallback.SimpleCallback {
        public volatile boolean done;
        public volatile int errCode;

        @Override
        protected void onSuccess() {
            done = true;
        }

        @Override
        protected void onFailure(int errCode) {
            // On success errCode stays 0.
            this.errCode = errCode;
            done = true;
        }
    }

    /** Application, channel, device type (an app), preferences, services and persistence. */
    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Here the channel is the app's package name.
        MHAppRuntimeInfo.setChannel(app.getPackageName());
        MHAppRuntimeInfo.setApplication(app);
        // The device type throws AssertionError when it is set a second time in the process.
        try {
            MHConstants.setDeviceType(MHConstants.DeviceType.APP);
        } catch (AssertionError alreadySet) {
            // set once per process, as the app's start does; an earlier test of this run did
        }
        // Called for the side effect of creating the singletons, in the order of the app's start.
        MHSDKPreference.getInstance();
        MHCore.getInstance().initServices();
        MHPersistenceManager.getInstance();
    }

    /** The SDK started and the server replacement on 127.0.0.1, the hosts pointed at it. */
    public static StubServer startWithServer() throws Exception {
        start();
        StubServer server = new StubServer();
        // The port is read back after start and used for every host.
        server.start(0, -1);
        pointHostsAt(server.getHttpPort());
        return server;
    }

    /** Every host type on 127.0.0.1 at this port, over plain http (not a debug build). */
    public static void pointHostsAt(int port) {
        String p = String.valueOf(port);
        MHServerHosts.init(Collections.singletonList(new MHServerHosts(
                        "127.0.0.1", "127.0.0.1", "127.0.0.1", "127.0.0.1", p, p, p)),
                Collections.singletonList("local"), 0, 0);
        MHServerHosts.setCurrentEnvironment("public");
        MHConstants.setDebug(false);
    }

    /** Signs in with the code the server sent, and waits for the user's own contact. */
    public static void signIn(StubServer server, String phone) throws Exception {
        // A null here means no answer yet. On success the answer's ret is stored and on failure
        // the error code, so the assertion shows which one came back.
        final Integer[] sent = {null};
        MHCore.getInstance().getLoginService().requestVerificationCode(null, null, phone, "phone",
                new MHOperationCallback.JsonCallback() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        sent[0] = result.get("ret").getAsInt();
                    }

                    @Override
                    public void onFailure(int errCode, JsonObject failedResult) {
                        sent[0] = errCode;
                    }
                });
        await(() -> sent[0] != null);
        assertEquals(0, (int) sent[0]);
        // 0 on success, otherwise the error code.
        final Integer[] login = {null};
        MHCore.getInstance().getLoginService().login(phone, server.accounts().pendingCode(phone), "phone",
                new MHOperationCallback.SimpleCallback() {
                    @Override
                    protected void onSuccess() {
                        login[0] = 0;
                    }

                    @Override
                    protected void onFailure(int errCode) {
                        login[0] = errCode;
                    }
                });
        await(() -> login[0] != null);
        assertEquals(0, (int) login[0]);
        // Sign-in counts as finished only once the user's own contact is loaded, since tests read
        // its id.
        await(() -> MHCore.getInstance().getContactService().getSelfContact() != null);
    }

    /** Runs the main looper (the SDK's service thread here) until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met");
    }
}
