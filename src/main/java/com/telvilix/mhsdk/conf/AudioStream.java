package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;

/**
 * An audio stream of this client: the one it sends (primary) or the one it receives.
 */
class AudioStream extends MHWatch4AudioStream.WatchableAudioStream implements IMHAudioStream {

    private MHQosAudio qosAudio;

    /**
     * Created on first use, its watch info parented to this stream's.
     */
    @NonNull
    @Override
    public MHQosAudio getQosStatus() {
        // The parent link is added only when the object is made, so it is never added twice.
        if (qosAudio == null) {
            qosAudio = new MHQosAudio(this);
            qosAudio.getWatchInfo().addParent(getWatchInfo());
        }
        return qosAudio;
    }

    @Override
    public String toString() {
        return "[audio@" + Integer.toHexString(hashCode()) + "]";
    }
}
