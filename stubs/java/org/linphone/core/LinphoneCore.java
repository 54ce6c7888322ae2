// Stand-in for the SIP/media engine (liblinphone 3 Java API), which no registry serves.
// It keeps the engine's state and reports it to its listener; it renders nothing and sends nothing.
package org.linphone.core;

import org.linphone.mediastream.video.AndroidVideoWindowImpl;

/**
 * The engine's core: accounts, calls, audio and video settings. LinphoneCoreImpl is the stand-in.
 */
public interface LinphoneCore {

    enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared
    }

    // ---- accounts
    LinphoneProxyConfig createProxyConfig(String identity, String proxy, boolean enableRegister);

    void addProxyConfig(LinphoneProxyConfig proxyConfig);

    void removeProxyConfig(LinphoneProxyConfig proxyConfig);

    void setDefaultProxyConfig(LinphoneProxyConfig proxyConfig);

    LinphoneProxyConfig getDefaultProxyConfig();

    void addAuthInfo(String username, String password, String domain);

    void refreshRegisters();

    void setNetworkReachable(boolean reachable);

    // ---- calls
    LinphoneCallParams createDefaultCallParameters();

    LinphoneCall invite(String uri, LinphoneCallParams params);

    void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params);

    void declineCall(LinphoneCall call, Reason reason);

    void updateCall(LinphoneCall call, LinphoneCallParams params);

    void terminateCall(LinphoneCall call);

    void terminateAllCalls();

    LinphoneCall getCurrentCall();

    LinphoneCall[] getCalls();

    int getCallsNb();

    /** Runs the engine's loop once: pending state changes reach the listener from here. */
    void iterate();

    void destroy();

    String getVersion();

    LpConfig getConfig();

    // ---- audio
    void setRing(String path);

    void setPlayLevel(int level);

    void setPlaybackGain(float gain);

    void enableSpeaker(boolean enable);

    void enableEchoCancellation(boolean enable);

    void enableCleanEchoRef(boolean enable);

    void enableVaddtx(boolean enable);

    void enableAudioSFU(boolean enable);

    // ---- network
    void enableNack(boolean enable);

    void enableQosAdjust(boolean enable);

    void setMemberid(int memberId);

    void setScreencastUserDelayMs(int delayMs);

    // ---- video
    void reloadVideoDevices();

    void setVideoDevice(int id);

    int getVideoDevice();

    void setDeviceRotation(int rotation);

    void muteVideo(boolean mute);

    void setStaticPicture(String path);

    void setVideoLevel(int level);

    void setVideoPreviewLevel(int level);

    void setPreferredVideoSizeByName(String name);

    void setStreamVideoSize(int stream, String name);

    int getSourceFrameState();

    void setPreviewWindow(Object window);

    Object getPreviewWindow();

    void setRemoteWindowId(int label, AndroidVideoWindowImpl window, long slot);

    void setLocalWinArea(int disp, int x, int y, int width, int height);

    void setWinZorder(int disp, int label, int zorder);
}
