package org.linphone;

/**
 * Mute changes reported by the engine (LinphoneCoreImpl.addListener).
 */
public interface StatusListener {
    void muteChange(boolean muted);

    /**
     * Reports muting of the HDMIIN source separately from muteChange.
     */
    void muteHDMIINChange(boolean muted);
}
