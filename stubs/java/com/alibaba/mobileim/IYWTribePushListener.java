// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.util.List;

/** Messages sent to a group the signed-in user is in. Called on the main thread. */
public interface IYWTribePushListener {
    void onPushMessage(YWTribe tribe, List<YWMessage> messages);
}
