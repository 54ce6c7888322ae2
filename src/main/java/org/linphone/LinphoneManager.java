/*
 * Builds the core from LinphonePreferences, applies the ring, volume and video level settings, and
 * starts a timer that calls iterate() until destroy(). The timer task and every static
 * synchronized method share the class lock, so iterate() never overlaps with creating or
 * destroying the core. callState and registrationState reports go to registered
 * LinphoneSimpleListener objects according to the interfaces they implement; media events go
 * through a private EventBus. It also picks the audio route from headset and proximity state and
 * ties proximity listeners to the platform sensor.
 */
package org.linphone;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.telvilix.mhsdk.util.MxLog;

import org.greenrobot.eventbus.EventBus;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreImpl;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns the engine's core while LinphoneService runs: creates it, runs its loop on a timer thread
 * (so engine reports arrive off the main thread) and hands its reports on to the
 * LinphoneSimpleListeners. Its own event bus carries the engine's media events.
 */
public class LinphoneManager implements LinphoneCoreListener {

    /** MHLinphonePreference.RING_LEVEL value of the silent ring ("关"). */
    public static final int SOUND_SILENCE = -2;

    /** Ring files: the normal ring, silence, and the tone of an auto-answered call. */
    public static String m_sRingSoundFile;
    public static String m_sRingSilenceFile;
    public static String m_sAutoAnswerSoundFile;

    /** Lists the audio outputs (API 23+), to tell whether a headset is connected. */
    public static IAudioHelper audioHelper;

    /**
     * 20 ms between iterate() calls, about 50 per second.
     */
    private static final long ITERATE_PERIOD_MS = 20;

    /**
     * Set by createAndStart() and cleared by destroy(), both under the class lock.
     */
    private static LinphoneManager instance;
    /**
     * True from destroy() until the next createAndStart(); while it is set,
     * getLcIfManagerNotDestroyedOrNull() returns null.
     */
    private static boolean sExited;
    /**
     * A bus of its own, separate from EventBus.getDefault(), so subscribers to the engine events
     * must register on getEventBus().
     */
    private static final EventBus eventBus = EventBus.builder().build();
    /**
     * Copy-on-write, so the timer thread can iterate it for engine reports while other threads add
     * or remove listeners.
     */
    private static final List<LinphoneSimpleListener> simpleListeners = new CopyOnWriteArrayList<>();
    /**
     * Maps each app listener to the sensor listener made for it, so deregistration finds the one
     * to unregister; guarded by synchronizing on the map.
     */
    private static final Map<ProximityChangedListener, SensorEventListener> proximityListeners = new HashMap<>();

    private final Context context;
    private LinphoneCore mLc;
    private Timer timer;

    private LinphoneManager(Context c) {
        // The application context is kept, so the manager, which lives until destroy(), holds no
        // Activity or Service.
        context = c.getApplicationContext();
        String basePath = context.getFilesDir().getAbsolutePath();
        // The ring paths are static, and each new manager rewrites them under the app's files
        // directory.
        m_sRingSoundFile = basePath + "/ring.wav";
        m_sRingSilenceFile = basePath + "/ring_silence.wav";
        m_sAutoAnswerSoundFile = basePath + "/ring_auto_answer.wav";
    }

    /** Called by LinphoneService.onCreate. */
    static synchronized LinphoneManager createAndStart(Context c) {
        // A second start without destroy() in between is an error.
        if (instance != null) {
            throw new RuntimeException("Linphone Manager is already initialized");
        }
        instance = new LinphoneManager(c);
        // Cleared before the core starts, so the timer's ticks can reach the new core.
        sExited = false;
        // Runs under the class lock, so the first tick, due at once, waits until this method
        // returns.
        instance.startLibLinphone();
        return instance;
    }

    private void startLibLinphone() {
        // The manager is the core's listener, so callState and registrationState below receive its
        // reports.
        mLc = new LinphoneCoreImpl(this, LinphonePreferences.instance().getConfig());

        // A new core takes the ring, the volume and the video level the preferences hold.
        CallUtil.setAutoAnswer(CallUtil.isAutoAnswer());
        CallUtil.initAudioVolumeAndLevel();
        MHLinphonePreference.getInstance().VIDEO_LEVEL.apply();

        timer = new Timer("Linphone scheduler");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (LinphoneManager.class) {
                    LinphoneCore lc = getLcIfManagerNotDestroyedOrNull();
                    if (lc != null) {
                        lc.iterate();
                    }
                }
            }
        }, 0, ITERATE_PERIOD_MS);

        // Posted once the core exists and the timer is scheduled.
        eventBus.post(new Event_initLibLinphone());
    }

    /** Called by LinphoneService.onDestroy. */
    static synchronized void destroy() {
        if (instance == null) return;
        // The flag goes up first. With the class lock held no tick is running, and a tick already
        // waiting on the lock then sees the flag and skips the destroyed core.
        sExited = true;
        instance.timer.cancel();
        instance.mLc.destroy();
        instance.mLc = null;
        instance = null;
    }

    /**
     * Throws instead of returning null; isInstanciated() or getLc() serve where the manager may be
     * absent.
     */
    public static synchronized LinphoneManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("Linphone Manager should be created before accessed");
        }
        return instance;
    }

    public static synchronized boolean isInstanciated() {
        return instance != null;
    }

    /** The core, or null while the service has not created it. */
    public static synchronized LinphoneCore getLc() {
        return instance == null ? null : instance.mLc;
    }

    /** The core of the running manager; throws when there is no manager. */
    public static LinphoneCore getLc2() {
        return getInstance().mLc;
    }

    public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        if (sExited || instance == null) {
            return null;
        }
        return instance.mLc;
    }

    public static EventBus getEventBus() {
        return eventBus;
    }

    public static void addListener(LinphoneSimpleListener listener) {
        // Adding the same listener twice keeps one entry, so it gets each report once.
        if (!simpleListeners.contains(listener)) {
            simpleListeners.add(listener);
        }
    }

    public static void removeListener(LinphoneSimpleListener listener) {
        simpleListeners.remove(listener);
    }

    /** Whether the default account is registered with the SIP server. */
    public static boolean isRegistered() {
        // False when there is no core or no default proxy config.
        LinphoneCore lc = getLcIfManagerNotDestroyedOrNull();
        LinphoneProxyConfig proxyConfig = lc == null ? null : lc.getDefaultProxyConfig();
        return proxyConfig != null && proxyConfig.isRegistered();
    }

    /** Unregisters the default account; LinphoneUtils.updateSipAccount registers it again. */
    public static void stopRegisterSip() {
        LinphoneCore lc = getLcIfManagerNotDestroyedOrNull();
        LinphoneProxyConfig proxyConfig = lc == null ? null : lc.getDefaultProxyConfig();
        if (proxyConfig == null) return;
        // The change is made between edit() and done(); done() applies it.
        proxyConfig.edit();
        proxyConfig.enableRegister(false);
        proxyConfig.done();
    }

    /**
     * Calls the conference whose SIP address is sipUri (a full "sip:" URI or a user at the
     * default account's domain). Returns null when there is no account or no address.
     */
    public LinphoneCall newOutgoingCall(long userId, String sipUri, String groupId, boolean videoEnabled) {
        // The core is read once into a local, so the checks and the call use the same object.
        LinphoneCore lc = mLc;
        LinphoneProxyConfig proxyConfig = lc == null ? null : lc.getDefaultProxyConfig();
        if (proxyConfig == null || TextUtils.isEmpty(sipUri)) {
            MxLog.error("cannot call", userId, sipUri, groupId, proxyConfig);
            return null;
        }
        // A bare user gets the default account's domain: "1001" with domain d becomes
        // "sip:1001@d"; an address already starting with "sip:" is used as given.
        String uri = sipUri.startsWith("sip:") ? sipUri : "sip:" + sipUri + "@" + proxyConfig.getDomain();
        // Default parameters, with only video switched on or off per call.
        LinphoneCallParams params = lc.createDefaultCallParameters();
        params.setVideoEnabled(videoEnabled);
        MxLog.info(userId, groupId, uri, videoEnabled);
        return lc.invite(uri, params);
    }

    public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        LinphoneCore lc = mLc;
        // Without a core the call is not accepted and nothing is reported.
        if (lc != null) {
            lc.acceptCallWithParams(call, params);
        }
    }

    /** Loudspeaker, unless a headset is connected or the phone is at the ear. */
    public void routeAudioToTheBest(boolean proximityNear) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // E.g. away from the ear with no headset gives the speaker; being near or having a headset
        // turns it off.
        boolean speaker = !proximityNear && !isHeadsetConnected(am);
        MxLog.debug(proximityNear, speaker);
        // Both the system route and the core's speaker flag are set, so they agree.
        am.setSpeakerphoneOn(speaker);
        LinphoneCore lc = mLc;
        if (lc != null) {
            lc.enableSpeaker(speaker);
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean isHeadsetConnected(AudioManager am) {
        // On API 23+ with a helper the output list decides alone: an empty list or no match gives
        // false, with no fallback to the older checks.
        if (audioHelper != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (AudioDeviceInfo device : audioHelper.getAudioDevicesOutputs(am)) {
                switch (device.getType()) {
                    case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                    case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                    case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    case AudioDeviceInfo.TYPE_USB_HEADSET:
                        return true;
                    default:
                        break;
                }
            }
            return false;
        }
        // Older path: the deprecated wired-headset and Bluetooth SCO flags.
        return am.isWiredHeadsetOn() || am.isBluetoothScoOn();
    }

    public static void registerProximityChangedListener(Activity activity, final ProximityChangedListener listener) {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // No sensor manager or no proximity sensor: only a warning, nothing is registered and the
        // listener is never called.
        final Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (sensor == null) {
            MxLog.warn("no proximity sensor");
            return;
        }
        synchronized (proximityListeners) {
            // A listener that is already registered is not registered twice.
            if (proximityListeners.containsKey(listener)) return;
            // With a sensor range of 5, a reading of 0 reports near and a reading of 5 reports
            // far.
            SensorEventListener sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // near: the distance is below the sensor's range
                    listener.onProximityChanged(event.values[0] < sensor.getMaximumRange());
                }

                @Override
                public void onAccuracyChanged(Sensor s, int accuracy) {
                }
            };
            // Registering and storing happen in one locked block, so deregistration sees both or
            // neither.
            sm.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            proximityListeners.put(listener, sensorListener);
        }
    }

    public static void deregisterProximityChangedListener(Activity activity, ProximityChangedListener listener) {
        SensorEventListener sensorListener;
        synchronized (proximityListeners) {
            // Removed under the lock and unregistered outside it; an unknown listener does
            // nothing.
            sensorListener = proximityListeners.remove(listener);
        }
        // The activity serves only to reach the sensor manager; it need not be the one that
        // registered.
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorListener != null && sm != null) {
            sm.unregisterListener(sensorListener);
        }
    }

    // ====== engine reports

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        MxLog.info(call, state, message);
        // Only listeners that implement the call-state interface get the report, in the order they
        // were added.
        for (LinphoneSimpleListener listener : simpleListeners) {
            if (listener instanceof LinphoneSimpleListener.LinphoneOnCallStateChangedListener) {
                ((LinphoneSimpleListener.LinphoneOnCallStateChangedListener) listener)
                        .onCallStateChanged(call, state, message);
            }
        }
    }

    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig proxyConfig,
                                  LinphoneCore.RegistrationState state, String message) {
        MxLog.info(proxyConfig, state, message);
        // Only the state is passed on; the proxy config and the message go to the log alone.
        for (LinphoneSimpleListener listener : simpleListeners) {
            if (listener instanceof LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener) {
                ((LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener) listener)
                        .onRegistrationStateChanged(state);
            }
        }
    }

    // ====== types

    public interface IAudioHelper {
        /**
         * The current audio output devices; asked only on API 23 and up.
         */
        AudioDeviceInfo[] getAudioDevicesOutputs(@NonNull AudioManager audioManager);
    }

    public interface ProximityChangedListener {
        /**
         * isClose is true when the reading is below the sensor's maximum range.
         */
        void onProximityChanged(boolean isClose);
    }

    /** Posted on getEventBus() once a new core is up. */
    public static class Event_initLibLinphone {
    }

    // Media events of the engine, on getEventBus().

    public static class MessageEventCameraIdReset {
    }

    public static class MessageEventEncoderLevelChanged {
        public final int levelAfter;

        public MessageEventEncoderLevelChanged(int levelAfter) {
            this.levelAfter = levelAfter;
        }
    }

    /** Loss on one stream: issend 1 = up, 0 = down; type 0 = audio, 1 = video. */
    public static class MessageEventQosNotify {
        public final LinphoneCall call;
        public final int issend, type, label, level, memberid, lostRateNoNack, lostRateValidNack;

        public MessageEventQosNotify(LinphoneCall call, int issend, int type, int label, int level,
                                     int memberid, int lostRateNoNack, int lostRateValidNack) {
            this.call = call;
            this.issend = issend;
            this.type = type;
            this.label = label;
            this.level = level;
            this.memberid = memberid;
            this.lostRateNoNack = lostRateNoNack;
            this.lostRateValidNack = lostRateValidNack;
        }
    }

    public static class MessageEventUpdateQosNotify {
        public final LinphoneCall call;
        public final int issend, type, label, level, memberid, loserate;

        public MessageEventUpdateQosNotify(LinphoneCall call, int issend, int type, int label, int level,
                                           int memberid, int loserate) {
            this.call = call;
            this.issend = issend;
            this.type = type;
            this.label = label;
            this.level = level;
            this.memberid = memberid;
            this.loserate = loserate;
        }
    }

    /** action 1 = up a level, -1 = down; label -1 = every stream. */
    public static class MessageEventReselectVideoStream {
        public final int label, action, memberid;

        public MessageEventReselectVideoStream(int label, int action, int memberid) {
            this.label = label;
            this.action = action;
            this.memberid = memberid;
        }
    }

    public static class MessageEventTickerNotify {
        public final int type, delay;

        public MessageEventTickerNotify(int type, int delay) {
            this.type = type;
            this.delay = delay;
        }
    }

    public static class MessageEventVideoPlayError4Camera {
        public final LinphoneCall call;
        public final boolean occurs;
        public final int errorCode, cameraId, level;

        public MessageEventVideoPlayError4Camera(LinphoneCall call, boolean occurs, int errorCode,
                                                 int cameraId, int level) {
            this.call = call;
            this.occurs = occurs;
            this.errorCode = errorCode;
            this.cameraId = cameraId;
            this.level = level;
        }
    }

    public static class MessageEventVideoPlayError4Stream {
        public final LinphoneCall call;
        public final boolean occurs;
        public final int errorCode, memberid, label;

        public MessageEventVideoPlayError4Stream(LinphoneCall call, boolean occurs, int errorCode,
                                                 int memberid, int label) {
            this.call = call;
            this.occurs = occurs;
            this.errorCode = errorCode;
            this.memberid = memberid;
            this.label = label;
        }
    }

    public static class MessageEventVideoSizeChanged {
        public final int label, newSize;

        public MessageEventVideoSizeChanged(int label, int newSize) {
            this.label = label;
            this.newSize = newSize;
        }
    }

    public static class MessageEventVideoStreamReceived {
        public final int labelid;

        public MessageEventVideoStreamReceived(int labelid) {
            this.labelid = labelid;
        }
    }

    public static class MessageEventVoiceLevelNotify {
        public final int voiceLevel;

        public MessageEventVoiceLevelNotify(int voiceLevel) {
            this.voiceLevel = voiceLevel;
        }
    }

    /** Captured audio, for the voice assistant. */
    public static class MessageEventVoiceNotify {
        public final byte[] buf;

        public MessageEventVoiceNotify(byte[] buf) {
            this.buf = buf;
        }
    }
}
