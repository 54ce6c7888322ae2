/*
 * Wraps Gson for reading typed members from JsonObject trees with a fallback default, parsing
 * strings into objects or arrays, and copying members from one object into another. Parsing and
 * merging use one shared lenient Gson built once in the static initializer. fromJsonElement,
 * fromJson3, fromJson2 and toJson2 instead create a default Gson per call, so toJson2 output
 * escapes HTML characters. Failures turn into the default or null instead of exceptions, except in
 * getStringAt on a null array and in toJson2.
 */
package com.telvilix.mhsdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class GsonUtil {
    /**
     * Built once and never replaced; a Gson instance can be shared across threads.
     */
    private static final Gson gson;

    static {
        // Lenient parsing accepts input such as unquoted names or single-quoted strings, and
        // disabling HTML escaping keeps characters like < and = literal when serializing.
        gson = new GsonBuilder()
                .setLenient()
                .disableHtmlEscaping()
                .create();
    }

    public static Gson getGson() {
        return gson;
    }


    /**
     * Returns defaultValue when the object is null, the key is absent, or the value cannot be read
     * as a string, such as a nested object or JSON null. A number such as 12 comes back as "12".
     */
    public static String getString(JsonObject jsonObject, String key, String defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        try {
            if (!jsonObject.has(key)) {
                return defaultValue;
            }
            return jsonObject.get(key).getAsString();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getString(JsonObject jsonObject, String key) {
        return getString(jsonObject, key, null);
    }

    /**
     * Same fallback rules as getString; a string value such as "12" is parsed to 12, while "abc"
     * yields defaultValue.
     */
    public static int getInt(JsonObject jsonObject, String key, int defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        try {
            if (!jsonObject.has(key)) {
                return defaultValue;
            }
            return jsonObject.get(key).getAsInt();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long getLong(JsonObject jsonObject, String key, long defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        try {
            if (!jsonObject.has(key)) {
                return defaultValue;
            }
            return jsonObject.get(key).getAsLong();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * defaultValue is declared long, so it is widened to double on return and a fractional default
     * cannot be passed.
     */
    public static double getDouble(JsonObject jsonObject, String key, long defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        try {
            if (!jsonObject.has(key)) {
                return defaultValue;
            }
            return jsonObject.get(key).getAsDouble();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(JsonObject jsonObject, String key, boolean defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        try {
            if (!jsonObject.has(key)) {
                return defaultValue;
            }
            return jsonObject.get(key).getAsBoolean();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns null rather than throwing when the member is missing or is not an object, for
     * example an array or a primitive.
     */
    public static JsonObject getJsonObject(JsonObject jsonObject, String key) {
        if (jsonObject == null) {
            return null;
        }
        try {
            if (!jsonObject.has(key)) {
                return null;
            }
            return jsonObject.get(key).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }


    public static JsonArray getJsonArray(JsonObject jsonObject, String key) {
        if (jsonObject == null) {
            return null;
        }
        try {
            if (!jsonObject.has(key)) {
                return null;
            }
            return jsonObject.get(key).getAsJsonArray();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Parses with the lenient shared Gson; malformed input, or valid JSON that is not an object,
     * gives null after printing the stack trace.
     */
    public static JsonObject parseJsonObject(String jsonObjStr) {
        try {
            JsonObject jsonObject = gson.fromJson(jsonObjStr, JsonObject.class);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JsonArray parseJsonArray(String jsonArrayStr) {
        try {
            JsonArray jsonArray = gson.fromJson(jsonArrayStr, JsonArray.class);
            return jsonArray;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * jsonArray must be non-null, because the bounds check runs outside the try. An out-of-range
     * index, or an element that is an object, an array or JSON null, yields null.
     */
    public static String getStringAt(JsonArray jsonArray, int index) {
        if (index < 0 || index >= jsonArray.size()) {
            return null;
        }
        try {
            return jsonArray.get(index).getAsString();
        } catch (Exception e) {
            MxLog.info(null, e);
            return null;
        }
    }


    public static void clearObject(JsonObject obj) {
        // iterate over a copy so that removing members does not break the iteration
        for (Map.Entry<String, JsonElement> e : new ArrayList<>(obj.entrySet())) {
            obj.remove(e.getKey());
        }
    }


    /**
     * Empties targetObj in place, so other holders of that reference see the change, then copies
     * newObj into it. A null target gets a fresh object from the merge, and a null newObj leaves
     * the target cleared.
     */
    public static JsonObject replaceJsonObject(JsonObject targetObj, JsonObject newObj) {
        if (targetObj != null) {
            clearObject(targetObj);
        }
        return mergeJsonObject(targetObj, newObj);
    }

    /**
     * Adds every member of newObj to targetObj, overwriting members with the same name and keeping
     * the target's other members. Each value is rebuilt through the shared Gson before it is
     * added, so the two objects do not share nested elements and later edits to one do not show in
     * the other.
     */
    public static JsonObject mergeJsonObject(JsonObject targetObj, JsonObject newObj) {
        if (newObj == null) {
            return targetObj;
        }
        if (targetObj == null) {
            targetObj = new JsonObject();
        }

        for (Map.Entry<String, JsonElement> e : newObj.entrySet()) {
            String memName = e.getKey();
            JsonElement value = newObj.get(memName);
            JsonElement copyValue = gson.fromJson(value, JsonElement.class);
            targetObj.add(memName, copyValue);
        }
        return targetObj;
    }

    /**
     * Logs and returns null when the element cannot be bound to type, instead of throwing.
     */
    public static <T> T fromJsonElement(JsonElement jsonElement, Class<T> type) {
        try {
            return new Gson().fromJson(jsonElement, type);
        } catch (Exception e) {
            MxLog.info(null, e);
            return null;
        }
    }

    public static <T> T fromJson3(String jsonString, Class<T> type) {
        try {
            return new Gson().fromJson(jsonString, type);
        } catch (Exception e) {
            MxLog.info(null, e);
            return null;
        }
    }

    /**
     * Takes a reflective Type, so generic targets such as a list of a given class can be bound;
     * failure yields null.
     */
    public static <T> T fromJson2(String jsonString, Type type) {
        try {
            return new Gson().fromJson(jsonString, type);
        } catch (Exception e) {
            MxLog.info(null, e);
            return null;
        }
    }

    /**
     * Unlike the readers, this lets exceptions from serialization reach the caller.
     */
    public static String toJson2(Object object) {
        return new Gson().toJson(object);
    }

}
