package org.linphone;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's linphone layer over the engine stand-in: service, calls, registration, audio rules. */
@RunWith(RobolectricTestRunner.class)
public class LinphoneLayerTest {
    private Application app;
    private ServiceController<LinphoneService> service;
    /**
     * The manager's listeners and event bus outlive a test, so the recorder is added in setUp and
     * removed in tearDown.
     */
    private final Recorder recorder = new Recorder();

    /** What the app's listeners are told, in order. */
    public static class Recorder implements LinphoneSimpleListener.LinphoneOnCallStateChangedListener,
            LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener {
        /**
         * States may be reported from another thread, so they are queued and await polls for them.
         */
        final BlockingQueue<Object> states = new LinkedBlockingQueue<>();
        boolean serviceCreated;

        @Override
        public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
            states.add(state);
        }

        @Override
        public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {
            states.add(state);
        }

        @Subscribe
        public void onEvent(LinphoneService.Event_serviceCreated event) {
            serviceCreated = true;
        }

        /**
         * Takes states until last appears (compared by identity) and returns all of them, last
         * included; each state gets 3 s, and the states taken are used up for the next call.
         */
        List<Object> await(Object last) throws InterruptedException {
            List<Object> seen = new ArrayList<>();
            Object s;
            do {
                s = states.poll(3, TimeUnit.SECONDS);
                assertNotNull("timed out after " + seen, s);
                seen.add(s);
            } while (s != last);
            return seen;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MHAppRuntimeInfo.setApplication(app);
        try {
            MHConstants.setDeviceType(MHConstants.DeviceType.APP);
        } catch (AssertionError alreadySet) {
            // set by an earlier test in this sandbox
        }
        LinphoneManager.addListener(recorder);
        LinphoneManager.getEventBus().register(recorder);
    }

    @After
    public void tearDown() {
        LinphoneManager.removeListener(recorder);
        LinphoneManager.getEventBus().unregister(recorder);
        // The service is destroyed so that the next test starts with no core.
        if (service != null) service.destroy();
    }

    private LinphoneCore startService() {
        // create runs the service's onCreate, which makes the core that getLc returns.
        service = Robolectric.buildService(LinphoneService.class).create();
        return LinphoneManager.getLc();
    }

    @Test
    public void startingTheServiceMakesTheCoreAndReadyCallbackRuns() {
        final boolean[] ready = {false};
        LinphoneUtils.startServiceAndWaitUntilReady(new LinphoneUtils.ServiceReadyCallback() {
            @Override
            public void call() {
                ready[0] = LinphoneManager.getLc2() != null;
            }
        });
        // The start request is only recorded here, so the service is not yet running.
        assertEquals(LinphoneService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // The callback waits for the service, so running the looper alone does not call it.
        assertFalse(ready[0]);

        LinphoneCore lc = startService();
        assertNotNull(lc);
        assertTrue(recorder.serviceCreated);
        // Once the service is up, the ready callback runs from the main looper; advancing its
        // clock by 100 ms is enough for it to run.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(ready[0]);

        service.destroy();
        service = null;
        // Destroying the service clears both the core and the ready flag.
        assertNull(LinphoneManager.getLc());
        assertFalse(LinphoneService.isReady());
    }

    @Test
    public void callThroughManagerRunsItsStatesAndHangupEndsIt() throws Exception {
        LinphoneCore lc = startService();
        // no account yet: the call cannot be placed
        assertNull(LinphoneManager.getInstance().newOutgoingCall(7L, "conf1", "group", true));

        // Registration is reported later, so the test waits for RegistrationOk before checking
        // isRegistered.
        LinphoneUtils.updateSipAccount("1001", "127.0.0.1:6650", "secret");
        recorder.await(LinphoneCore.RegistrationState.RegistrationOk);
        assertTrue(LinphoneManager.isRegistered());

        LinphoneCall call = LinphoneManager.getInstance().newOutgoingCall(7L, "conf1", "group", true);
        assertNotNull(call);
        // The remote address combines the conference id with the server of the registered account.
        assertEquals("sip:conf1@127.0.0.1:6650", call.getRemoteAddress());
        // The states must arrive exactly in this order, with no others in between.
        assertEquals(java.util.Arrays.asList(LinphoneCall.State.OutgoingInit, LinphoneCall.State.OutgoingProgress,
                LinphoneCall.State.Connected, LinphoneCall.State.StreamsRunning),
                recorder.await(LinphoneCall.State.StreamsRunning));
        assertSame(call, lc.getCurrentCall());
        assertTrue(call.getConnectedTime() > 0);
        assertTrue(call.getCurrentParamsCopy().getVideoEnabled());

        lc.terminateCall(call);
        assertEquals(java.util.Arrays.asList(LinphoneCall.State.CallEnd, LinphoneCall.State.CallReleased),
                recorder.await(LinphoneCall.State.CallReleased));
        assertEquals(0, lc.getCallsNb());
        // A call that connected and was then hung up locally is logged as Success.
        assertEquals(LinphoneCallLog.CallStatus.Success, call.getCallLog().getStatus());

        LinphoneManager.stopRegisterSip();
        recorder.await(LinphoneCore.RegistrationState.RegistrationCleared);
        assertFalse(LinphoneManager.isRegistered());
    }

    @Test
    public void callUtilAudioRulesReachTheCore() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        // -1 means no volume has ever been saved.
        MHLinphonePreference.getInstance().CONF_VOLUME.set(-1);
        LinphoneCore lc = startService();
        // never saved: the default 12 (clamped to the stream's maximum) sets the level at start
        int defaultVolume = Math.min(12, max);
        // For example, with a volume of 12: (int) (3.5 * 12 + 40) = 82.
        assertEquals((int) (3.5 * defaultVolume + 40), field(lc, "playLevel"));

        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, max - 1, 0);
        // From max - 1, a step of +3 stops at max, and the new volume is also saved to
        // CONF_VOLUME.
        CallUtil.adjustVolume(3);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals(max, (int) MHLinphonePreference.getInstance().CONF_VOLUME.get());
        assertEquals((int) (3.5 * max + 40), field(lc, "playLevel"));
        assertEquals(4f, field(lc, "playbackGain"));

        // The volume stops at 0, but the level is still 3.5 * 0 + 40 = 40, not silent.
        CallUtil.adjustVolume(-100);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals(40, field(lc, "playLevel"));

        // staying at zero forces the silent pair
        CallUtil.adjustVolume(-1);
        assertEquals(0, field(lc, "playLevel"));
        assertEquals(-20f, field(lc, "playbackGain"));

        // With ring level 0, the ring follows the auto-answer setting; with SOUND_SILENCE, the
        // silence file is used even when auto answer is on.
        MHLinphonePreference.getInstance().RING_LEVEL.set(0);
        CallUtil.setAutoAnswer(true);
        assertEquals(LinphoneManager.m_sAutoAnswerSoundFile, field(lc, "ring"));
        assertTrue(CallUtil.isAutoAnswer());
        CallUtil.setAutoAnswer(false);
        assertEquals(LinphoneManager.m_sRingSoundFile, field(lc, "ring"));
        MHLinphonePreference.getInstance().RING_LEVEL.set(LinphoneManager.SOUND_SILENCE);
        CallUtil.setAutoAnswer(true);
        assertEquals(LinphoneManager.m_sRingSilenceFile, field(lc, "ring"));
    }

    /** The stand-in keeps its state private; the test reads it. */
    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on that class itself, not ones inherited
        // from a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
