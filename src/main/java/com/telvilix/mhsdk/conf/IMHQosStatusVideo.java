package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;

/**
 * QoS of a video stream: besides the loss rate, the size of the frames received (or, for
 * this client's own streams, encoded).
 */
public interface IMHQosStatusVideo extends IMHQosStatus, MHWatch4QosVideo.IMHQosStatusVideoWatchable {

    /**
     * Frame sizes, smallest first.
     */
    enum SizeEnum {
        /**
         * NONE also covers a size code the engine reports that has no known frame size.
         */
        NONE,
        QCIF,
        CIF,
        VGA,
        _720,
        _1080,
    }

    @NonNull
    SizeEnum getSize();
}
