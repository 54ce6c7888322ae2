package cn.com.dormetra.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.CallIncommingActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.util.CheckAudioPermission;
import cn.com.dormetra.util.MHAppPreference;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.newtork.MHHttpsUtil;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCoreImpl;

import java.time.Duration;
import java.util.Base64;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Accounts;
import stubserver.StubServer;

import static cn.com.dormetra.ScreenTests.idle;
import static cn.com.dormetra.ScreenTests.nextStarted;
import static cn.com.dormetra.ScreenTests.pointAt;
import static cn.com.dormetra.ScreenTests.signIn;
import static cn.com.dormetra.ScreenTests.signOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An incoming conference call: another account's conference calls the signed-in user (the
 * mx.conf3.invite push, then the SIP call), CallIncommingActivity rings, and answering joins the
 * conference while declining turns the SIP call down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneCallApplication.class)
public class IncomingCallTest {
    /**
     * Conference calls reach this account; the other account creates the conference that calls it.
     */
    private static final String PHONE = "008613800000000";
    private static final String OTHER = "008613800000001";

    private StubServer server;
    private ServiceController<LinphoneService> sip;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        server.start(0, 0); // the TLS port carries the push websocket (wss on the hosts' httpsPort)
        // Built before sign-in: ring() and both tests reach the call through
        // LinphoneManager.getLc(), so the SIP service must already exist.
        sip = Robolectric.buildService(LinphoneService.class).create();
        pointAt(server);
        MHAppPreference pref = MHAppPreference.getInstance();
        // The push websocket is served on the stub's TLS port, so both preferences take that one
        // port.
        pref.httpsPort.set(server.getHttpsPort());
        pref.websocketPort.set(server.getHttpsPort());
        // The SDK's HTTPS client must accept the stub's certificate; tearDown puts null back,
        // since the static field outlives this test.
        ReflectionHelpers.setStaticField(MHHttpsUtil.class, "platformTrustManager", server.tlsTrustManager());
        // Reloaded only after the ports are set, and before signIn, so sign-in already uses the
        // stub's hosts.
        PhoneCallApplication.getInstance().loadHostsConfig();
        signIn(server, PHONE);
        // Granted up front so answering with video doesn't stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        // Sign-out posts work to the main looper: 10 rounds of 200 ms looper time plus 30 ms real
        // sleep let it finish before the SIP service and server go.
        try {
            signOut();
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(30);
            }
        } finally {
            // Null when setUp failed before the service was built.
            if (sip != null) sip.destroy();
            server.shutdown();
            ReflectionHelpers.setStaticField(MHHttpsUtil.class, "platformTrustManager", null);
        }
    }

    @Test
    public void answeringJoinsTheConference() throws Exception {
        String confId = calledByOtherConference();
        CallIncommingActivity ringing = ring(confId);

        // Robolectric's minimum recorder buffer for 44.1 kHz stereo is no whole frame (a device's
        // always is): the permission probe records at 48 kHz here
        CheckAudioPermission.sampleRate = 48000;
        try {
            click(ringing.findViewById(R.id.video_answer_btn));
        } finally {
            // Restored even when the click throws, since the static rate would leak into later
            // tests.
            CheckAudioPermission.sampleRate = 44100;
        }
        // Answering is asynchronous, so finishing is waited for, not asserted at once.
        waitFor(ringing::isFinishing);
        Intent session = nextStarted(SessionActivity.class);
        assertNotNull(session);
        assertEquals(confId, session.getStringExtra("conferenceId"));
        assertEquals(LinphoneCall.State.StreamsRunning, LinphoneManager.getLc().getCurrentCall().getState());
        assertEquals(confId, MHCore.getInstance().getConferenceService().getCurrentConference().getId());
        // the server counted the user in once the app asked to be called back in (callme)
        assertTrue(server.conferences().conf(confId).isOnline(myId()));
    }

    @Test
    public void decliningTurnsTheCallDown() throws Exception {
        String confId = calledByOtherConference();
        CallIncommingActivity ringing = ring(confId);
        // Kept before the click: the assertions below follow this call object after it has ended.
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();

        click(ringing.findViewById(R.id.hangup_btn));
        // The decline closes the screen at once; the SIP release comes later.
        assertTrue(ringing.isFinishing());
        waitFor(() -> call.getState() == LinphoneCall.State.CallReleased);
        // the app takes the call's end on its main thread (its call log) before the sign-out
        idle();
        // what the code sends: the SIP call declined
        assertEquals(603, call.getErrorInfo().getProtocolCode());
    }

    // ---- helpers ----

    private long myId() {
        return MHCore.getInstance().getContactService().getSelfContactId();
    }

    /**
     * Another account makes a conference with the user in it: the server pushes the invite, the
     * app registers SIP and asks to be called in. Answers the conference's id.
     */
    private String calledByOtherConference() throws Exception {
        // The invite arrives over the push channel, so it must be open before the conference is
        // created.
        waitForPush();
        Accounts.Account other = server.accounts().ensureAccount(OTHER, "phone");
        Accounts.Session session = server.accounts().issueToken(other, null);
        JsonObject member = new JsonObject();
        member.addProperty("uid", String.valueOf(myId()));
        member.addProperty("name", "张三");
        JsonArray members = new JsonArray();
        members.add(member);
        JsonObject body = new JsonObject();
        body.add("members", members);
        // Basic credentials of "token:0:v1"; a token "abc" is sent as "YWJjOjA6djE=".
        Request request = new Request.Builder()
                .url("http://127.0.0.1:" + server.getHttpPort() + "/conf/createconf")
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((session.token + ":0:v1").getBytes("UTF-8")))
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                .build();
        String confId;
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
            confId = com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject().get("id").getAsString();
        }
        // After the push the app asks to be called in; ring() may only place the call once the
        // server counts the user online.
        waitFor(() -> server.conferences().conf(confId).isOnline(myId()));
        return confId;
    }

    /** The SIP server calls the device into the conference; the app shows the ringing screen. */
    private CallIncommingActivity ring(String confId) throws Exception {
        ((LinphoneCoreImpl) LinphoneManager.getLc()).receiveCall("\"" + confId + "\" <sip:" + confId + "@127.0.0.1>");
        waitFor(() -> nextStarted(CallIncommingActivity.class) != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(confId, intent.getStringExtra("confId"));
        // Robolectric records the start without launching it, so the screen is built from the
        // recorded intent.
        CallIncommingActivity ringing = Robolectric.buildActivity(CallIncommingActivity.class, intent).setup().get();
        assertTrue(!ringing.isFinishing());
        return ringing;
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper (and the SDK's clock-driven ticker) while the requests go out, for at most 20 s. */
    private static void waitFor(Condition condition) throws Exception {
        // Wall-clock deadline of 20 s, checked before each round.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // 100 ms of looper time per round, plus a 20 ms real sleep so the network threads get
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The push channel opens on the SDK's one-second ticker. */
    private static void waitForPush() throws Exception {
        waitFor(() -> MHCore.getInstance().getPushService().isReady());
    }

    private static void click(android.view.View view) {
        view.performClick();
        // Runs what the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
