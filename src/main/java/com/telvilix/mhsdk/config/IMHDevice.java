package com.telvilix.mhsdk.config;

import android.support.annotation.NonNull;

import java.util.LinkedList;

/**
 * A conference device. MHAppRuntimeInfo reads its model and mode to tell X2S modes 1 and 2, TP55
 * and F1 apart.
 */
public interface IMHDevice {
    void refreshState();

    int getMode();

    boolean isOnline();

    boolean isConnected();

    int getStatus();

    boolean isMaster();

    int getCameraCount();

    IMHDevice.Model getModel();

    @NonNull
    IMHVideoDevice getVideoDevice(int id, int index);

    String getSerialNumber();

    IMHVideoDevice getCurrentVideoDevice();

    @NonNull
    LinkedList<IMHVideoDevice> getVideoDevices();

    /** Whether the device has a loudspeaker of its own; a device that has one says so. */
    default boolean hasBuiltinSpeaker() {
        return false;
    }

    /** Whether the device has a second HDMI output; a device that has one says so. */
    default boolean hasHdmi2Output() {
        return false;
    }

    public static enum Model {
        PHONE,
        M1,
        M1S,
        M2,
        M3S,
        M3SD,
        M4,
        M4S,
        M4A,
        X2S,
        X3,
        X3S,
        X3SD,
        F1,
        H2,
        H2D,
        M1H,
        TP55;

        private Model() {
        }
    }

    public static enum UpgradeResult {
        IN_PROGRESS,
        SUCCESS,
        FAILED;

        private UpgradeResult() {
        }
    }
}
