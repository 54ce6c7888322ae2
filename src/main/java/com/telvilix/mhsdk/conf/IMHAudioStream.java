package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;

/**
 * An audio stream of a participant: this client's sent (primary) or received stream.
 */
public interface IMHAudioStream extends IMHStream, MHWatch4AudioStream.IMHAudioStreamWatchable {

    /**
     * An audio stream always carries audio QoS, with the delay figures as well as the loss rate.
     */
    @NonNull
    @Override
    IMHQosStatusAudio getQosStatus();
}
