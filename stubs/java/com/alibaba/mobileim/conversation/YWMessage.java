// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim.conversation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One message. Sub types: 0 text, 1 image, 2 audio. The content is the text; for an image the
 * original's URL; for audio its URL with the query filename, suffix, duration (seconds) and
 * mediaSize (bytes). Id, author and time are given by the server when the message is sent.
 */
public class YWMessage {
    static final int TEXT = 0;
    static final int IMAGE = 1;
    static final int AUDIO = 2;

    long msgId;
    final int subType;
    String authorUserId;
    String conversationId;
    long timeInMillisecond;
    String content;
    YWMessageBody messageBody;

    // an outgoing image or audio: the local files and what is said of them
    String filePath;
    String thumbnailPath;
    String extension;
    int duration;
    int fileSize;

    YWMessage(int subType, String content) {
        this.subType = subType;
        this.content = content;
        this.messageBody = new YWMessageBody(content, content);
    }

    /** A message as the server hands it out (/im/poll, /im/history, /im/send). */
    static YWMessage fromServer(JsonObject o, String conversationId) {
        YWMessage m = new YWMessage(o.get("subType").getAsInt(), string(o, "content"));
        m.msgId = o.get("msgId").getAsLong();
        m.authorUserId = string(o, "from");
        m.conversationId = conversationId;
        m.timeInMillisecond = o.get("time").getAsLong();
        m.messageBody = new YWMessageBody(string(o, "bodyContent"), string(o, "summary"));
        return m;
    }

    private static String string(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public long getMsgId() {
        return msgId;
    }

    public int getSubType() {
        return subType;
    }

    public String getAuthorUserId() {
        return authorUserId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public long getTimeInMillisecond() {
        return timeInMillisecond;
    }

    public String getContent() {
        return content;
    }

    public YWMessageBody getMessageBody() {
        return messageBody;
    }
}
