// Stand-in for the SIP/media engine (liblinphone 3 Java API), which no registry serves.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

/** The engine's configuration (section/key values), kept in memory. */
public class LpConfig {
    private final Map<String, Object> values = new HashMap<>();

    public synchronized void setInt(String section, String key, int value) {
        values.put(section + "/" + key, value);
    }

    public synchronized void setBool(String section, String key, boolean value) {
        values.put(section + "/" + key, value);
    }

    public synchronized boolean getBool(String section, String key, boolean defaultValue) {
        Object v = values.get(section + "/" + key);
        // A value stored with setInt gives the default here. The engine reads an int stored with
        // setInt as a bool.
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }
}
