// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

/** Messages another user sent to the signed-in one. Called on the main thread. */
public interface IYWP2PPushListener {
    void onPushMessage(IYWContact contact, List<YWMessage> messages);
}
