// Stand-in for the SIP/media engine (liblinphone 3 Java API), which no registry serves.
// It keeps the core's state (accounts and their registration, calls and their params, audio and
// video settings, windows) and reports state changes to its listener, the way the engine does:
// OutgoingInit from invite() itself, everything else from iterate(). With no network behind it,
// the far end answers at once: an invite goes OutgoingInit -> OutgoingProgress -> Connected ->
// StreamsRunning, and a registration goes RegistrationProgress -> RegistrationOk.
// It renders nothing and sends nothing.
package org.linphone.core;

import android.graphics.Rect;

import org.linphone.StatusListener;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneCoreImpl implements LinphoneCore {
    static final int VIDEO_PORT = 9078;

    private static final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();

    /** Mic mute changes (see MicManager) are told to these. */
    public static void addListener(StatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    static void notifyMicMuted(boolean muted) {
        for (StatusListener listener : statusListeners) {
            listener.muteChange(muted);
        }
    }

    /** The area the local preview takes on screen. */
    public static class MessageEventLocalWinAreaUpdated {
        public final Rect rect;

        public MessageEventLocalWinAreaUpdated(Rect rect) {
            this.rect = rect;
        }
    }

    /** A state change waiting for iterate(): of a call, or of an account's registration. */
    private static final class Report {
        final LinphoneCall call;
        final LinphoneCall.State callState;
        final LinphoneProxyConfig proxyConfig;
        final RegistrationState registrationState;
        final String message;

        Report(LinphoneCall call, LinphoneCall.State callState, LinphoneProxyConfig proxyConfig,
               RegistrationState registrationState, String message) {
            this.call = call;
            this.callState = callState;
            this.proxyConfig = proxyConfig;
            this.registrationState = registrationState;
            this.message = message;
        }
    }

    private final LinphoneCoreListener listener;
    private final LpConfig config;
    private final ArrayDeque<Report> pending = new ArrayDeque<>();
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<>();
    private LinphoneProxyConfig defaultProxyConfig;
    private final Map<String, String> passwords = new HashMap<>();
    private final List<LinphoneCall> calls = new ArrayList<>();
    private boolean networkReachable = true;
    private boolean destroyed;

    // audio
    private String ring;
    private int playLevel;
    private float playbackGain;
    private boolean speaker, echoCancellation, cleanEchoRef, vaddtx, audioSfu;
    // network
    private boolean nack, qosAdjust;
    private int memberId, screencastUserDelayMs;
    // video
    private int videoDevice;
    private int deviceRotation;
    private boolean videoMuted;
    private String staticPicture;
    private int videoLevel, videoPreviewLevel;
    private String preferredVideoSize;
    private final Map<Integer, String> streamVideoSizes = new HashMap<>();
    private Object previewWindow;
    private final Map<Integer, AndroidVideoWindowImpl> remoteWindows = new HashMap<>();
    private final Map<Integer, Rect> localWinAreas = new HashMap<>();
    private final Map<Integer, Integer> winZorders = new HashMap<>();

    public LinphoneCoreImpl(LinphoneCoreListener listener, LpConfig config) {
        this.listener = listener;
        this.config = config;
        log("core created");
    }

    private static void log(String msg) {
        LinphoneLogHandler.getInstance().log("linphone", LinphoneLogHandler.Info, "info", msg, null);
    }

    // ====== accounts

    @Override
    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, boolean enableRegister) {
        return new LinphoneProxyConfig(identity, proxy, enableRegister);
    }

    @Override
    public synchronized void addProxyConfig(LinphoneProxyConfig proxyConfig) {
        if (proxyConfigs.contains(proxyConfig)) return;
        proxyConfigs.add(proxyConfig);
        proxyConfig.core = this;
        updateRegistration(proxyConfig);
    }

    @Override
    public synchronized void removeProxyConfig(LinphoneProxyConfig proxyConfig) {
        if (!proxyConfigs.remove(proxyConfig)) return;
        unregister(proxyConfig);
        proxyConfig.core = null;
        if (defaultProxyConfig == proxyConfig) {
            defaultProxyConfig = null;
        }
    }

    @Override
    public synchronized void setDefaultProxyConfig(LinphoneProxyConfig proxyConfig) {
        defaultProxyConfig = proxyConfig;
    }

    @Override
    public synchronized LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    @Override
    public synchronized void addAuthInfo(String username, String password, String domain) {
        passwords.put(username + "@" + domain, password);
    }

    @Override
    public synchronized void refreshRegisters() {
        for (LinphoneProxyConfig proxyConfig : proxyConfigs) {
            updateRegistration(proxyConfig);
        }
    }

    @Override
    public synchronized void setNetworkReachable(boolean reachable) {
        boolean wasReachable = networkReachable;
        networkReachable = reachable;
        if (reachable && !wasReachable) {
            refreshRegisters();
        }
    }

    /** After an account changed (LinphoneProxyConfig.done()): registers or unregisters it. */
    synchronized void updateRegistration(LinphoneProxyConfig proxyConfig) {
        if (!proxyConfigs.contains(proxyConfig)) return;
        if (proxyConfig.wantsRegistration()) {
            if (!networkReachable) return;
            report(proxyConfig, RegistrationState.RegistrationProgress, "Registration in progress");
            report(proxyConfig, RegistrationState.RegistrationOk, "Registration successful");
        } else {
            unregister(proxyConfig);
        }
    }

    private void unregister(LinphoneProxyConfig proxyConfig) {
        RegistrationState last = proxyConfig.getState();
        for (Report r : pending) {
            if (r.proxyConfig == proxyConfig) last = r.registrationState;
        }
        if (last == RegistrationState.RegistrationOk || last == RegistrationState.RegistrationProgress) {
            report(proxyConfig, RegistrationState.RegistrationCleared, "Unregistration done");
        }
    }

    private void report(LinphoneProxyConfig proxyConfig, RegistrationState state, String message) {
        pending.add(new Report(null, null, proxyConfig, state, message));
    }

    // ====== calls

    @Override
    public LinphoneCallParams createDefaultCallParameters() {
        return new LinphoneCallParams(config.getBool("video", "automatically_initiate", false));
    }

    @Override
    public LinphoneCall invite(String uri, LinphoneCallParams params) {
        if (uri == null || destroyed) return null;
        LinphoneCall call = new LinphoneCall(true, uri,
                params == null ? createDefaultCallParameters() : params.copy());
        synchronized (this) {
            calls.add(call);
            call.setState(LinphoneCall.State.OutgoingInit);
        }
        log("invite " + uri);
        listener.callState(this, call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        synchronized (this) {
            if (!isEnding(call)) {
                report(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
                report(call, LinphoneCall.State.Connected, "Connected");
                report(call, LinphoneCall.State.StreamsRunning, "Streams running");
            }
        }
        return call;
    }

    /**
     * The far end calls this device, as the SIP server does when a conference calls the user
     * (remoteAddress: "confId" <sip:...>): IncomingReceived from the next iterate().
     */
    public synchronized LinphoneCall receiveCall(String remoteAddress) {
        LinphoneCall call = new LinphoneCall(false, remoteAddress, createDefaultCallParameters());
        calls.add(call);
        report(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    @Override
    public synchronized void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        if (call.getState() != LinphoneCall.State.IncomingReceived) return;
        if (params != null) call.params = params.copy();
        report(call, LinphoneCall.State.Connected, "Connected");
        report(call, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    @Override
    public synchronized void declineCall(LinphoneCall call, Reason reason) {
        if (call.getState() != LinphoneCall.State.IncomingReceived) return;
        call.setErrorInfo(new ErrorInfo(reason.protocolCode, reason.phrase));
        call.getCallLog().setStatus(LinphoneCallLog.CallStatus.Declined);
        end(call, "Call declined");
    }

    @Override
    public synchronized void updateCall(LinphoneCall call, LinphoneCallParams params) {
        if (params != null) call.params = params.copy();
    }

    @Override
    public synchronized void terminateCall(LinphoneCall call) {
        if (!calls.contains(call) || isEnding(call)) return;
        end(call, "Call terminated");
    }

    @Override
    public synchronized void terminateAllCalls() {
        for (LinphoneCall call : new ArrayList<>(calls)) {
            terminateCall(call);
        }
    }

    /** Drops the call's moves still pending and queues its end. */
    private void end(LinphoneCall call, String message) {
        for (Iterator<Report> it = pending.iterator(); it.hasNext(); ) {
            if (it.next().call == call) it.remove();
        }
        report(call, LinphoneCall.State.CallEnd, message);
        report(call, LinphoneCall.State.CallReleased, "Call released");
    }

    private boolean isEnding(LinphoneCall call) {
        for (Report r : pending) {
            if (r.call == call && r.callState == LinphoneCall.State.CallEnd) return true;
        }
        LinphoneCall.State s = call.getState();
        return s == LinphoneCall.State.CallEnd || s == LinphoneCall.State.CallReleased
                || s == LinphoneCall.State.Error;
    }

    private void report(LinphoneCall call, LinphoneCall.State state, String message) {
        pending.add(new Report(call, state, null, null, message));
    }

    @Override
    public synchronized LinphoneCall getCurrentCall() {
        // Gives the newest call in any state, even an unanswered incoming one. The engine gives
        // the running call, or null.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    @Override
    public synchronized LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    @Override
    public synchronized int getCallsNb() {
        return calls.size();
    }

    @Override
    public void iterate() {
        List<Report> reports;
        synchronized (this) {
            if (destroyed) return;
            reports = new ArrayList<>(pending);
            pending.clear();
        }
        for (Report r : reports) {
            if (r.call != null) {
                synchronized (this) {
                    r.call.setState(r.callState);
                    if (r.callState == LinphoneCall.State.CallEnd) {
                        calls.remove(r.call);
                    }
                }
                log("call " + r.call.getRemoteAddress() + ": " + r.callState);
                listener.callState(this, r.call, r.callState, r.message);
            } else {
                r.proxyConfig.setState(r.registrationState);
                log("registration " + r.proxyConfig + ": " + r.registrationState);
                listener.registrationState(this, r.proxyConfig, r.registrationState, r.message);
            }
        }
        LinphoneCall call = getCurrentCall();
        TvDecoderParams.execDecoder(this, call);
    }

    @Override
    public synchronized void destroy() {
        destroyed = true;
        pending.clear();
        calls.clear();
        proxyConfigs.clear();
        defaultProxyConfig = null;
        log("core destroyed");
    }

    @Override
    public String getVersion() {
        // A fixed string here. The engine reports its own version.
        return "3.0-standin";
    }

    @Override
    public LpConfig getConfig() {
        return config;
    }

    // ====== audio

    @Override
    public synchronized void setRing(String path) {
        ring = path;
    }

    @Override
    public synchronized void setPlayLevel(int level) {
        playLevel = level;
    }

    @Override
    public synchronized void setPlaybackGain(float gain) {
        playbackGain = gain;
    }

    @Override
    public synchronized void enableSpeaker(boolean enable) {
        speaker = enable;
    }

    @Override
    public synchronized void enableEchoCancellation(boolean enable) {
        echoCancellation = enable;
    }

    @Override
    public synchronized void enableCleanEchoRef(boolean enable) {
        cleanEchoRef = enable;
    }

    @Override
    public synchronized void enableVaddtx(boolean enable) {
        vaddtx = enable;
    }

    @Override
    public synchronized void enableAudioSFU(boolean enable) {
        audioSfu = enable;
    }

    // ====== network

    @Override
    public synchronized void enableNack(boolean enable) {
        nack = enable;
    }

    @Override
    public synchronized void enableQosAdjust(boolean enable) {
        qosAdjust = enable;
    }

    @Override
    public synchronized void setMemberid(int memberId) {
        this.memberId = memberId;
    }

    @Override
    public synchronized void setScreencastUserDelayMs(int delayMs) {
        screencastUserDelayMs = delayMs;
    }

    // ====== video

    @Override
    public void reloadVideoDevices() {
        // Only logs here. The engine lists the cameras again.
        log("video devices reloaded");
    }

    @Override
    public synchronized void setVideoDevice(int id) {
        videoDevice = id;
    }

    @Override
    public synchronized int getVideoDevice() {
        return videoDevice;
    }

    @Override
    public synchronized void setDeviceRotation(int rotation) {
        deviceRotation = rotation;
    }

    @Override
    public synchronized void muteVideo(boolean mute) {
        videoMuted = mute;
    }

    @Override
    public synchronized void setStaticPicture(String path) {
        staticPicture = path;
    }

    @Override
    public synchronized void setVideoLevel(int level) {
        videoLevel = level;
    }

    @Override
    public synchronized void setVideoPreviewLevel(int level) {
        videoPreviewLevel = level;
    }

    @Override
    public synchronized void setPreferredVideoSizeByName(String name) {
        preferredVideoSize = name;
    }

    @Override
    public synchronized void setStreamVideoSize(int stream, String name) {
        streamVideoSizes.put(stream, name);
    }

    /** No video source is wired to the stand-in: 0, no frames. */
    @Override
    public int getSourceFrameState() {
        return 0;
    }

    @Override
    public synchronized void setPreviewWindow(Object window) {
        previewWindow = window;
    }

    @Override
    public synchronized Object getPreviewWindow() {
        return previewWindow;
    }

    @Override
    public synchronized void setRemoteWindowId(int label, AndroidVideoWindowImpl window, long slot) {
        if (window == null) {
            remoteWindows.remove(label);
        } else {
            remoteWindows.put(label, window);
        }
    }

    @Override
    public synchronized void setLocalWinArea(int disp, int x, int y, int width, int height) {
        localWinAreas.put(disp, new Rect(x, y, x + width, y + height));
    }

    @Override
    public synchronized void setWinZorder(int disp, int label, int zorder) {
        winZorders.put(label, zorder);
    }
}
