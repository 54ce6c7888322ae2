// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim.gingko.model.tribe;

/** A group ("tribe") on the messaging service. */
public class YWTribe {
    private final long tribeId;

    public YWTribe(long tribeId) {
        this.tribeId = tribeId;
    }

    public long getTribeId() {
        return tribeId;
    }
}
