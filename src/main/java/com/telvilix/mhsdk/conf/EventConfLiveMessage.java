package com.telvilix.mhsdk.conf;

/**
 * Posted on the SDK event bus when a create, join or call-me reply says the conference is watched
 * live: the live uri, the conference id and the session it belongs to.
 */
public class EventConfLiveMessage {
    public final String liveUri;
    public final String confId;
    public final int sessionId;

    /**
     * Package-private, so only the conf package posts this event; receivers only read the fields.
     */
    EventConfLiveMessage(String liveUri, String confId, int sessionId) {
        this.liveUri = liveUri;
        this.confId = confId;
        this.sessionId = sessionId;
    }
}
