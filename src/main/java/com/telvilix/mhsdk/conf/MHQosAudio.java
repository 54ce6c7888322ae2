package com.telvilix.mhsdk.conf;

import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.watch.NotifiableField;

/**
 * QoS of one audio stream: the loss rate and the processing delay the engine reports for it.
 */
class MHQosAudio extends MHWatch4QosAudio.WatchableQosAudio implements IMHQosStatusAudio {

    private final AudioStream stream;

    @NotifiableField
    private LoseRateInfo latestLoseRateInfo = new LoseRateInfo(-1, 0);
    @NotifiableField
    private int latestProcessDelay = 0;
    /**
     * Not a notifiable field, so a change of the maximum alone posts no event; it is read
     * alongside the latest delay.
     */
    private int maxProcessDelay = 0;

    MHQosAudio(AudioStream stream) {
        this.stream = stream;
    }

    /**
     * A new loss rate of the stream, in tenths of a percent.
     */
    void setLossRate(int lossRate) {
        setLatestLoseRateInfo(new LoseRateInfo(lossRate, SystemClock.elapsedRealtime()));
    }

    /**
     * A new processing delay (ms); the largest is kept before watchers hear of the new one.
     */
    void setDelay(int delay) {
        // The maximum is raised before the notify, so watchers already see it. For example, max 80
        // and delay 120 give 120.
        maxProcessDelay = Math.max(maxProcessDelay, delay);
        setLatestProcessDelay(delay);
    }

    @Override
    public int getMaxProcessDelay() {
        return maxProcessDelay;
    }

    @Override
    public boolean belongsTo(@Nullable IMHStream stream) {
        // Identity, not equals: only the stream this status was made for matches.
        return stream != null && stream == this.stream;
    }

    @Override
    public String toString() {
        return "[qosAudio delay=" + latestProcessDelay + "/" + maxProcessDelay + " " + latestLoseRateInfo + "]";
    }
}
