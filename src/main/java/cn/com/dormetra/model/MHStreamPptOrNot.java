package cn.com.dormetra.model;

import com.telvilix.mhsdk.conf.IMHParticipant;

/**
 * One tile of a conference layout: the participant shown there, and whether the tile shows that
 * participant's shared PPT stream rather than the camera stream.
 */
public class MHStreamPptOrNot {
    /**
     * The tile's fields are final: a changed layout makes new tiles.
     */
    private final IMHParticipant participant;
    /**
     * False means the camera stream.
     */
    private final boolean ppt;

    public MHStreamPptOrNot(IMHParticipant participant, boolean ppt) {
        this.participant = participant;
        this.ppt = ppt;
    }

    public IMHParticipant getParticipant() {
        return participant;
    }

    public boolean isPpt() {
        return ppt;
    }
}
