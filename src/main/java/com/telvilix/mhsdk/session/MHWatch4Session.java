/*
 * Defines the change events for a session's conference start time, recent log id, meeting length,
 * draft and unread count, plus chat-log set events and two value-free signal events, together with
 * the watchers that receive them. A watchable session's setters read the current field value by
 * reflection and return early when it is unchanged. Otherwise they write the new value, then hand
 * an event carrying the old and new values to the session's watch info. A registered
 * SessionWatcher gets that event in onEvent, where dispatch filters it and routes it by event
 * class to one typed callback. SimpleSessionWatcher supplies empty callbacks, so a subclass
 * overrides only those it needs.
 */
package com.telvilix.mhsdk.session;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventCollection;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventFieldInt;
import com.telvilix.mhsdk.watch.WatchEventFieldLong;
import com.telvilix.mhsdk.watch.WatchEventFieldString;
import com.telvilix.mhsdk.watch.WatchEventSetAdded;
import com.telvilix.mhsdk.watch.WatchEventSetCleared;
import com.telvilix.mhsdk.watch.WatchEventSetRemoved;

import java.lang.reflect.Field;
import java.util.HashMap;

public class MHWatch4Session {
    /**
     * Maps each field name to the event class raised when that field changes. The five keys are
     * the same strings passed to NotifiableHelper.getField in WatchableSession and to the event
     * constructors below, so renaming a field means changing all three places.
     */
    static HashMap<String, Class<? extends WatchEventField>> eventTypesByField = new HashMap<>();

    static {
        eventTypesByField.put("recentLogId", RECENT_LOG_ID.class);
        eventTypesByField.put("unread", UNREAD.class);
        eventTypesByField.put("conf_start_time", CONF_START_TIME.class);
        eventTypesByField.put("conf_meeting_length", CONF_MEETING_LENGTH.class);
        eventTypesByField.put("draft", DRAFT.class);
    }

    /**
     * Turns generic watch events into typed callbacks. The watchable it is registered on must be
     * an MHISession, or the cast in onEvent throws ClassCastException.
     */
    public abstract static class SessionWatcher extends MHSimpleWatcher{
        @Override
        public void onEvent(@NonNull IMHWatchable watchable, @NonNull WatchEvent event) {
            dispatch((MHISession) watchable, event);
        }
        /**
         * Final, so the routing stays fixed. isFiltered is asked first, then the event class is
         * tested in order and only the first matching callback runs. An event whose class is not
         * listed here reaches no callback. CHAT_LOG.Cleared and CHAT_LOG_CLEARED are separate
         * classes and go to different callbacks.
         */
        public final void dispatch(@NonNull MHISession obj, @NonNull WatchEvent event) {
            if(isFiltered(obj, event))
                return;
            if(event instanceof CONF_START_TIME)
                onConfStartTimeChanged(obj, (CONF_START_TIME)event);
            else if(event instanceof RECENT_LOG_ID)
                onRecentLogIdChanged(obj, (RECENT_LOG_ID)event);
            else if(event instanceof CONF_MEETING_LENGTH)
                onConfMeetingLengthChanged(obj, (CONF_MEETING_LENGTH)event);
            else if(event instanceof DRAFT)
                onDraftChanged(obj, (DRAFT)event);
            else if(event instanceof UNREAD)
                onUnreadChanged(obj, (UNREAD)event);
            else if(event instanceof CHAT_LOG.Added)
                onChatLogAdded(obj, (CHAT_LOG.Added)event);
            else if(event instanceof CHAT_LOG.Removed)
                onChatLogRemoved(obj, (CHAT_LOG.Removed)event);
            else if(event instanceof CHAT_LOG.Cleared)
                onChatLogCleared(obj, (CHAT_LOG.Cleared)event);
            else if(event instanceof CHAT_LOG_CLEARED)
                onChatLogAllCleared(obj, (CHAT_LOG_CLEARED)event);
            else if(event instanceof RECENT_LOG_UPDATED)
                onRecentLogUpdated(obj, (RECENT_LOG_UPDATED)event);
        }

        /**
         * Hook that lets a subclass drop events before dispatch; the default returns false, so
         * every event is routed.
         */
        public boolean isFiltered(@NonNull MHISession obj, @NonNull WatchEvent event) {
            return false;
        }

        /**
         * One callback per event class. obj is the session whose state changed, and the field
         * events carry both the old and the new value.
         */
        public abstract void onConfStartTimeChanged(@NonNull MHISession obj, @NonNull CONF_START_TIME event);

        public abstract void onRecentLogIdChanged(@NonNull MHISession obj, @NonNull RECENT_LOG_ID event);

        public abstract void onConfMeetingLengthChanged(@NonNull MHISession obj, @NonNull CONF_MEETING_LENGTH event);

        public abstract void onDraftChanged(@NonNull MHISession obj, @NonNull DRAFT event);

        public abstract void onUnreadChanged(@NonNull MHISession obj, @NonNull UNREAD event);

        public abstract void onChatLogRemoved(@NonNull MHISession obj, @NonNull CHAT_LOG.Removed event);

        public abstract void onChatLogAdded(@NonNull MHISession obj, @NonNull CHAT_LOG.Added event);

        public abstract void onChatLogCleared(@NonNull MHISession obj, @NonNull CHAT_LOG.Cleared event);

        public abstract void onChatLogAllCleared(@NonNull MHISession obj, @NonNull CHAT_LOG_CLEARED  event);

        public abstract void onRecentLogUpdated(@NonNull MHISession obj, @NonNull RECENT_LOG_UPDATED event);
    }

    /**
     * Every callback is empty, so a subclass overrides only the events it cares about and the rest
     * are ignored.
     */
    public static class SimpleSessionWatcher extends SessionWatcher {

        @Override
        public void onConfStartTimeChanged(@NonNull MHISession obj, @NonNull CONF_START_TIME event) {

        }

        @Override
        public void onRecentLogIdChanged(@NonNull MHISession obj, @NonNull RECENT_LOG_ID event) {

        }

        @Override
        public void onConfMeetingLengthChanged(@NonNull MHISession obj, @NonNull CONF_MEETING_LENGTH event) {

        }

        @Override
        public void onDraftChanged(@NonNull MHISession obj, @NonNull DRAFT event) {

        }

        @Override
        public void onUnreadChanged(@NonNull MHISession obj, @NonNull UNREAD event) {

        }

        @Override
        public void onChatLogRemoved(@NonNull MHISession obj, @NonNull CHAT_LOG.Removed event) {

        }

        @Override
        public void onChatLogAdded(@NonNull MHISession obj, @NonNull CHAT_LOG.Added event) {

        }

        @Override
        public void onChatLogCleared(@NonNull MHISession obj, @NonNull CHAT_LOG.Cleared event) {

        }

        @Override
        public void onChatLogAllCleared(@NonNull MHISession obj, @NonNull CHAT_LOG_CLEARED event) {

        }

        @Override
        public void onRecentLogUpdated(@NonNull MHISession obj, @NonNull RECENT_LOG_UPDATED event) {

        }
    }

    /**
     * Joins the chat-log and chat-content watch contracts with session-level watcher registration,
     * so one session object serves all three kinds of watcher.
     */
    public interface MHISessionWatchable extends MHWatch4ChatLog.MHIChatLogWatchable, MHWatch4ChatContent.ChatContentWatchable, IMHWatchable {
        void addWatcher(SessionWatcher watcher);
        void addCombinedWatcher(SessionWatcherCombined watcher);
    }

    /**
     * Composite watcher typed to MHISession; it is added to the same watch info as the plain
     * session watchers.
     */
    public abstract static class SessionWatcherCombined extends MHWatcherComposited<MHISession> {}

    /**
     * Marker carried by every event class in this file. notifyEvent in WatchableSession accepts
     * only events that are both WatchEvent and IUnifiedEvent, and because the interface is
     * package-private, only types in this package can implement it.
     */
    interface IUnifiedEvent {}

    /**
     * Holds session state whose changes are broadcast through the watch info inherited from
     * MHWatchableObject. The session, combined and chat-log watchers are all added to that same
     * watch info.
     */
    static class WatchableSession extends MHWatchableObject implements MHISessionWatchable {
        /**
         * Resolved by name once per instance during construction; each name matches a key in
         * eventTypesByField.
         */
        private final Field confStartTimeField = NotifiableHelper.getField(this, "conf_start_time");
        private final Field recentLogIdField = NotifiableHelper.getField(this, "recentLogId");
        private final Field confMeetingLengthField = NotifiableHelper.getField(this, "conf_meeting_length");
        private final Field draftField = NotifiableHelper.getField(this, "draft");
        private final Field unreadField = NotifiableHelper.getField(this, "unread");


        @Override
        public void addWatcher(SessionWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }
        @Override
        public void addCombinedWatcher(SessionWatcherCombined watcher){
            getWatchInfo().addWatcher(watcher);
        }

        /**
         * Like addChatLogWatcher, but passes a caller-chosen thread mode and a margin in
         * milliseconds to the watch info for this watcher.
         */
        public void addChatLogWatcherInMode(MHWatch4ChatLog.ChatLogWatcher watcher, MHThreadModeEnum threadMode, long marginMills){
            getWatchInfo().addWatcherWithMode(watcher,threadMode,marginMills);
        }

        @Override
        public void addChatLogWatcher(MHWatch4ChatLog.ChatLogWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        /**
         * The intersection bound admits only this file's event types at compile time; the setters
         * below call the watch info directly instead.
         */
        protected <T extends WatchEvent & IUnifiedEvent> void notifyEvent(@NonNull T event) {
            getWatchInfo().notifyEvent(event);
        }

        public long getConfStartTime2() {
            // The stored value comes back as an Object and is unboxed, so a null value would make
            // the unboxing throw NullPointerException.
            return (Long) NotifiableHelper.getValue(confStartTimeField, this);
        }

        /**
         * Reads the old value first so the event can carry it. An equal value returns without
         * writing or notifying, so watchers never see a change that did nothing. The field is
         * written before the notification, so a watcher that calls the getter sees the new value.
         */
        public void setConfStartTime2(long conf_start_time) {
            long old = getConfStartTime2();
            if(ObjectUtil.isEqual(old, conf_start_time))
                return;
            NotifiableHelper.setValue(confStartTimeField, this, conf_start_time);
            getWatchInfo().notifyEvent(new CONF_START_TIME(old, conf_start_time));
        }


        public long getRecentLogId() {
            return (Long) NotifiableHelper.getValue(recentLogIdField, this);
        }

        /**
         * Example: with recentLogId at 10, setRecentLogId(10) does nothing, while
         * setRecentLogId(12) stores 12 and sends RECENT_LOG_ID with old 10 and new 12.
         */
        public void setRecentLogId(long recentLogId) {
            long old = getRecentLogId();
            if(ObjectUtil.isEqual(old, recentLogId))
                return;
            NotifiableHelper.setValue(recentLogIdField, this, recentLogId);
            getWatchInfo().notifyEvent(new RECENT_LOG_ID(old, recentLogId));
        }

        public long getConfMeetingLength2() {
            return (Long) NotifiableHelper.getValue(confMeetingLengthField, this);
        }

        public void setConfMeetingLength2(long conf_meeting_length) {
            long old = getConfMeetingLength2();
            if(ObjectUtil.isEqual(old, conf_meeting_length))
                return;
            NotifiableHelper.setValue(confMeetingLengthField, this, conf_meeting_length);
            getWatchInfo().notifyEvent(new CONF_MEETING_LENGTH(old, conf_meeting_length));
        }

        public String getDraft() {
            return (String) NotifiableHelper.getValue(draftField, this);
        }

        /**
         * Follows the same read, compare, write, notify order as the numeric setters, applied to a
         * String value.
         */
        public void setDraft(String draft) {
            String old = getDraft();
            if(ObjectUtil.isEqual(old, draft))
                return;
            NotifiableHelper.setValue(draftField, this, draft);
            getWatchInfo().notifyEvent(new DRAFT(old, draft));
        }

        public int getUnread() {
            return (Integer) NotifiableHelper.getValue(unreadField, this);
        }

        /**
         * Example: with unread at 3, setUnread(3) sends nothing, and setUnread(0) sends UNREAD
         * with old 3 and new 0.
         */
        public void setUnread(int unread) {
            int old = getUnread();
            if(ObjectUtil.isEqual(old, unread))
                return;
            NotifiableHelper.setValue(unreadField, this, unread);
            getWatchInfo().notifyEvent(new UNREAD(old, unread));
        }
    }

    /**
     * Groups the set events for chat logs. All three report the same collection name, and their
     * single-argument constructors pass a null cause.
     */
    public static class CHAT_LOG {
        public static class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
            @Keep
            public Cleared() {
                super("dummyLogs", null);
            }

            @Keep
            public Cleared(WatchEventCollection.Cause cause) {
                super("dummyLogs", cause);
            }
        }

        public static class Removed extends WatchEventSetRemoved<MHIChatLog> implements IUnifiedEvent  {
            @Keep
            public Removed(MHIChatLog removedElement) {
                super("dummyLogs", removedElement, null);
            }

            @Keep
            public Removed(MHIChatLog removedElement, WatchEventCollection.Cause cause) {
                super("dummyLogs", removedElement, cause);
            }
        }

        public static class Added extends WatchEventSetAdded<MHIChatLog> implements IUnifiedEvent  {
            @Keep
            public Added(MHIChatLog addedElement) {
                super("dummyLogs", addedElement, null);
            }

            @Keep
            public Added(MHIChatLog addedElement, WatchEventCollection.Cause cause) {
                super("dummyLogs", addedElement, cause);
            }
        }
    }

    /**
     * A value-free signal named by its own class-name string. Unlike CHAT_LOG.Cleared, it carries
     * no collection name or cause, and dispatch sends it to onChatLogAllCleared.
     */
    public static class CHAT_LOG_CLEARED extends WatchEvent implements IUnifiedEvent  {
        @Keep
        public CHAT_LOG_CLEARED() {
            super("CHAT_LOG_CLEARED");
        }
    }

    /**
     * Field events pass the field name that is also their key in eventTypesByField, plus the old
     * and new values from the setter.
     */
    public static class CONF_START_TIME extends WatchEventFieldLong implements IUnifiedEvent  {
        @Keep
        public CONF_START_TIME(long oldValue, long newValue) {
            super("conf_start_time", oldValue, newValue);
        }
    }

    public static class RECENT_LOG_ID extends WatchEventFieldLong implements IUnifiedEvent  {
        @Keep
        public RECENT_LOG_ID(long oldValue, long newValue) {
            super("recentLogId", oldValue, newValue);
        }
    }

    public static class CONF_MEETING_LENGTH extends WatchEventFieldLong implements IUnifiedEvent  {
        @Keep
        public CONF_MEETING_LENGTH(long oldValue, long newValue) {
            super("conf_meeting_length", oldValue, newValue);
        }
    }

    public static class DRAFT extends WatchEventFieldString implements IUnifiedEvent  {
        @Keep
        public DRAFT(String oldValue, String newValue) {
            super("draft", oldValue, newValue);
        }
    }

    /**
     * The only int-valued field event; of the other field events, DRAFT carries strings and the
     * rest carry longs.
     */
    public static class UNREAD extends WatchEventFieldInt implements IUnifiedEvent  {
        @Keep
        public UNREAD(int oldValue, int newValue) {
            super("unread", oldValue, newValue);
        }
    }

    /**
     * A value-free signal that dispatch sends to onRecentLogUpdated, separate from the
     * RECENT_LOG_ID field event.
     */
    public static class RECENT_LOG_UPDATED extends WatchEvent implements IUnifiedEvent  {
        @Keep
        public RECENT_LOG_UPDATED() {
            super("RECENT_LOG_UPDATED");
        }
    }
}
