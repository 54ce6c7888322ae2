// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

/** Opens conversations: the one already open with that user or group, else a new one. */
public class YWConversationCreater {
    private final YWConversationService service;

    YWConversationCreater(YWConversationService service) {
        this.service = service;
    }

    public YWConversation createConversationIfNotExist(IYWContact contact) {
        return service.open(contact);
    }

    public YWConversation createTribeConversation(long tribeId) {
        return service.open(new YWTribe(tribeId));
    }
}
