package com.telvilix.mhalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.dormetra.util.MHAppPreference;

import com.google.gson.JsonObject;
import com.telvilix.dm.DeviceManager;
import com.telvilix.dm.DMHandler;
import com.telvilix.mhalarm.alarm.alarms.CpuAlarmGenerator;
import com.telvilix.mhalarm.alarm.events.ConfVideoStreamError;
import com.telvilix.mhalarm.utils.AlarmCacheHelper;
import com.telvilix.mhalarm.utils.ResourceHelper;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.DmApi;
import stubserver.StubServer;

/**
 * Device management and alarm reporting against the server replacement, signed in through
 * MHCore: the dm config fetched by DeviceManager (the first endpoint answering 404, so the second
 * one serves it) changing a preference item; an alarm raised twice reaching /dm/alarm once; a
 * conference video stream error event refused (500), told to its callback and sent again.
 */
@RunWith(RobolectricTestRunner.class)
public class DmServerTest {
    /**
     * This is the sign-in account, and the dm config request must carry it as telNo.
     */
    private static final String PHONE = "008613800000010";

    private StubServer server;
    private DmApi dm;
    private Object deviceType;
    private Field deviceTypeField;

    @Before
    public void setUp() throws Exception {
        MHAppRuntimeInfo.setChannel("cn.com.dormetra.phonecall");
        MHAppRuntimeInfo.setApplication(RuntimeEnvironment.getApplication());
        // alarms are a TV job (they carry the TV serial); the device type is set once a process
        deviceTypeField = MHConstants.class.getDeclaredField("deviceType");
        deviceTypeField.setAccessible(true);
        // Keep the previous device type for tearDown.
        deviceType = deviceTypeField.get(null);
        deviceTypeField.set(null, MHConstants.DeviceType.TV);
        server = new StubServer();
        dm = server.dm();
        // The port is read back after start, and every host entry uses whatever port the
        // replacement took.
        server.start(0, -1);
        String port = String.valueOf(server.getHttpPort());
        MHServerHosts.init(Collections.singletonList(new MHServerHosts(
                        "127.0.0.1", "127.0.0.1", "127.0.0.1", "127.0.0.1", port, port, port)),
                Collections.singletonList("local"), 0, 0);
        MHServerHosts.setCurrentEnvironment("public");
        // Plain http, as in a non-debug build, so the hosts above are reached as given.
        MHConstants.setDebug(false);
        MHCore.getInstance().initServices();
        // Drop any sign-in left by an earlier test, and post the status so the services see the
        // user signed out before signIn.
        MHSDKPreference.getInstance().loginUser.set(null);
        MHSDKPreference.getInstance().loginToken.set(null);
        MHSDKPreference.getInstance().loginStatus.setAndCommit(null);
        MHCore.getInstance().getEventBus().post(new MHILoginService.MessageEventLoginStatus());
        signIn();
    }

    @After
    public void tearDown() throws Exception {
        // the upload thread outlives the test: hold it, and drop what waits in its cache
        ResourceHelper.getInstance().setLoginState(false);
        // Switching uploads off and draining the cache keeps the next test from sending this
        // test's alarms.
        MHAppPreference.getInstance().alarmUpload.remove();
        while (AlarmCacheHelper.getInstance().poll() != null) {
            // dropped
        }
        // Without this, a wait left over from a refused report would delay the next test's upload.
        AlarmExcutor.getInstance().resetRetryWait();
        final boolean[] out = {false};
        // The test waits for either outcome, since only the end of the logout matters here.
        MHCore.getInstance().getLoginService().logout(new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                out[0] = true;
            }

            @Override
            protected void onFailure(int errCode) {
                out[0] = true;
            }
        });
        awaitTrue(() -> out[0]);
        // The server is shut down after the logout so that the logout request can still reach it.
        server.shutdown();
        // Put back the device type held before setUp.
        deviceTypeField.set(null, deviceType);
    }

    @Test
    public void dmConfigFromServerChangesPreferenceItem() throws Exception {
        MHSDKPreference pref = MHSDKPreference.getInstance();
        pref.qosLossRateLimitMax.set(80);
        // The first config endpoint answers 404, so the fetch has to go on to the second.
        dm.setConfigStatus(404);
        dm.setConfig(GsonUtil.parseJsonObject(
                "{\"QOS_LOSS_RATE_LIMIT_MAX\": {\"value\": \"60\", \"override\": true}}"));
        final List<String> handled = new ArrayList<>();
        DeviceManager.getInstance().registerHandlers(Collections.<DMHandler>singletonList(new DMHandler() {
            @Override
            public String getKey() {
                return "QOS_LOSS_RATE_LIMIT_MAX";
            }

            @Override
            public void handle(String value, boolean override) {
                handled.add(value);
            }
        }));

        DeviceManager.getInstance().fetchDmConfig();
        // The handler call marks the end of the fetch and the dispatch.
        awaitTrue(() -> !handled.isEmpty());

        assertEquals(PHONE, dm.configRequests().get(0).get("telNo").getAsString());
        assertEquals("the 404 turned the fetch to the second endpoint", 1, dm.configV2Requests().size());
        assertEquals(60, (int) pref.qosLossRateLimitMax.get());
        // Remove the local setting so that it does not carry into other tests.
        pref.qosLossRateLimitMax.remove();
    }

    @Test
    public void alarmRaisedTwiceIsReportedOnce() throws Exception {
        // Nothing is uploaded until uploads are switched on and the login state is set.
        startUploads();
        CpuAlarmGenerator cpu = new CpuAlarmGenerator();
        AlarmExcutor.getInstance().addAlarm(cpu.generate(95));
        AlarmExcutor.getInstance().addAlarm(cpu.generate(97));

        awaitTrue(() -> !dm.alarms().isEmpty());
        JsonObject alarm = dm.alarms().get(0);
        assertEquals("1", alarm.get("alarmID").getAsString());
        assertEquals("GENERATE", alarm.get("type").getAsString());
        assertEquals(95, alarm.getAsJsonArray("general").get(0).getAsJsonObject().get("cpuUsedRate").getAsInt());
        // This gives the repeat time to reach the server if it had not been filtered.
        Thread.sleep(3500);
        assertEquals("the repeat was filtered", 1, dm.alarms().size());
    }

    @Test
    public void videoStreamErrorRefusedReachesFailurePathAndIsSentAgain() throws Exception {
        startUploads();
        // The first report is refused. The callback switches the server back to 200, so the resend
        // succeeds.
        dm.setReportStatus(500);
        final int[] failed = {0};
        ConfVideoStreamError error = new ConfVideoStreamError("conf1", 4000, 3, 1);
        error.setOperationCallback(new MHOperationCallback<JsonObject, JsonObject>() {
            @Override
            public void onFailure(int errCode, JsonObject failedResult) {
                failed[0] = errCode;
                dm.setReportStatus(200);
            }
        });
        AlarmExcutor.getInstance().addAlarm(error);

        awaitTrue(() -> failed[0] != 0);
        assertEquals(500, failed[0]);
        // A refused report stores no event.
        assertTrue(dm.events().isEmpty());

        // The event is sent again without being added again.
        awaitTrue(() -> !dm.events().isEmpty());
        JsonObject event = dm.events().get(0);
        assertEquals("10001", event.get("eventID").getAsString());
        JsonObject keys = event.getAsJsonArray("keys").get(0).getAsJsonObject();
        assertEquals("conf1", keys.get("confID").getAsString());
        assertEquals(4000, keys.get("errorCode").getAsInt());
        // The uid carries the signed-in user's own contact id.
        assertEquals(MHCore.getInstance().getContactService().getSelfContactId(), keys.get("uid").getAsLong());
    }

    /** What CollectionAlarmService does on sign-in, with uploads switched on. */
    private static void startUploads() {
        MHAppPreference.getInstance().alarmUpload.set(true);
        ResourceHelper.getInstance().setLoginState(true);
    }

    private void signIn() throws Exception {
        final boolean[] sent = {false};
        MHCore.getInstance().getLoginService().requestVerificationCode(null, null, PHONE, "phone",
                new MHOperationCallback.JsonCallback() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        sent[0] = true;
                    }
                });
        awaitTrue(() -> sent[0]);
        final boolean[] done = {false};
        MHCore.getInstance().getLoginService().login(PHONE, server.accounts().pendingCode(PHONE), "phone",
                new MHOperationCallback.SimpleCallback() {
                    @Override
                    protected void onSuccess() {
                        done[0] = true;
                    }

                    @Override
                    protected void onFailure(int errCode) {
                        throw new AssertionError("sign-in failed: " + errCode);
                    }
                });
        awaitTrue(() -> done[0]);
        awaitTrue(() -> MHCore.getInstance().getContactService().getSelfContact() != null);
    }

    /**
     * Polls every 20 ms for up to 20 s, draining the main looper each time, since the SDK's
     * callbacks run there.
     */
    private static void awaitTrue(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met");
    }
}
