package cn.com.dormetra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import cn.com.dormetra.util.MHAppPreference;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.SdkSetup.Simple;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.newtork.MHHttpsUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.TimeClock;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubserver.Accounts;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: the app pointed at the server replacement, a sign-in through the
 * login service (where the login screens end), the sign-out that ends a test, and the waits on
 * this test's main looper.
 */
public final class ScreenTests {
    private ScreenTests() {
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** What InputServerAddressDialog stores: one address for all hosts, plain http. */
    public static void pointAt(StubServer server) {
        MHAppPreference pref = MHAppPreference.getInstance();
        pref.securityHost.set("127.0.0.1");
        pref.casHost.set("127.0.0.1");
        pref.pgmHost.set("127.0.0.1");
        pref.httpPort.set(server.getHttpPort());
        pref.https.set(false);
        pref.serverHostIndex.set(0);
        pref.useLocalConfig.set(true);
    }

    /** The user's push channel, on the hosts' TLS port, whose self-signed certificate the device trusts. */
    public static void openPushChannel(StubServer server) throws Exception {
        MHAppPreference pref = MHAppPreference.getInstance();
        pref.httpsPort.set(server.getHttpsPort());
        pref.websocketPort.set(server.getHttpsPort());
        ReflectionHelpers.setStaticField(MHHttpsUtil.class, "platformTrustManager", server.tlsTrustManager());
        PhoneCallApplication.getInstance().loadHostsConfig();
        // the program opens it on a timer
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return MHCore.getInstance().getPushService().isReady();
        });
    }

    /** The phone's code asked for and given back, as the login screens (StartTest) end in it. */
    public static void signIn(StubServer server, String phone) throws Exception {
        MHILoginService login = MHCore.getInstance().getLoginService();
        login.requestVerificationCode(null, null, phone, "phone", new MHOperationCallback.JsonCallback() {
        });
        waitFor(() -> server.accounts().pendingCode(phone) != null);
        Simple done = new Simple();
        login.login(phone, server.accounts().pendingCode(phone), "phone", done);
        waitFor(() -> done.done);
        assertEquals(0, done.errCode);
        assertTrue(login.isLoggedIn());
        waitFor(() -> MHCore.getInstance().getContactService().getSelfContact() != null);
    }

    /** The IM sign-in that a login starts stores its account in the user's data; wait for it before a sign-out. */
    public static void waitForTheImAccount() throws Exception {
        waitFor(() -> !StringUtil.isEmpty(MHCore.getInstance().getImService().getImAccount()[0]));
    }

    /**
     * The user signs out as the me tab does. The logout's answer runs on this test's main looper;
     * the next test's login waits for it.
     */
    public static void signOut() throws Exception {
        MHILoginService login = MHCore.getInstance().getLoginService();
        if (login.isLoggedIn()) {
            PhoneCallApplication.logout();
        }
        Semaphore lock = ReflectionHelpers.getField(ReflectionHelpers.getField(login, "runningMutex"), "semaphore");
        waitFor(() -> login.getLoginStatus() != MHILoginService.LoginStatus.LOGGED_IN && lock.availablePermits() > 0);
        // the logout's two requests can cross under load: the ticket's deletion ends the token that
        // the sign-out request still carries, whose 401 marks the login expired after the logout,
        // and the user's data stays open for the next test; the expired login's logout closes it
        if (login.getLoginStatus() == MHILoginService.LoginStatus.LOGGED_EXPIRED) {
            login.logout(null);
            waitFor(() -> lock.availablePermits() > 0);
        }
    }

    /** A request of another user's client to the server, with that user's token; its answer. */
    public static JsonObject postAs(StubServer server, String account, String path, String json) throws Exception {
        Accounts.Session other = server.accounts().issueToken(server.accounts().ensureAccount(account, "phone"), "tgt-other");
        String auth = "Basic " + Base64.getEncoder().encodeToString(
                (other.token + ":" + System.currentTimeMillis() + ":v1").getBytes(StandardCharsets.UTF_8));
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getHttpPort() + path)
                .header("Authorization", auth)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response answer = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, answer.code());
            return JsonParser.parseString(answer.body().string()).getAsJsonObject();
        }
    }

    /** The pushes the account's own client receives on its push channel. */
    public static List<String> listenAs(StubServer server, String account) throws Exception {
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        boolean[] identified = {false};
        Accounts.Session session = server.accounts().issueToken(server.accounts().ensureAccount(account, "phone"), "tgt-" + account);
        String token = "Basic " + Base64.getEncoder().encodeToString(
                (session.token + ":" + System.currentTimeMillis() + ":v1").getBytes(StandardCharsets.UTF_8));
        Request request = new Request.Builder().url("ws://127.0.0.1:" + server.getHttpPort() + "/push/subscribe").build();
        new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                socket.send("{\"type\":\"identify_req\",\"token\":\"" + token + "\"}");
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                if (text.contains("identify_res")) identified[0] = text.contains("\"code\":200");
                else if (text.contains("notify_req")) received.add(text);
            }
        });
        waitFor(() -> identified[0]);
        return received;
    }

    /** Registers the app's SIP account with the server replacement's SIP side; answers once it is registered. */
    public static void registerSip() throws Exception {
        final boolean[] registered = {false};
        LinphoneManager.addListener(new LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener() {
            @Override
            public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {
                if (state == LinphoneCore.RegistrationState.RegistrationOk) registered[0] = true;
            }
        });
        LinphoneUtils.updateSipAccount("1001", "127.0.0.1:6650", "secret");
        waitFor(() -> registered[0]);
    }

    /** The first started activity of this kind, the ones started before it dropped; null if none. */
    public static Intent nextStarted(Class<?> kind) {
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity(); intent != null;
             intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(kind.getName())) {
                return intent;
            }
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return null;
    }

    /** The first started service of this kind, the ones started before it dropped; null if none. */
    public static Intent nextStartedService(Class<?> kind) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(kind.getName())) return next;
        }
        return null;
    }

    /**
     * With the app's MxService running, as the app started it: the network goes and the screen's
     * bar shows 网络异常; it comes back, the server answers, the net status is ok and the bar goes.
     */
    public static void networkBarFollowsTheNetwork(Activity screen) throws Exception {
        View bar = screen.findViewById(R.id.network_unavailable_bar);
        ServiceController<MxService> service = Robolectric.buildService(MxService.class, nextStartedService(MxService.class)).create();
        ConnectivityManager manager = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        try {
            shadowOf(manager).setActiveNetworkInfo(null);
            screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor(() -> bar.getVisibility() == View.VISIBLE);
            assertEquals("网络异常", ((TextView) screen.findViewById(R.id.tv_network_description)).getText().toString());

            shadowOf(manager).setActiveNetworkInfo(network);
            screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor(() -> PhoneCallApplication.getInstance().getNetStatus() == 0 && bar.getVisibility() == View.GONE);
        } finally {
            service.destroy();
            // its token refresh stays with the process's clock, as the app means; the next tests start no MxService
            TimeClock.getInstance().unregister(service.get().refreshTokenTimer);
        }
    }

    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
