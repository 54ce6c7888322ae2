/*
 * Device-management preference store for one process: values live in a SharedPreferences file
 * named "dmSP", suffixed for deputy processes. Every write also stores a companion
 * "<key>__overrideByDM__" flag holding the override argument. readValue resolves values stored as
 * per-device JSON, and addPendingOverride moves a value from a retired key to its replacement and
 * redirects later writes. The singleton is built on the first getInstance call, which must come
 * after MHAppRuntimeInfo has its Application and deputy index, because the context and file name
 * are fixed then.
 */
package com.telvilix.mhsdk.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;

import java.util.HashMap;
import java.util.Map;

public class MHDmPreference {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    // maps an old preference key to the key that replaces it
    private final HashMap<String, String> pendingOverrides = new HashMap();

    public static MHDmPreference getInstance() {
        return MHDmPreference.SingletonInstance.INSTANCE;
    }

    private MHDmPreference() {
        this(MHAppRuntimeInfo.getApplication(), "dmSP");
    }

    @SuppressLint("CommitPrefEdits")
    private MHDmPreference(Context context, String name) {
        if(MHAppRuntimeInfo.isDeputy()) {
            name = name + "##deputy";
            name = name + MHAppRuntimeInfo.getDeputyIndexSuffix();
        }

        // Mode 0 is Context.MODE_PRIVATE; one Editor is opened here and reused by every later
        // write.
        this.prefs = context.getSharedPreferences(name, 0);
        this.editor = this.prefs.edit();
        for (Map.Entry<String, String> entry : this.pendingOverrides.entrySet()) {
            this.applyPending(entry.getKey(), entry.getValue());
        }

    }

    public void putOverride(String key, String value, boolean override) {
        // A key with a recorded rename is written under its new name. For example, after
        // addPendingOverride("a", "b"), putOverride("a", "x", true) stores b = "x" and
        // b__overrideByDM__ = true.
        if(this.pendingOverrides.containsKey(key)) {
            key = (String)this.pendingOverrides.get(key);
        }

        this.editor.putString(key, value);
        this.editor.putBoolean(key + "__overrideByDM__", override);
        // apply saves asynchronously; commit below forces a synchronous write.
        this.editor.apply();
    }

    public void commit() {
        this.editor.commit();
    }

    boolean contains(String key) {
        return this.prefs.contains(key);
    }

    @Nullable
    String readValue(@Nullable String key) {
        if(key == null) {
            return null;
        } else {
            String text = this.prefs.getString(key, (String)null);
            if(text == null) {
                return null;
            } else if(text.startsWith("_{") && text.endsWith("}_")) {
                // "_{...}_" holds a JSON object keyed by device serial number, with a "default" fallback
                JsonObject json = GsonUtil.parseJsonObject(text.substring(1, text.length() - 1));
                // Looks up this device's serial number first, which needs a current device. For
                // example, _{"SN1":"720","default":"1080"}_ gives "720" on SN1 and "1080"
                // elsewhere; when neither key yields a value, the raw text, underscores included,
                // is returned.
                String v = GsonUtil.getString(json, MHAppRuntimeInfo.getCurrentDevice().getSerialNumber());
                if(v != null) {
                    return v;
                } else {
                    v = GsonUtil.getString(json, "default");
                    return v != null?v:text;
                }
            } else {
                return text;
            }
        }
    }

    void setOverrideFlag(String key, boolean flag) {
        this.editor.putBoolean(key + "__overrideByDM__", flag);
        this.editor.apply();
    }

    boolean isOverridden(String key) {
        // A null key and an absent flag both read as not overridden.
        return key != null && this.prefs.getBoolean(key + "__overrideByDM__", false);
    }

    public void clear() {
        if(this.editor != null) {
            // Removes every key, override flags included, and writes synchronously.
            this.editor.clear();
            this.editor.commit();
        }

    }

    public HashMap<String, String> getPendingOverrides() {
        // Returns the live map, so entries a caller adds change where putOverride writes, without
        // migrating any stored values.
        return this.pendingOverrides;
    }

    void addPendingOverride(String oldKey, String newKey) {
        this.pendingOverrides.put(oldKey, newKey);
        this.applyPending(oldKey, newKey);
    }

    private void applyPending(String oldKey, String newKey) {
        if(this.prefs.contains(oldKey)) {
            // Copies the resolved value, so a per-device JSON entry collapses to this device's
            // string. The old override flag is kept, and the old key is then deleted.
            String value = this.readValue(oldKey);
            this.putOverride(newKey, value, this.isOverridden(oldKey));
            this.editor.remove(oldKey);
            this.editor.apply();
            MxLog.info2("%s->%s, value=%s", oldKey, newKey, value);
        }

    }

    private static class SingletonInstance {
        private static final MHDmPreference INSTANCE = new MHDmPreference();

        private SingletonInstance() {
        }
    }
}
