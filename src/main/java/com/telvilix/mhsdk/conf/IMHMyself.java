package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;

/**
 * This client as a member of a conference: its own streams exist at every level, and it knows the
 * largest frame size its encoder can send.
 */
public interface IMHMyself extends IMHParticipant, MHWatch4Myself.IMHMyselfWatchable {

    /**
     * Never null; this is the largest frame size the encoder of this client can send.
     */
    @NonNull
    IMHQosStatusVideo.SizeEnum getEncoderCapability();

    /**
     * Never null here, unlike IMHParticipant, whose other members return null for audio.
     */
    @NonNull
    @Override
    IMHAudioStream getAudioStream(boolean primary);
}
