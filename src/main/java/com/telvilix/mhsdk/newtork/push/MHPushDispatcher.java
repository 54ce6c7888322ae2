/*
 * Routes push messages, by name, to handlers on the service thread, through one lazily created
 * process-wide instance. A handler registered for an exact name gets messages with exactly that
 * name. A prefix handler gets every message whose name starts with its prefix, so one message can
 * reach several handlers. Each handler list is copy-on-write and holds a handler at most once.
 * Every delivery is posted separately through ThreadUtil.postService, with exceptions logged per
 * handler.
 */
package com.telvilix.mhsdk.newtork.push;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 分发各种消息
 */
public class MHPushDispatcher implements MHIPushDispatcher {
    private static MHPushDispatcher instance;
    private ConcurrentHashMap<String, CopyOnWriteArrayList<MHIPushMessageHandler>> handlers
            = new ConcurrentHashMap<>();

    /**
     * Keyed by name prefix; every key that is a prefix of an incoming name is notified, so
     * overlapping prefixes each receive the message.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<MHIPushMessageHandler>> prefixHandlers
            = new ConcurrentHashMap<>();

    public static synchronized MHPushDispatcher getInstance() {
        if (instance == null) {
            instance = new MHPushDispatcher();
        }
        return instance;
    }

    public void addHandler(String eventName, MHIPushMessageHandler handler) {
        addToMap(handlers, eventName, handler);
    }

    /**
     * Registers under the enum's wire string, not its identifier: MX_CONF_MUTE_ME listens for
     * "mx.conf.mute_me".
     */
    public void addHandler(IMHPushService.P2PMessage request, MHIPushMessageHandler handler) {
        addToMap(handlers, request.name, handler);
    }

    public void removeHandler(String eventName, MHIPushMessageHandler handler) {
        removeFromMap(handlers, eventName, handler);
    }

    /**
     * add a prefix handler
     * <p>
     * e.g. `addPrefixHandler("login.", handler)`
     * the message `login.` `login.status` will dispatch to handler
     */
    public void addPrefixHandler(String eventNamePrefix, MHIPushMessageHandler handler) {
        addToMap(prefixHandlers, eventNamePrefix, handler);
    }

    private void addToMap(
            ConcurrentHashMap<String, CopyOnWriteArrayList<MHIPushMessageHandler>> map,
            String eventName, MHIPushMessageHandler handler) {
        // A null handler is ignored, and so is a handler already present for the name; the list is
        // created with the first handler.
        if (handler == null) return;
        CopyOnWriteArrayList<MHIPushMessageHandler> list = map.get(eventName);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            map.put(eventName, list);
        }
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    private void removeFromMap(
            ConcurrentHashMap<String, CopyOnWriteArrayList<MHIPushMessageHandler>> map,
            String eventName, MHIPushMessageHandler handler) {
        CopyOnWriteArrayList<MHIPushMessageHandler> list = map.get(eventName);
        if (list == null) return;
        list.remove(handler);
        // The entry is removed once its list is empty, so the map keeps only names that have
        // handlers.
        if (list.isEmpty()) {
            map.remove(eventName);
        }
    }

    /**
     * Performs the same exact-then-prefix steps as dispatchToHandlers; this one gets whole events
     * and heartbeat replies (with a null event), the other gets notification bodies.
     */
    void dispatch(String eventName, JsonObject event, String from) {
        dispatchExact(eventName, event, from);
        dispatchByPrefix(eventName, event, from);
    }

    void dispatchToHandlers(String eventName, JsonObject body, String from) {
        dispatchExact(eventName, body, from);
        dispatchByPrefix(eventName, body, from);
    }

    private void dispatchExact(final String eventName, final JsonObject event, final String from) {
        CopyOnWriteArrayList<MHIPushMessageHandler> list = this.handlers.get(eventName);
        this.notifyHandlers(list, eventName, event, from);
    }

    private void dispatchByPrefix(final String eventName, final JsonObject event, final String from) {
        for (String eventNamePrefix : prefixHandlers.keySet()) {
            // For example, a "mx.box." key matches "mx.box.addComment" but not "mx.conf.mute_me".
            if (eventName.startsWith(eventNamePrefix)) {
                CopyOnWriteArrayList<MHIPushMessageHandler> protoHandlers = prefixHandlers.get(eventNamePrefix);
                notifyHandlers(protoHandlers, eventName, event, from);
            }
        }
    }

    /**
     * Handlers run after dispatch returns, each in its own posted Runnable, so an exception in one
     * handler is logged and does not stop the others.
     */
    private void notifyHandlers(List<MHIPushMessageHandler> list, final String name, final JsonObject event, final String from) {
        if (list == null) return;
        for (final MHIPushMessageHandler handler : list) {
            Runnable worker = new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.onMessageReceived(name, event, from);
                    } catch (Exception ex) {
                        MxLog.debug(null, ex);
                    }
                }
            };
            ThreadUtil.postService(worker);
        }
    }

}
