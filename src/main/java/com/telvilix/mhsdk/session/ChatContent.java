/*
 * Base for chat message payloads that are stored as byte arrays. Subclasses write and read their
 * own fields through serialize and deserialize. serializeLog wraps an object stream around a byte
 * buffer. deserializeLog asks ChatContentType for an empty instance matching the log's content
 * type id and lets it read itself. Failures are logged rather than thrown.
 */
package com.telvilix.mhsdk.session;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.IMHWatchable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class ChatContent extends MHWatch4ChatContent.WatchableChatContent implements IMHWatchable {

    /**
     * Transient, so Java serialization skips it; it is set once from the constructor.
     */
    protected final transient int logType;

    protected ChatContent(int logType) {
        this.logType = logType;
    }

    protected abstract void serialize(MHIChatLog chatLog, ObjectOutputStream oos) throws IOException;

    protected abstract void deserialize(MHIChatLog log, ObjectInputStream ois) throws IOException, ClassNotFoundException;

    public String getDisplayDetail(MHIChatLog log) {
        return "";
    }

    public String getDisplayText(MHIChatLog log) {
        return getDisplayDetail(log);
    }

    /**
     * An unknown content type id yields null without reading the stream.
     */
    private static ChatContent deserializeFromStream(ChatLog log, ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ChatContent content = ChatContentType.createContent(log.getContentTypeId());
        if (null != content) {
            content.deserialize(log, ois);
            return content;
        }
        return null;
    }

    byte[] serializeLog(ChatLog mhiChatLog) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            serialize(mhiChatLog, oos);
            // Flushing before toByteArray pushes buffered object data into bos; without it the
            // bytes could be incomplete.
            oos.flush();
            byte[] bytes = bos.toByteArray();
            return bytes;
        } catch (Exception e) {
            MxLog.error(null, e);
        }
        // On failure the result is an empty array, not null.
        return new byte[0];
    }

    /**
     * Null bytes give null. An empty array fails in the ObjectInputStream constructor because the
     * stream header is missing; that is logged and also gives null.
     */
    static ChatContent deserializeLog(ChatLog log, byte[] bytes) {
        if (null == bytes) {
            return null;
        }
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            return deserializeFromStream(log, ois);
        } catch (Exception e) {
            MxLog.error(null, e);
        }
        return null;
    }

}
