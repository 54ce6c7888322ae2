package com.telvilix.mhsdk.session;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.IMHWatcher;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventFieldInt;
import com.telvilix.mhsdk.watch.WatchEventFieldLong;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Watch support of ChatLog: its field events, its watcher and the watchable base with the
 * watched fields' accessors.
 */
public class MHWatch4ChatLog {

    /**
     * Marker of the events this file defines. notifyWatchers accepts only events that implement
     * it, and since it is package-private, nothing outside this package can implement it.
     */
    interface IUnifiedEvent {
    }

    /**
     * Field name to event class; the chat log columns read it.
     */
    static final HashMap<String, Class<? extends WatchEventField>> fieldEventClasses = new HashMap<>();

    static {
        // Keys must equal the names given to NotifiableHelper.getField and to the event
        // constructors below; a watched field added without an entry here has no event class in
        // this map.
        fieldEventClasses.put("type", TYPE.class);
        fieldEventClasses.put("status", STATUS.class);
        fieldEventClasses.put("ex0", EX0.class);
        fieldEventClasses.put("ex1", EX1.class);
        fieldEventClasses.put("ex2", EX2.class);
        fieldEventClasses.put("ex3", EX3.class);
        fieldEventClasses.put("content", CONTENT.class);
    }

    public interface MHIChatLogWatchable extends IMHWatchable {
        void addChatLogWatcher(ChatLogWatcher watcher);
    }

    /**
     * Turns chat log events into typed callbacks; onChatLogChanged is called first and a true
     * result ends the dispatch.
     */
    public abstract static class ChatLogWatcher extends MHSimpleWatcher<MHIChatLog> {
        @Override
        public void onEvent(@NonNull MHIChatLog log, @NonNull WatchEvent event) {
            dispatch(log, event);
        }

        public final void dispatch(@NonNull MHIChatLog log, @NonNull WatchEvent event) {
            // Every event reaches onChatLogChanged first; returning true skips the typed callbacks
            // for that event.
            if (onChatLogChanged(log, event))
                return;
            // Only STATUS, TYPE and CONTENT have typed callbacks; EX0 to EX3 events are seen only
            // by onChatLogChanged.
            if (event instanceof STATUS)
                onStatusChanged(log, (STATUS) event);
            else if (event instanceof TYPE)
                onTypeChanged(log, (TYPE) event);
            else if (event instanceof CONTENT)
                onContentChanged(log, (CONTENT) event);
        }

        public abstract boolean onChatLogChanged(@NonNull MHIChatLog log, @NonNull WatchEvent event);

        public abstract void onStatusChanged(@NonNull MHIChatLog log, STATUS event);

        public abstract void onTypeChanged(@NonNull MHIChatLog log, TYPE event);

        public abstract void onContentChanged(@NonNull MHIChatLog log, CONTENT event);
    }

    /**
     * A watcher with every callback empty. Because onChatLogChanged returns false, the typed
     * callbacks always run, so subclasses override only the ones they need.
     */
    public static class SimpleChatLogWatcher extends ChatLogWatcher {
        @Override
        public boolean onChatLogChanged(@NonNull MHIChatLog log, @NonNull WatchEvent event) {
            return false;
        }

        @Override
        public void onStatusChanged(@NonNull MHIChatLog log, STATUS event) {
        }

        @Override
        public void onTypeChanged(@NonNull MHIChatLog log, TYPE event) {
        }

        @Override
        public void onContentChanged(@NonNull MHIChatLog log, CONTENT event) {
        }
    }

    static class WatchableChatLog extends MHWatchableObject implements MHIChatLogWatchable {

        @Override
        public void addChatLogWatcher(ChatLogWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        /**
         * Mode and margin are handed to the watch info unchanged.
         */
        void addWatcher(IMHWatcher watcher, MHThreadModeEnum mode, long marginMillis) {
            getWatchInfo().addWatcherWithMode(watcher, mode, marginMillis);
        }

        protected <T extends WatchEvent & IUnifiedEvent> void notifyWatchers(@NonNull T event) {
            getWatchInfo().notifyEvent(event);
        }

        /**
         * None of these fields is declared in this class; the names are resolved against this
         * object, so they must match fields of the concrete subclass.
         */
        private final Field typeField = NotifiableHelper.getField(this, "type");
        private final Field statusField = NotifiableHelper.getField(this, "status");
        private final Field ex0Field = NotifiableHelper.getField(this, "ex0");
        private final Field ex1Field = NotifiableHelper.getField(this, "ex1");
        private final Field ex2Field = NotifiableHelper.getField(this, "ex2");
        private final Field ex3Field = NotifiableHelper.getField(this, "ex3");
        private final Field contentField = NotifiableHelper.getField(this, "content");

        public int getContentTypeId() {
            // The cast and unboxing expect the field to hold an int; a null or a value of another
            // type throws here.
            return (Integer) NotifiableHelper.getValue(typeField, this);
        }

        /**
         * Writing an equal value sends nothing. Otherwise the event carries the old and new value
         * and is sent after the write, so watchers that read the log see the new value.
         */
        public void setType(int type) {
            int old = getContentTypeId();
            if (old == type) return;
            NotifiableHelper.setValue(typeField, this, type);
            notifyWatchers(new TYPE(old, type));
        }

        public int getStatus() {
            return (Integer) NotifiableHelper.getValue(statusField, this);
        }

        public void setStatus(int status) {
            int old = getStatus();
            if (old == status) return;
            NotifiableHelper.setValue(statusField, this, status);
            notifyWatchers(new STATUS(old, status));
        }

        /**
         * Same pattern as the int getters, with a Long cast.
         */
        public long getEx0() {
            return (Long) NotifiableHelper.getValue(ex0Field, this);
        }

        /**
         * Same no-change check and order as setType; the EX0 to EX3 setters differ only in field
         * and event class.
         */
        public void setEx0(long ex0) {
            long old = getEx0();
            if (old == ex0) return;
            NotifiableHelper.setValue(ex0Field, this, ex0);
            notifyWatchers(new EX0(old, ex0));
        }

        public long getEx1() {
            return (Long) NotifiableHelper.getValue(ex1Field, this);
        }

        public void setEx1(long ex1) {
            long old = getEx1();
            if (old == ex1) return;
            NotifiableHelper.setValue(ex1Field, this, ex1);
            notifyWatchers(new EX1(old, ex1));
        }

        public long getEx2() {
            return (Long) NotifiableHelper.getValue(ex2Field, this);
        }

        public void setEx2(long ex2) {
            long old = getEx2();
            if (old == ex2) return;
            NotifiableHelper.setValue(ex2Field, this, ex2);
            notifyWatchers(new EX2(old, ex2));
        }

        public long getEx3() {
            return (Long) NotifiableHelper.getValue(ex3Field, this);
        }

        public void setEx3(long ex3) {
            long old = getEx3();
            if (old == ex3) return;
            NotifiableHelper.setValue(ex3Field, this, ex3);
            notifyWatchers(new EX3(old, ex3));
        }

        public ChatContent getContent() {
            return (ChatContent) NotifiableHelper.getValue(contentField, this);
        }

        public void setContent(ChatContent content) {
            ChatContent old = getContent();
            // Equality is judged by ObjectUtil.isEqual, so replacing a content with an equal one
            // sends no event.
            if (ObjectUtil.isEqual(old, content)) return;
            NotifiableHelper.setValue(contentField, this, content);
            notifyWatchers(new CONTENT(old, content));
        }
    }

    public static class TYPE extends WatchEventFieldInt implements IUnifiedEvent {
        @Keep
        public TYPE(int oldValue, int newValue) {
            super("type", oldValue, newValue);
        }
    }

    public static class STATUS extends WatchEventFieldInt implements IUnifiedEvent {
        @Keep
        public STATUS(int oldValue, int newValue) {
            super("status", oldValue, newValue);
        }
    }

    public static class EX0 extends WatchEventFieldLong implements IUnifiedEvent {
        @Keep
        public EX0(long oldValue, long newValue) {
            super("ex0", oldValue, newValue);
        }
    }

    public static class EX1 extends WatchEventFieldLong implements IUnifiedEvent {
        @Keep
        public EX1(long oldValue, long newValue) {
            super("ex1", oldValue, newValue);
        }
    }

    public static class EX2 extends WatchEventFieldLong implements IUnifiedEvent {
        @Keep
        public EX2(long oldValue, long newValue) {
            super("ex2", oldValue, newValue);
        }
    }

    public static class EX3 extends WatchEventFieldLong implements IUnifiedEvent {
        @Keep
        public EX3(long oldValue, long newValue) {
            super("ex3", oldValue, newValue);
        }
    }

    /**
     * The content was replaced, or (with the same old and new content) changed inside.
     */
    public static class CONTENT extends WatchEventField<ChatContent> implements IUnifiedEvent {
        /**
         * Either value may be null, since setContent accepts a null content.
         */
        @Keep
        public CONTENT(ChatContent oldValue, ChatContent newValue) {
            super("content", oldValue, newValue);
        }
    }
}
