/*
 * Describes one requested video stream: which participant, at what quality level, drawn into which
 * decoder view, and at an optional position. On an M1 runtime a HIGH request is lowered to MEDIUM
 * at construction. Next to the fixed requested level it keeps a mutable currentLevel that starts
 * equal to it. The copy constructor carries currentLevel over, while withLevel starts fresh at the
 * new level.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.EnumMapUtil;
import com.telvilix.mhsdk.util.MxLog;

import java.util.Locale;

public class MHStreamDescription {

    final IMHParticipant participant;
    final LevelEnum level;
    @NonNull
    final DecoderView decoderView;
    final int position;

    public MHStreamDescription(@NonNull IMHParticipant participant, @NonNull LevelEnum level, DecoderView decoderView, int position) {
        // This runs before any field is set, so level and currentLevel both end up MEDIUM.
        if(MHAppRuntimeInfo.isM1() && level == LevelEnum.HIGH) {
            MxLog.debug("use level MEDIUM on M1");
            level = LevelEnum.MEDIUM;
        }
        this.participant = participant;
        this.level = level;
        this.decoderView = decoderView;
        this.currentLevel = level;
        this.position = position;
    }


    public MHStreamDescription(@NonNull IMHParticipant participant, @NonNull LevelEnum level, @NonNull DecoderView decoderView) {
        // Position -1 means none, and toString then leaves out the pos part.
        this(participant, level, decoderView, -1);
    }

    public MHStreamDescription(@NonNull MHStreamDescription other) {
        this(other.participant, other.level, other.decoderView, other.position);
        this.currentLevel = other.currentLevel;
    }

    /**
     * Unlike the copy constructor, the result's currentLevel equals the new level, not the
     * currentLevel of other.
     */
    static MHStreamDescription withLevel(MHStreamDescription other, LevelEnum level) {
        return new MHStreamDescription(other.participant, level, other.decoderView, other.position);
    }

    @Override
    public String toString() {
        // For example, level MEDIUM with currentLevel LOW at position 2 prints
        // [p:lvl=MEDIUM(LOW)/SV@1a2b,pos=2]. With position -1 the chosen format has no %d, so the
        // extra position argument is ignored.
        return String.format(Locale.getDefault(), position >= 0 ? "[%s:lvl=%s/%s,pos=%d]" : "[%s:lvl=%s/%s]",
                participant, level==currentLevel ? level : level + "(" + currentLevel + ")", decoderView, position);
    }

    public enum LevelEnum {
        HIGH(4),
        MEDIUM(2),
        LOW(1),
        PPT(0);

        LevelEnum(int val) {
            // Each constant registers its int value with EnumMapUtil as it is created.
            // valueOf(int) and getValue read that mapping back, and valueOf is marked as possibly
            // returning null.
            EnumMapUtil.put(this, val);
        }

        @Nullable
        public static LevelEnum valueOf(int value) {
            return EnumMapUtil.get(LevelEnum.class, value);
        }

        public int getValue() {
            return (Integer) EnumMapUtil.get(this);
        }
    }

    /**
     * Package-private and mutable. Only the copy constructor sets it apart from level here.
     */
    LevelEnum currentLevel;

    public LevelEnum getLevel() {
        return level;
    }

    public interface DecoderView {
    }


    public IMHParticipant getParticipant() {
        return participant;
    }

}
