/*
 * Builds one row of network statistics for display. The constructor picks a participant's audio or
 * video stream from ShowType and level, then fills a label and a packet-loss text that the two
 * getters return.
 */
package cn.com.dormetra.entity;

import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.IMHStream;
import com.telvilix.mhsdk.conf.MHStreamDescription;

public class NetworkInfoItem {
    private String itemName;
    private String itemValue;
    private ShowType type;
    private IMHParticipant participant;
    private MHStreamDescription.LevelEnum level;

    public NetworkInfoItem(ShowType type, IMHParticipant participant, MHStreamDescription.LevelEnum level) {
        this.type = type;
        this.participant = participant;
        this.level = level;

        // The name and value are computed once here. Later calls to getValue recompute them from
        // the stream's current QoS data.
        getValue();
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemValue() {
        return itemValue;
    }


    /**
     * Sets the fields and returns nothing. Up_Audio asks for the participant's audio stream with
     * true and Down_Audio with false, while both video cases look the stream up by level.
     */
    public void getValue() {
        IMHStream stream = null;
        switch (type) {
            case Up_Audio:
                itemName = "音频";
                stream = participant != null ? participant.getAudioStream(true) : null;
                updateLossRate(stream);
                break;
            case Up_Vedio:
                // For a level other than LOW, MEDIUM or HIGH, itemName keeps its previous value,
                // which is null on the first call.
                if (level == MHStreamDescription.LevelEnum.LOW) {
                    itemName = "小";
                } else if (level == MHStreamDescription.LevelEnum.MEDIUM) {
                    itemName = "中";
                } else if (level == MHStreamDescription.LevelEnum.HIGH) {
                    itemName = "大";
                }
                stream = participant != null ? participant.getVideoStream(level) : null;
                updateLossRate(stream);
                break;

            case Down_Audio:
                itemName = "音频";
                stream = participant != null ? participant.getAudioStream(false) : null;
                updateLossRate(stream);
                break;

            case Down_member_vedio:
                // Returns before setting anything. Unlike the other cases, which show "N/A" for a
                // missing participant, both fields stay as they were, null on the first call.
                if (participant == null) return;

                if (level == MHStreamDescription.LevelEnum.PPT) {
                    itemName = "PPT_" + participant.getName();
                } else {
                    itemName = participant.getName();
                }
                stream = participant.getVideoStream(level);
                updateLossRate(stream);
                break;
            default:
                break;
        }
    }

    /**
     * The loss rate is treated as tenths of a percent: 25 becomes 2.5f and is shown as "2.5%". A
     * missing stream, missing QoS status or negative rate all show "N/A".
     */
    private void updateLossRate(IMHStream stream) {
        int lossRate = -1;
        if (stream != null) {
            if (stream.getQosStatus() != null) {
                lossRate = stream.getQosStatus().getLatestLoseRateInfo().getLoseRate();
            }
            if (lossRate >= 0) {
                itemValue = (lossRate == 0) ? "0.0%" : lossRate / 10f + "%";
            } else {
                itemValue = "N/A";
            }
        } else {
            itemValue = "N/A";
        }
    }


    public enum ShowType {
        Up_Audio,
        Up_Vedio,
        Down_Audio,
        Down_member_vedio;
    }

}
