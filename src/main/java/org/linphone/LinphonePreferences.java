package org.linphone;

import org.linphone.core.LpConfig;

/**
 * The engine's settings, kept in the configuration the core is made with, so they hold before
 * the core exists and across its restarts.
 */
public class LinphonePreferences {
    /**
     * Made with the class, so every caller shares this one config and instance() never returns
     * null.
     */
    private static final LinphonePreferences instance = new LinphonePreferences();

    public static LinphonePreferences instance() {
        return instance;
    }

    private final LpConfig config = new LpConfig();

    private LinphonePreferences() {
    }

    LpConfig getConfig() {
        return config;
    }

    // echo canceller "R" (MHLinphonePreference.MR_AEC)

    public void setMrTwowaySpeekThreshold(int threshold) {
        config.setInt("sound", "mr_twoway_speek_threshold", threshold);
    }

    public void setMrDenoiseVoiceOn(int level) {
        config.setInt("sound", "mr_denoise_voice_on", level);
    }

    public void setMrDenoiseVoiceOff(int level) {
        config.setInt("sound", "mr_denoise_voice_off", level);
    }

    public void setMrAgcGain(int gain) {
        config.setInt("sound", "mr_agc_gain", gain);
    }

    // video

    /** Whether calls start with video (the core's default call parameters). */
    public void setInitiateVideoCall(boolean enable) {
        config.setBool("video", "automatically_initiate", enable);
    }

    public void setAutomaticallyAcceptVideoRequests(boolean enable) {
        config.setBool("video", "automatically_accept", enable);
    }

    public boolean useFrontCam() {
        // When the config has no value, the front camera is used.
        return config.getBool("video", "front_camera_default", true);
    }

    /** SIP over TLS, as the "tls_on" setting says ("1" or "true"). */
    boolean isTlsEnabled() {
        // Only "1" or any casing of "true" turn TLS on; null, "0", "on" or any other text leave it
        // off.
        String tls = MHLinphonePreference.getInstance().TLS.get();
        return "1".equals(tls) || "true".equalsIgnoreCase(tls);
    }
}
