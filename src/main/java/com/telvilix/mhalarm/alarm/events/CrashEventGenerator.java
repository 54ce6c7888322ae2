package com.telvilix.mhalarm.alarm.events;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;
import com.telvilix.mhalarm.alarm.BaseEvent;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhalarm.utils.AlarmOrEventPreference;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MHOperationCallback;

/**
 * Makes the crash event from the last crash kept in AlarmOrEventPreference: whether the app
 * ended normally, the thread and the stack trace. Once the server has taken it, the crash is
 * marked reported so that it is sent once.
 */
public class CrashEventGenerator {
    static final int EVENT_ID = 10005;

    /**
     * Each call makes a new event. Events always pass Filter, so calling twice queues the crash
     * twice.
     */
    public BaseAlarmOrEvent generate(boolean isNormal, String crashThread, String crashTrace) {
        CrashEvent event = new CrashEvent(isNormal, crashThread, crashTrace);
        event.setOperationCallback(new MHOperationCallback<JsonObject, JsonObject>() {
            @Override
            public void onSuccess(@Nullable JsonObject result) {
                // Marked only on success. After a failure, reported stays false in the preference.
                AlarmOrEventPreference.getInstance().reported.set(true);
            }
        });
        return event;
    }

    private static class CrashEvent extends BaseEvent {
        private final Keys keys = new Keys();
        private final General general = new General();

        CrashEvent(boolean isNormal, String crashThread, String crashTrace) {
            super(EVENT_ID);
            // The event's only key is the device serial.
            keys.sn = MHAppRuntimeInfo.getTvSerial();
            // ts is when this event is made, in milliseconds since the epoch, sent as a string. It
            // is not the time of the crash.
            general.ts = String.valueOf(System.currentTimeMillis());
            general.normal = isNormal;
            general.thread = crashThread;
            general.trace = crashTrace;
        }

        @Override
        public JsonBean getKeys() {
            return keys;
        }

        @Override
        public JsonBean getGeneral() {
            return general;
        }

        /**
         * These fields are written under these names as the event's "keys" and "general".
         */
        class Keys extends JsonBean {
            @SerializedName("sn")
            String sn;
        }

        class General extends JsonBean {
            @SerializedName("ts")
            String ts;
            @SerializedName("normal")
            boolean normal;
            @SerializedName("thread")
            String thread;
            @SerializedName("trace")
            String trace;
        }
    }
}
