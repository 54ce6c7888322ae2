package com.telvilix.mhsdk.conf;

/**
 * A media stream of a participant, audio or video, with the QoS status measured on it.
 */
public interface IMHStream {

    /**
     * The sub-interfaces narrow this to audio or video QoS.
     */
    IMHQosStatus getQosStatus();

    /**
     * Posted on the SDK event bus when QoS arrives for a stream the member does not have: the
     * conference, the member, the member id the engine reported, and the label and level of the
     * stream.
     */
    class InvalidStream {
        public final String confId;
        public final String userId;
        public final int memberId;
        public final int reportedMemberId;
        public final int label;
        public final int level;

        /**
         * Package-private, so only the conf package posts it; memberId and reportedMemberId are
         * kept side by side in the log text.
         */
        InvalidStream(String confId, String userId, int memberId, int reportedMemberId, int label, int level) {
            this.confId = confId;
            this.userId = userId;
            this.memberId = memberId;
            this.reportedMemberId = reportedMemberId;
            this.label = label;
            this.level = level;
        }

        @Override
        public String toString() {
            // For example: [invalid stream conf=c1 member=u1/3 reported=5 label=2 level=1].
            return "[invalid stream conf=" + confId + " member=" + userId + "/" + memberId + " reported=" + reportedMemberId
                    + " label=" + label + " level=" + level + "]";
        }
    }
}
