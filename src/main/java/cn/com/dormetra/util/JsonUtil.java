package cn.com.dormetra.util;

import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Null-safe reads from org.json objects: a missing key, a JSON null or a null object gives the
 * default instead of an exception.
 */
public class JsonUtil {

    @Nullable
    public static JSONObject getJSONObject(@Nullable JSONObject json, String key) {
        // isNull is true both for a missing key and for a JSON null. A value that is not an object
        // still gives null through optJSONObject.
        if (json == null || json.isNull(key)) {
            return null;
        }
        return json.optJSONObject(key);
    }

    @Nullable
    public static String getString(@Nullable JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String getString(@Nullable JSONObject json, String key, String defaultValue) {
        if (json == null || json.isNull(key)) {
            return defaultValue;
        }
        // A number or boolean value comes back as its text.
        return json.optString(key, defaultValue);
    }

    public static boolean getBoolean(@Nullable JSONObject json, String key, boolean defaultValue) {
        if (json == null || json.isNull(key)) {
            return defaultValue;
        }
        // The strings "true" and "false" are also read as booleans; any other value gives the
        // default.
        return json.optBoolean(key, defaultValue);
    }
}
