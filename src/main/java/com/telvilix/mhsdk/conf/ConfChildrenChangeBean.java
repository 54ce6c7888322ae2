package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The child nodes of an e-gov conference (mx.conf3.children.update): the RTP address each child
 * receives the multicast stream on.
 */
public class ConfChildrenChangeBean {
    @SerializedName("id")
    String confid;
    @SerializedName("children")
    List<ConfChildren> children;

    List<ConfChildren> getChildren() {
        // Never null: an absent key gives a new empty list that is not stored, so adding to it
        // changes nothing.
        return children == null ? new ArrayList<ConfChildren>() : children;
    }

    public static class ConfChildren {
        @SerializedName("rtpIP")
        public String rtpIP;
        @SerializedName("rtpPort")
        public String rtpPort;

        /**
         * Equal when ip and port both match, nulls included; hashCode agrees, so children can be
         * compared across lists.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ConfChildren)) return false;
            ConfChildren c = (ConfChildren) o;
            return (rtpIP == null ? c.rtpIP == null : rtpIP.equals(c.rtpIP))
                    && (rtpPort == null ? c.rtpPort == null : rtpPort.equals(c.rtpPort));
        }

        @Override
        public int hashCode() {
            return (rtpIP == null ? 0 : rtpIP.hashCode()) * 31 + (rtpPort == null ? 0 : rtpPort.hashCode());
        }

        @Override
        public String toString() {
            // Prints "null:null" when both are absent.
            return rtpIP + ":" + rtpPort;
        }
    }
}
