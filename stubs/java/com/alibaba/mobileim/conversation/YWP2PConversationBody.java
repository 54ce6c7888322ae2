// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

/** What a conversation with one other user is about: that user. */
public class YWP2PConversationBody {
    private final IYWContact contact;

    YWP2PConversationBody(IYWContact contact) {
        this.contact = contact;
    }

    public IYWContact getContact() {
        return contact;
    }
}
