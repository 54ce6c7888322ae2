/*
 * System message content made of a text and a flag marking that text as HTML. The static TYPE
 * binds value 1 to a handler that makes an empty instance for ChatContent.deserializeLog to fill.
 * Bytes are written as layout version 2, and older layouts without the flag can still be read.
 */
package com.telvilix.mhsdk.session;

import android.text.Html;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Assert;

public class ChatContentSysMsg extends ChatContent {

    private String text;
    private char htmlFlag;

    ChatContentSysMsg(String text) {
        this(text, '\0');
    }

    /**
     * A null text is stored as an empty string.
     */
    ChatContentSysMsg(String text, char help) {
        super(TYPE.getValue());
        this.text = text == null ? "" : text;
        htmlFlag = help;
    }

    @Override
    public String getDisplayText(MHIChatLog log) {
        // Only a flag of exactly 1 goes through Html.fromHtml, which drops the markup; any other
        // value returns the text as is.
        return htmlFlag == 1 ? Html.fromHtml(text).toString() : text;
    }

    /*
     * Layout (version 2): version byte, text, HTML flag.
     */
    @Override
    protected void serialize(MHIChatLog chatLog, ObjectOutputStream oos) throws IOException {
        oos.writeByte(2);
        oos.writeObject(text);
        oos.writeChar(htmlFlag);

    }

    @Override
    protected void deserialize(MHIChatLog log, ObjectInputStream ois) throws IOException, ClassNotFoundException {
        // A version above 2 throws, and deserializeLog turns that into a logged null.
        byte version = ois.readByte();
        text = (String) ois.readObject();
        if (version > 2) {
            throw new IOException();
        } else if (version < 2) {
            // Older versions store no flag; derive it from the text
            if (text.contains("<a href=\"addcontact://")) {
                htmlFlag = 0x01;
            }
        } else {
            htmlFlag = ois.readChar();
        }

    }

    /**
     * Declared before TYPE, so it is already set when TYPE's initializer passes it in; it builds
     * content only for TYPE and returns null for any other type.
     */
    private static ChatContentType.ChatContentHandler handler = new ChatContentType.ChatContentHandler() {
        @Override
        public ChatContent createContent(ChatContentType chatContentType) {
            if (chatContentType == TYPE) {
                Assert.assertEquals(TYPE.getValue(), chatContentType.getValue());
                return new ChatContentSysMsg("");
            }
            return null;
        }
    };

    public static final ChatContentType TYPE = new ChatContentType(1, "SYSTEM_MESSAGE", handler);

    /**
     * Calling it forces class initialization, which creates TYPE.
     */
    static void init() {
    }
}
