/*
 * Keeps a set of DMHandlers for each key and routes each entry of a DM JSON object to the handlers
 * for its key. For each entry whose value is a JSON object, the trimmed "value" string and the
 * optional "override" flag are stored through putOverride and passed to each handler. All stored
 * values are committed once at the end.
 */
package com.telvilix.dm;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.config.MHDmPreference;
import com.telvilix.mhsdk.util.MxLog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

class DmDispatcher {
    /**
     * A ConcurrentHashMap of copy-on-write sets, so dispatch can iterate a key's handlers while
     * addHandler adds to them.
     */
    private final ConcurrentHashMap<String, Set<DMHandler>> handlersByKey;

    private static class SingletonInstance {
        private static final DmDispatcher instance = new DmDispatcher();
    }

    static DmDispatcher getInstance() {
        return SingletonInstance.instance;
    }


    DmDispatcher() {
        handlersByKey = new ConcurrentHashMap<>();
    }

    void addHandler(@NonNull DMHandler h) {
        String key = h.getKey();
        if (key == null) {
            return;
        }
        Set<DMHandler> handlers = handlersByKey.get(key);
        if (handlers == null) {
            handlers = new CopyOnWriteArraySet<>();
            handlersByKey.put(key, handlers);
        }
        handlers.add(h);
    }

    void dispatch(JsonObject param) {
        if (param == null) {
            String str= "dm param is null.return";
            MxLog.warn(str);
            return;
        }
        MxLog.warn("dm param is ："+ param);
        for (Map.Entry<String, JsonElement> entry : param.entrySet()) {
            String key = entry.getKey();
            JsonObject value = null;
            try {
                // A value that is not an object throws IllegalStateException. It is caught, so
                // that entry is only logged as invalid and the remaining entries are still
                // dispatched.
                value = entry.getValue().getAsJsonObject();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            if (value != null) {
                String valueStr = value.get("value").getAsString();
                if (valueStr != null) {
                    valueStr = valueStr.trim();
                } else {
                    valueStr = "";
                }

                boolean needForce = false;

                // override defaults to false when it is absent; for example {"k":{"value":" 5 "}}
                // reaches the handlers as ("5", false).
                if (value.has("override")) {
                    needForce = value.get("override").getAsBoolean();
                }

                MHDmPreference.getInstance().putOverride(key, valueStr, needForce);

                // dispatch to handlers
                Set<DMHandler> handlers = handlersByKey.get(key);
                if (handlers != null) {
                    for (DMHandler h : handlers) {
                        h.handle(valueStr, needForce);
                    }
                }
            }else {
                MxLog.error("invaild json");
            }
        }

        // Commit runs once after the loop, so all entries stored above are saved together.
        MHDmPreference.getInstance().commit();

    }


}
