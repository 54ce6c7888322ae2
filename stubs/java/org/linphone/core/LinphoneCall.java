// Stand-in for the SIP/media engine (liblinphone 3 Java API), which no registry serves.
// A call keeps what the application sets on it; no media flows.
package org.linphone.core;

import android.graphics.Rect;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One call. Its state moves only through LinphoneCoreImpl, which reports each move to the
 * listener.
 */
public class LinphoneCall {

    public enum State {
        IncomingReceived, OutgoingInit, OutgoingProgress, Connected, StreamsRunning,
        Pausing, Resuming, Error, CallEnd, CallReleased
    }

    final boolean outgoing;
    private final String remoteAddress;
    private volatile State state;
    LinphoneCallParams params;
    private final LinphoneCallLog callLog;
    private ErrorInfo errorInfo = new ErrorInfo(0, null);
    private long alertTime, connectedTime, hangupTime;

    // media settings the application made on the call
    boolean echoCancellation, multistream, multicast, localExchange, playerMuted, vaddtxBypass;
    int voiceLevelNotify, vaddtxLevel;
    String remoteIp;
    int remotePort;
    final List<String> multicastAddrs = new ArrayList<>();
    final List<String> localExchangeAddrs = new ArrayList<>();
    final int[] selfMulticast = new int[3];
    final int[] videoSelectState = new int[2];
    final Map<Integer, Integer> sfuRemoteMemberIds = new HashMap<>();
    /** label -> window on screen, of the decoders shown */
    final Map<Integer, Rect> decoderWindows = new HashMap<>();

    LinphoneCall(boolean outgoing, String remoteAddress, LinphoneCallParams params) {
        this.outgoing = outgoing;
        this.remoteAddress = remoteAddress;
        this.params = params;
        this.callLog = new LinphoneCallLog(outgoing ? LinphoneCallLog.CallStatus.Aborted
                : LinphoneCallLog.CallStatus.Missed);
    }

    /** Called by the core only; stamps the times the state implies. */
    void setState(State newState) {
        state = newState;
        if (newState == State.OutgoingInit || newState == State.IncomingReceived) {
            alertTime = SystemClock.elapsedRealtime();
        } else if (newState == State.Connected) {
            connectedTime = SystemClock.elapsedRealtime();
            callLog.setStatus(LinphoneCallLog.CallStatus.Success);
        }
    }

    void setErrorInfo(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    public State getState() {
        return state;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return params.copy();
    }

    public LinphoneCallLog getCallLog() {
        return callLog;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /** elapsedRealtime() when the call started ringing, 0 before. */
    public long getAlertTime() {
        return alertTime;
    }

    /** elapsedRealtime() when the call connected, 0 while it has not. */
    public long getConnectedTime() {
        return connectedTime;
    }

    public long getHangupTime() {
        return hangupTime;
    }

    public void setHangupTime(long time) {
        hangupTime = time;
    }

    public int getVideoPort() {
        return LinphoneCoreImpl.VIDEO_PORT;
    }

    public void enableEchoCancellation(boolean enable) {
        echoCancellation = enable;
    }

    public void enableMultistream(boolean enable) {
        multistream = enable;
    }

    public void enableVoiceLevelNotify(int enable) {
        voiceLevelNotify = enable;
    }

    public void setVaddtxLevel(int level) {
        vaddtxLevel = level;
    }

    public void setVaddtxBypassMode(boolean bypass) {
        vaddtxBypass = bypass;
    }

    public void mutePlayer(boolean mute) {
        playerMuted = mute;
    }

    public void setRemoteAddr(String ip, int port) {
        remoteIp = ip;
        remotePort = port;
    }

    public void enableMulticast(boolean enable) {
        multicast = enable;
    }

    public synchronized void clearMulticastAddr() {
        multicastAddrs.clear();
    }

    public synchronized void addMulticastAddr(String ip, int port) {
        multicastAddrs.add(ip + ":" + port);
    }

    public void setSelfMulticast(int memberId, int label, int level) {
        selfMulticast[0] = memberId;
        selfMulticast[1] = label;
        selfMulticast[2] = level;
    }

    public void enableLocalExchange(boolean enable) {
        localExchange = enable;
    }

    public synchronized void clearLocalExchangeAddr() {
        localExchangeAddrs.clear();
    }

    public synchronized void addLocalExchangeAddr(String ip, int port, int label, int level) {
        localExchangeAddrs.add(ip + ":" + port + "/" + label + "/" + level);
    }

    public void setVideoSelectState(int state, int reserved) {
        videoSelectState[0] = state;
        videoSelectState[1] = reserved;
    }

    public synchronized void setSfuRemoteMemberid(int index, int memberId) {
        sfuRemoteMemberIds.put(index, memberId);
    }

    /** Queues a decoder window; the core's loop applies the queue through TvDecoderParams. */
    public void scheduleSetDecoderWindow(boolean isP2P, int label, int wincap, Rect rect, int memberId) {
        TvDecoderParams.addRemoteDecoderParams(isP2P, label, wincap, rect, memberId);
    }

    /** Queues the removal of a decoder window (a request without a rect). */
    public void scheduleUnsetDecoderWin(boolean isP2P, int label) {
        TvDecoderParams.addRemoteDecoderParams(isP2P, label, 0, null, 0);
    }

    public synchronized void setDecoderWindow(int disp, boolean isP2P, int label, int wincap,
                                              int x, int y, int width, int height, int memberId) {
        decoderWindows.put(label, new Rect(x, y, x + width, y + height));
    }

    public synchronized void unSetDecoderWin(int disp, boolean isP2P, int label) {
        decoderWindows.remove(label);
    }

    @Override
    public String toString() {
        return "LinphoneCall[" + remoteAddress + ", " + state + "]";
    }
}
