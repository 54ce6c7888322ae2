// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.YWServerLink;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A conversation with one other user (P2P) or in a group (Tribe), and its messages in the order
 * of their ids: those sent and received in this process and those loaded from the server's
 * history. The list is changed on the main thread only.
 */
public class YWConversation {
    private static final long HISTORY_TIMEOUT_SECONDS = 30;

    private final YWServerLink link;
    private final YWConversationType type;
    private final Object body;
    final String conversationId;
    private final List<YWMessage> messages = new CopyOnWriteArrayList<>();
    private int loadCount = 20;
    private final MessageSender sender = new MessageSender();
    private final MessageLoader loader = new MessageLoader();

    YWConversation(YWServerLink link, IYWContact peer) {
        this.link = link;
        this.type = YWConversationType.P2P;
        this.body = new YWP2PConversationBody(peer);
        this.conversationId = idOf(peer.getUserId());
    }

    YWConversation(YWServerLink link, YWTribe tribe) {
        this.link = link;
        this.type = YWConversationType.Tribe;
        this.body = new YWTribeConversationBody(tribe);
        this.conversationId = idOf(tribe.getTribeId());
    }

    static String idOf(String peerUserId) {
        return "p2p:" + peerUserId;
    }

    static String idOf(long tribeId) {
        return "tribe:" + tribeId;
    }

    public YWConversationType getConversationType() {
        return type;
    }

    /** A {@link YWP2PConversationBody} or a {@link YWTribeConversationBody}, as the type says. */
    public Object getConversationBody() {
        return body;
    }

    public MessageSender getMessageSender() {
        return sender;
    }

    public MessageLoader getMessageLoader() {
        return loader;
    }

    /** The peer (P2P) or the group (Tribe) as the server's requests name it. */
    private void addAddress(JsonObject request) {
        if (type == YWConversationType.P2P) {
            request.addProperty("peer", ((YWP2PConversationBody) body).getContact().getUserId());
        } else {
            request.addProperty("tribe", ((YWTribeConversationBody) body).getTribe().getTribeId());
        }
    }

    /** main thread: puts the message in its place by id, once. */
    void add(YWMessage message) {
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).msgId >= message.msgId) {
            if (messages.get(i - 1).msgId == message.msgId) return;
            i--;
        }
        messages.add(i, message);
    }

    public class MessageSender {
        /**
         * Uploads the message's files (image, audio), then sends it; the callback's onSuccess gets
         * the message, which now has its id, author and time.
         */
        public void sendMessage(final YWMessage message, final long timeoutSeconds, final IWxCallback callback) {
            link.background(() -> {
                try {
                    JsonObject request = new JsonObject();
                    addAddress(request);
                    String content = message.content;
                    String bodyContent = content;
                    String summary = content;
                    if (message.subType == YWMessage.IMAGE) {
                        File file = new File(message.filePath);
                        content = link.upload(file, message.extension, timeoutSeconds);
                        bodyContent = message.thumbnailPath == null || message.thumbnailPath.equals(message.filePath)
                                ? content : link.upload(new File(message.thumbnailPath), message.extension, timeoutSeconds);
                        summary = "[image]";
                    } else if (message.subType == YWMessage.AUDIO) {
                        String url = link.upload(new File(message.filePath), message.extension, timeoutSeconds);
                        content = url + "?filename=" + url.substring(url.lastIndexOf('/') + 1)
                                + "&suffix=" + message.extension
                                + "&duration=" + message.duration
                                + "&mediaSize=" + message.fileSize;
                        bodyContent = content;
                        summary = "[audio]";
                    }
                    request.addProperty("subType", message.subType);
                    request.addProperty("content", content);
                    request.addProperty("bodyContent", bodyContent);
                    request.addProperty("summary", summary);
                    JsonObject sent = link.post("/im/send", request, timeoutSeconds);
                    message.msgId = sent.get("msgId").getAsLong();
                    message.authorUserId = sent.get("from").getAsString();
                    message.timeInMillisecond = sent.get("time").getAsLong();
                    message.conversationId = conversationId;
                    message.content = content;
                    message.messageBody = new YWMessageBody(bodyContent, summary);
                    link.onMain(() -> {
                        add(message);
                        callback.onSuccess(message);
                    });
                } catch (final YWServerLink.RefusedException e) {
                    link.onMain(() -> callback.onError(e.code, e.getMessage()));
                } catch (final IOException e) {
                    link.onMain(() -> callback.onError(-1, String.valueOf(e)));
                }
            });
        }
    }

    public class MessageLoader {
        /**
         * Returns the conversation's message list at once and fills it with the newest count
         * messages of the server's history; the callback tells when they are in.
         */
        public List<YWMessage> loadMessage(int count, IWxCallback callback) {
            loadCount = count;
            load(0, callback);
            return messages;
        }

        /** Adds the history's messages before the oldest in the list to the same list. */
        public void loadMoreMessage(IWxCallback callback) {
            load(messages.isEmpty() ? 0 : messages.get(0).msgId, callback);
        }

        private void load(final long before, final IWxCallback callback) {
            final int count = loadCount;
            link.background(() -> {
                JsonObject request = new JsonObject();
                addAddress(request);
                request.addProperty("before", before);
                request.addProperty("count", count);
                try {
                    final JsonArray found = link.post("/im/history", request, HISTORY_TIMEOUT_SECONDS).getAsJsonArray("messages");
                    link.onMain(() -> {
                        for (JsonElement e : found) {
                            add(YWMessage.fromServer(e.getAsJsonObject(), conversationId));
                        }
                        callback.onSuccess(messages);
                    });
                } catch (final YWServerLink.RefusedException e) {
                    link.onMain(() -> callback.onError(e.code, e.getMessage()));
                } catch (final IOException e) {
                    link.onMain(() -> callback.onError(-1, String.valueOf(e)));
                }
            });
        }
    }
}
