package com.telvilix.mhsdk.conf;

/**
 * QoS of an audio stream: besides the loss rate, the processing delay of the audio (ms), latest
 * and largest seen.
 */
public interface IMHQosStatusAudio extends IMHQosStatus, MHWatch4QosAudio.IMHQosStatusAudioWatchable {

    int getLatestProcessDelay();

    /**
     * This value is only ever raised, never lowered; it starts at 0.
     */
    int getMaxProcessDelay();
}
