// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.YWServerLink;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A user's conversations, by id, and the listeners of the messages sent to the user. A
 * conversation is opened by the creater or by the first message that arrives in it.
 */
public class YWConversationService {
    private final YWServerLink link;
    private final Map<String, YWConversation> conversations = new ConcurrentHashMap<>();
    private final List<IYWP2PPushListener> p2pListeners = new CopyOnWriteArrayList<>();
    private final List<IYWTribePushListener> tribeListeners = new CopyOnWriteArrayList<>();
    private final YWConversationCreater creater = new YWConversationCreater(this);

    public YWConversationService(YWServerLink link) {
        this.link = link;
    }

    public void addP2PPushListener(IYWP2PPushListener listener) {
        p2pListeners.add(listener);
    }

    public void addTribePushListener(IYWTribePushListener listener) {
        tribeListeners.add(listener);
    }

    public YWConversationCreater getConversationCreater() {
        return creater;
    }

    /** null when no such conversation is open. */
    public YWConversation getConversationByConversationId(String conversationId) {
        return conversations.get(conversationId);
    }

    /** The open conversation with that user, or null. */
    public YWConversation getConversationByUserId(String userId) {
        return conversations.get(YWConversation.idOf(userId));
    }

    /** The open conversation in that group, or null. */
    public YWConversation getTribeConversation(long tribeId) {
        return conversations.get(YWConversation.idOf(tribeId));
    }

    synchronized YWConversation open(IYWContact peer) {
        YWConversation c = conversations.get(YWConversation.idOf(peer.getUserId()));
        if (c == null) {
            c = new YWConversation(link, peer);
            conversations.put(c.conversationId, c);
        }
        return c;
    }

    synchronized YWConversation open(YWTribe tribe) {
        YWConversation c = conversations.get(YWConversation.idOf(tribe.getTribeId()));
        if (c == null) {
            c = new YWConversation(link, tribe);
            conversations.put(c.conversationId, c);
        }
        return c;
    }

    /**
     * main thread: takes in messages the server delivered (each {msgId, from, peer or tribe,
     * subType, content, bodyContent, summary, time}): each goes into its conversation, then each
     * conversation's new messages go to the listeners.
     */
    public void receive(JsonArray delivered) {
        Map<YWConversation, List<YWMessage>> arrived = new LinkedHashMap<>();
        for (JsonElement e : delivered) {
            JsonObject o = e.getAsJsonObject();
            YWConversation c = o.has("tribe")
                    ? open(new YWTribe(o.get("tribe").getAsLong()))
                    : open(YWContactFactory.createAPPContactImpl(o.get("from").getAsString(), null));
            YWMessage message = YWMessage.fromServer(o, c.conversationId);
            c.add(message);
            List<YWMessage> list = arrived.get(c);
            if (list == null) {
                list = new ArrayList<>();
                arrived.put(c, list);
            }
            list.add(message);
        }
        for (Map.Entry<YWConversation, List<YWMessage>> entry : arrived.entrySet()) {
            Object body = entry.getKey().getConversationBody();
            if (body instanceof YWP2PConversationBody) {
                for (IYWP2PPushListener l : p2pListeners) {
                    l.onPushMessage(((YWP2PConversationBody) body).getContact(), entry.getValue());
                }
            } else {
                for (IYWTribePushListener l : tribeListeners) {
                    l.onPushMessage(((YWTribeConversationBody) body).getTribe(), entry.getValue());
                }
            }
        }
    }
}
