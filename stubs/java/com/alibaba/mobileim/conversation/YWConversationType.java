// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    /** with one other user */
    P2P,
    /** in a group */
    Tribe
}
