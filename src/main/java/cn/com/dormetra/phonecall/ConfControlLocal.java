package cn.com.dormetra.phonecall;

import com.google.gson.JsonObject;

/**
 * The commands a phone that remote-controls a conference box sends it over the push channel
 * (p2p message mx.p2p.conf.control.local), with the keys and values of their extra parameters.
 */
public class ConfControlLocal {

    /**
     * The commands a ControlNotify can carry, one per notify.
     */
    public enum Command {
        NETWORK_STATUS,
        CONF_RECORD,
        ENABLE_VIDEO,
        CONF_LIVE,
        MUTE_MIC,
        SHOW_MAP,
        CONF_GRID_UP,
        CONF_GRID_DOWN,
        CONF_FILTER,
        FILTER_EQUAL_SCREEN_SYNC,
        CONF_INSPECT,
        CONF_POLL,
        CONF_CONTROL_STOP
    }

    /**
     * The keys of extraParams. The string from getKey goes into the JSON, not the constant's name.
     */
    public enum EventKey {
        EVENT_TYPE("event_type"),
        FILTER_LIST("filter_list"),
        CYCLE_TIME("cycle_time");

        private final String key;

        EventKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * The values put under the event_type key.
     */
    public enum EventType {
        START("start"),
        STOP("stop");

        private final String value;

        EventType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * One command as sent: version grows with every command, so the box can drop stale ones.
     */
    public static class ControlNotify {
        public String name;
        public long version;
        public String confid;
        public Command command;
        public JsonObject extraParams;
    }
}
