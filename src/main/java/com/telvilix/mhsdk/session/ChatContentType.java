package com.telvilix.mhsdk.session;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.MxLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The kind of a chat log's content, by value; each content class registers its types with a
 * handler that makes an empty content to deserialize into.
 */
public class ChatContentType {

    public interface ChatContentHandler {
        ChatContent createContent(ChatContentType type);
    }

    /**
     * Entries are never removed, so a type stays registered once it is constructed.
     */
    private static final ConcurrentHashMap<Integer, ChatContentType> types = new ConcurrentHashMap<>();

    private final int value;
    private final String name;
    private final ChatContentHandler handler;

    /**
     * Registers the type; a second type of the same value replaces the first, with a warning.
     */
    public ChatContentType(int value, String name, ChatContentHandler handler) {
        this.value = value;
        this.name = name;
        this.handler = handler;
        // The fields are set before the put, so a type found in the map already has its value,
        // name and handler.
        if (types.put(value, this) != null) {
            MxLog.warn("chat content type registered twice:", value, name);
        }
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * The registered type of the value; null when none is registered.
     */
    @Nullable
    public static ChatContentType fromValue(int value) {
        return types.get(value);
    }

    /**
     * An empty content of the value's type; null when the type is unknown or makes none.
     */
    @Nullable
    static ChatContent createContent(int value) {
        ChatContentType type = types.get(value);
        // A type registered with a null handler yields null here, the same as an unknown value.
        return (type == null || type.handler == null) ? null : type.handler.createContent(type);
    }

    @Override
    public String toString() {
        // For example, a type named text of value 1 prints "text(1)".
        return name + "(" + value + ")";
    }
}
