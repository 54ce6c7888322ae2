package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;

/**
 * A video stream of a participant at one level, shown in a decoder slot (its label).
 */
public interface IMHVideoStream extends IMHStream, MHWatch4VideoStream.IMHVideoStreamWatchable {

    /**
     * NOT_SELECTED: not shown; LOADING: shown and waiting for the first frames; RUNNING: frames
     * arrive; LOAD_TIMEOUT: no frames came within the loading time.
     */
    enum Status {
        NOT_SELECTED,
        LOADING,
        RUNNING,
        LOAD_TIMEOUT,
    }

    MHStreamDescription.LevelEnum getLevel();

    /**
     * The decoder slot the stream is shown in, -1 for a local stream.
     */
    int getLabel();

    Status getStatus();

    void setStatus(Status status);

    /**
     * The participant that sends this stream.
     */
    IMHParticipant getMemberAttachTo();

    /**
     * Never null; video QoS adds the frame size to the loss rate.
     */
    @NonNull
    @Override
    IMHQosStatusVideo getQosStatus();
}
