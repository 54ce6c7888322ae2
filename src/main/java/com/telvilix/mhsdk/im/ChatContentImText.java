/*
 * Chat content for a text message. It holds a never-null text and writes it as a version byte 1
 * followed by the string. getDisplayText returns a shortened preview, while getDisplayDetail
 * returns the full text. The handler creates an empty-text instance for deserialize to fill.
 */
package com.telvilix.mhsdk.im;

import com.telvilix.mhsdk.session.ChatContent;
import com.telvilix.mhsdk.session.ChatContentType;
import com.telvilix.mhsdk.session.MHIChatLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Assert;

/**
 * 即时消息-文本
 */
public class ChatContentImText extends ChatContent {
    private static ChatContentType.ChatContentHandler handler = new ChatContentType.ChatContentHandler() {
        @Override
        public ChatContent createContent(ChatContentType contentType) {
            Assert.assertEquals(textType.getValue(), contentType.getValue());
            return new ChatContentImText("");
        }
    };
    /**
     * Declared after handler, so handler is already set when passed here.
     */
    public static final ChatContentType textType = new ChatContentType(1001, "IM_TEXT", handler);

    private String text;

    ChatContentImText(String text) {
        super(textType.getValue());

        this.text = text == null ? "" : text;
    }

    static void preload() {
    }

    @Override
    public String getDisplayText(MHIChatLog log) {
        Assert.assertEquals(log.getContentTypeId(), textType.getValue());
        // Text longer than 31 characters keeps its first 31 and gains "...". For example, 40
        // characters become 34.
        if (text.length() > 31) {
            return text.substring(0, 31) + "...";
        } else {
            return text;
        }
    }

    @Override
    public String getDisplayDetail(MHIChatLog log) {
        return text;
    }

    @Override
    protected void serialize(MHIChatLog log, ObjectOutputStream stream) throws IOException {
        stream.writeByte(1);
        stream.writeObject(text);
    }

    @Override
    protected void deserialize(MHIChatLog log, ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Only version 1 is accepted. A null string read from the stream becomes "".
        int version = stream.readByte();
        if (version > 1) {
            throw new IOException();
        }
        text = (String) stream.readObject();
        text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }
}
