package com.telvilix.mhsdk.conf;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.EnumMapUtil;
import com.telvilix.mhsdk.watch.NotifiableField;

/**
 * QoS of one video stream: the loss rate the engine reports for it and the size of its frames.
 */
class MHQosVideo extends MHWatch4QosVideo.WatchableQosVideo implements IMHQosStatusVideo {

    /**
     * The QoS bits (0..1) of a member's video status: how well its video goes out.
     */
    enum LevelEnum {
        /**
         * value is the bit pattern in bits 0..1 of the video status, so 0b10 is NORMAL and 0b11 is
         * GOOD.
         */
        NONE(0),
        BAD(1),
        NORMAL(2),
        GOOD(3);

        final int value;

        LevelEnum(int value) {
            this.value = value;
        }
    }

    /**
     * Engine codes of the frame sizes.
     */
    private enum SizeCode {
        NONE(0, SizeEnum.NONE),
        QCIF(1, SizeEnum.QCIF),
        CIF(2, SizeEnum.CIF),
        VGA(3, SizeEnum.VGA),
        P720(4, SizeEnum._720),
        P1080(5, SizeEnum._1080);

        final SizeEnum size;

        SizeCode(int code, SizeEnum size) {
            // The code is not kept in a field; lookups by code go through EnumMapUtil, which this
            // call registers with.
            EnumMapUtil.put(this, code);
            this.size = size;
        }
    }

    private final VideoStream stream;

    @NotifiableField
    private LoseRateInfo latestLoseRateInfo = new LoseRateInfo(-1, 0);
    @NotifiableField
    private SizeEnum size = SizeEnum.NONE;

    MHQosVideo(VideoStream stream) {
        this.stream = stream;
    }

    /**
     * The frame size of an engine size code; an unknown code gives NONE.
     */
    @NonNull
    static SizeEnum toSizeEnum(int value) {
        SizeCode code = EnumMapUtil.get(SizeCode.class, value);
        // A code that was never registered, for example 9, gives NONE, never null.
        return code == null ? SizeEnum.NONE : code.size;
    }

    /**
     * The QoS level of an encoder level (a size code): no frames is NONE, QCIF and CIF are BAD,
     * VGA is NORMAL, and 720 or more is GOOD.
     */
    @NonNull
    static LevelEnum toLevelEnum(int value) {
        // The code goes through the frame size, so an unknown code falls to default and gives
        // NONE. For example, 3 is VGA and gives NORMAL.
        switch (toSizeEnum(value)) {
            case QCIF:
            case CIF:
                return LevelEnum.BAD;
            case VGA:
                return LevelEnum.NORMAL;
            case _720:
            case _1080:
                return LevelEnum.GOOD;
            default:
                return LevelEnum.NONE;
        }
    }

    /**
     * A new frame size of the stream, as an engine size code.
     */
    void update(int sizeCode) {
        // The frame size is stored, not the code, so an unknown code sets NONE.
        setSize(toSizeEnum(sizeCode));
    }

    /**
     * A new loss rate of the stream, in tenths of a percent.
     */
    void setLossRate(int lossRate) {
        setLatestLoseRateInfo(new LoseRateInfo(lossRate, SystemClock.elapsedRealtime()));
    }

    @Override
    public boolean belongsTo(@Nullable IMHStream stream) {
        return stream != null && stream == this.stream;
    }

    @Override
    public String toString() {
        return "[qosVideo " + size + " " + latestLoseRateInfo + "]";
    }
}
