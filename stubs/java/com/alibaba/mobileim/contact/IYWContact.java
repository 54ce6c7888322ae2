// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim.contact;

/** A messaging user. */
public interface IYWContact {
    /** The user's id on the messaging service. */
    String getUserId();
}
