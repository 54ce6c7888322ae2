package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * QoS measured on a stream: the latest loss rate, in tenths of a percent.
 */
public interface IMHQosStatus extends MHWatch4QosStatus.IMHQosStatusWatchable {

    /**
     * Never null; before the first measurement its loss rate is -1.
     */
    @NonNull
    LoseRateInfo getLatestLoseRateInfo();

    /**
     * Whether this status is measured on the given stream.
     */
    boolean belongsTo(@Nullable IMHStream stream);

    /**
     * A loss rate and the time it was measured at (elapsed real time, ms).
     */
    class LoseRateInfo {
        /**
         * Immutable: each new measurement is a new instance that replaces the old one as a whole.
         */
        private final int loseRate;
        private final long time;

        LoseRateInfo(int loseRate, long time) {
            this.loseRate = loseRate;
            this.time = time;
        }

        /**
         * In tenths of a percent (25 is 2.5 %), -1 when unknown.
         */
        public int getLoseRate() {
            return loseRate;
        }

        public long getTime() {
            return time;
        }

        @Override
        public String toString() {
            // For example, 25@81234 is 2.5 % loss measured at 81234 ms of elapsed real time.
            return loseRate + "@" + time;
        }
    }
}
