package cn.com.dormetra.util;

/**
 * What a body-worn recorder (DSJ) is busy with, shared by its screens and services: a PTT voice
 * message being recorded, and a video being recorded. A recording stops an active PTT first,
 * since both need the microphone.
 */
public class DSJStatusManager {
    private static final DSJStatusManager instance = new DSJStatusManager();

    /**
     * volatile, so a change made on one thread is seen on others. The two flags are set
     * separately, not as one state.
     */
    private volatile boolean pttActive;
    private volatile boolean recording;

    public static DSJStatusManager getInstance() {
        return instance;
    }

    public boolean isPttActive() {
        return pttActive;
    }

    public void setPttActive(boolean pttActive) {
        this.pttActive = pttActive;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }
}
