/*
 * Keeps typed app settings in Android SharedPreferences files, one file per MHPreference instance,
 * and merges them with values from a DM store and, in a deputy process, with the main process's
 * values. Items (MHItem subclasses) are declared on an instance after its constructor has
 * registered the file name; each item joins a per-file key set and a global key map, and
 * duplicates are rejected. A read goes from get through the deputy policy to the DM/local merge,
 * or to a content-provider query against the main process. A write goes to the instance's single
 * shared editor and then notifies listeners. exportDmItems walks the global map to describe every
 * DM-configurable item as JSON, including copies under deprecated tokens.
 */
package com.telvilix.mhsdk.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Assert;

@SuppressWarnings({"UnusedDeclaration"})
public class MHPreference {
    // Maps each file name to the keys declared on it. The constructor adds the entry, which
    // rejects a second instance for the same name, and each MHItem constructor needs that entry to
    // exist.
    private static final Map<String, Set<String>> allItemKeys = new HashMap<>();
    // Global map from key to item across all files. A key reused in another file passes the
    // per-file check but replaces the earlier item here, so getItem, commitAll and exportDmItems
    // see only the later item.
    private static final Map<String, MHItem> allItems = new HashMap<>();


    // Both are created once in the constructor. All items of this instance write through this one
    // editor, so pending puts from different items are flushed together by whichever commit or
    // apply runs next.
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private final String filename;
    // Checked by commit, set and the item writers, which throw UnsupportedOperationException when
    // it is true.
    private final boolean readonly;

    // Returns null for a key no item has registered.
    public static MHItem getItem(String key) {
        return allItems.get(key);
    }
    private static Collection<MHItem> getAllItems() {
        return allItems.values();
    }

    // Commits the DM store first, then each registered item. Items of the same instance share one
    // editor, so a file is committed once per item. An item on a readonly instance throws and
    // stops the loop for the items after it.
    public static void commitAll(){
        MHDmPreference.getInstance().commit();
        for (MHItem item : getAllItems()){
            if (item != null){
                item.commit();
            }
        }
    }

    // Builds {"options":[...]} with one object per item that has a DM description, sorted by
    // token. When includingDeprecated is true, it also adds a copy of the object under each old
    // token that pending overrides map onto that token.
    public static String exportDmItems(boolean includingDeprecated) {
        List<MHItem> items = new ArrayList<>(getAllItems());
        // Sorts by dmItem.token, ascending. Items without dmItem or token sort first and compare
        // equal to each other, e.g. tokens "b", null, "a" give null, "a", "b". Those items are
        // dropped further down anyway.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareDmItems((MHItem) lhs, (MHItem) rhs);
            }
            //从小到大
            public int compareDmItems(MHItem lhs, MHItem rhs) {
                if (lhs == null || lhs.dmItem == null || lhs.dmItem.token == null) {
                    return (rhs == null || rhs.dmItem == null || rhs.dmItem.token == null) ? 0 : -1;
                }
                if (rhs == null || rhs.dmItem == null || rhs.dmItem.token == null) {
                    return 1;
                }
                return lhs.dmItem.token.compareTo(rhs.dmItem.token);
            }
        });
        // Inverts the pending overrides (old name to new name) into new name to the set of old
        // names. For example {"x1":"x","x2":"x"} becomes {"x":{"x1","x2"}}, so each current token
        // can find its old tokens.
        Map<String, Set<String>> deprecatedMap = new HashMap<>();
        for (Map.Entry<String, String> entry: MHDmPreference.getInstance().getPendingOverrides().entrySet()) {
            String oldDmName = entry.getKey();
            String newDmName = entry.getValue();
            Set<String> oldDmNames = deprecatedMap.get(newDmName);
            if (oldDmNames == null) {
                oldDmNames = new HashSet<>();
                deprecatedMap.put(newDmName, oldDmNames);
            }
            oldDmNames.add(oldDmName);
        }

        JsonArray array = new JsonArray();
        for (MHItem item : items) {
            // Items with no DM description, an empty name or token, or a null type are left out,
            // so purely local settings never appear in the export.
            if (item.dmItem == null) {
                continue;
            }

            //to filter redundant item
            if (StringUtil.isEmpty(item.dmItem.name)) {
                continue;
            }
            if (StringUtil.isEmpty(item.dmItem.token)) {
                continue;
            }

            if (item.dmItem.type == null) {
                continue;
            }
            JsonObject object = new JsonObject();
            object.addProperty("name", item.dmItem.name);
            object.addProperty("desc", item.dmItem.desc);
            object.addProperty("token", item.dmItem.token);
            object.addProperty("type", item.dmItem.type.toString());
            object.addProperty("category", item.dmItem.category);

            if (item.dmItem.defaultValue != null) {
                object.addProperty("default", String.valueOf(item.dmItem.defaultValue));
            }

            // Maps each enum value's toString to its brief, with ": detail" added when detail is
            // not empty. For example, value 1 with brief "On" and detail "fast" gives "1":"On:
            // fast". A repeated value overwrites the earlier entry.
            if (item.dmItem.enums != null && item.dmItem.enums.length > 0) {
                JsonObject enume = new JsonObject();
                for (MHDmItem.DmEnum<?> enu : item.dmItem.enums) {
                    String text = enu.brief;
                    if (!StringUtil.isEmpty(enu.detail)) {
                        text = text + ": " + enu.detail;
                    }
                    enume.addProperty(enu.value.toString(), text);
                }
                object.add("enum", enume);
            }

            // Gives "min-max" when both bounds are set, or the single number when only one is. For
            // example, min 0 and max 10 give "0-10", and max 10 alone gives "10", which reads the
            // same as min 10 alone.
            String rangeText = "";
            if (item.dmItem.min != null) {
                rangeText += String.valueOf(item.dmItem.min);
            }
            if (item.dmItem.max != null) {
                if(!rangeText.isEmpty()){
                    rangeText += "-";
                }
                rangeText += String.valueOf(item.dmItem.max);
            }
            if (!rangeText.isEmpty()) {
                object.addProperty("range", rangeText);
            }
            array.add(object);

            //插入对已经废弃DM的支持
            Set<String> oldDmNames = deprecatedMap.get(item.dmItem.token);
            // Each copy keeps every field of the current object but replaces the token with the
            // old one, prefixes the name with a notice naming the current token, and swaps the
            // category for a deprecated label.
            if (oldDmNames != null && includingDeprecated) {
                for (String oldDmName : oldDmNames) {
                    // Serialising and re-parsing makes an independent copy, so the edits below do
                    // not change the object already added to the array. A null parse result skips
                    // that copy.
                    JsonObject o = GsonUtil.parseJsonObject(object.toString());
                    if(o == null){
                        continue;
                    }
                    o.addProperty("token", oldDmName);
                    o.addProperty("name","【废弃，请使用" + item.dmItem.token + "】" + item.dmItem.name);
                    o.addProperty("category","(废弃)");
                    array.add(o);
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("options", array);
        return result.toString();
    }

    // Flushes the shared editor synchronously, so pending puts from every item of this file are
    // written together.
    public void commit() {
        if (readonly) {
            throw new UnsupportedOperationException("readonly Preference");
        }
        editor.commit();
    }

    // Removes every key in this file and writes at once. No item listeners are notified.
    public void clear(){
        editor.clear();
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    protected MHPreference(Context context, String filename, boolean readonly) {
        // A deputy process gets its own file, named file + "##deputy" + index suffix, so it never
        // writes the main process's file. Main-process values are reached only through
        // callMain4Deputy.
        if (MHAppRuntimeInfo.isDeputy()) {
            filename = filename + "##deputy";
            filename += MHAppRuntimeInfo.getDeputyIndexSuffix();
        }
        this.filename = filename;
        // The duplicate check uses the suffixed name, so main and deputy instances of the same
        // name do not collide.
        if (allItemKeys.containsKey(filename)) {
            throw new IllegalArgumentException("duplicate file " + filename);
        }
        allItemKeys.put(filename, new HashSet<String>());
        sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        editor = sp.edit();
        this.readonly = readonly;
    }

    // Uses the application context and is always writable.
    public MHPreference(String filename) {
        this(MHAppRuntimeInfo.getApplication(), filename, false);
    }

    public String getFilename(){
        return filename;
    }

    /////////////////////////////////////////////////////////////////////////
    // basic get/set
    /////////////////////////////////////////////////////////////////////////

    @SuppressWarnings({"unchecked", "NumericCastThatLosesPrecision"})
    private <T extends Object> T get(SharedPreferences aSP, String key, T defaultValue) {
        // The runtime class of the default picks the SharedPreferences getter, e.g. get("k", 0L)
        // reads a long. A null default is treated as a String, and any other type, such as Double,
        // throws UnsupportedOperationException.
        Class<?> cls = (defaultValue == null) ? null : defaultValue.getClass();

        if (cls == Boolean.class || cls == boolean.class) {
            return (T) (Object) aSP.getBoolean(key, (Boolean) defaultValue);
        } else if ((cls == Integer.class) || (cls == int.class)) {
            return (T) (Object) aSP.getInt(key, (Integer) defaultValue);
        } else if ((cls == Long.class) || (cls == long.class)) {
            return (T) (Object) aSP.getLong(key, (Long) defaultValue);
        } else if ((cls == Float.class) || (cls == float.class)) {
            return (T) (Object) aSP.getFloat(key, (Float) defaultValue);
        } else if ((cls == String.class) || (cls == null)) {
            // If the key holds a non-String value, SharedPreferences throws ClassCastException
            // here.
            return (T) aSP.getString(key, (String) defaultValue);
        }
        throw new UnsupportedOperationException();
    }

    @SuppressWarnings({"rawtypes"})
    private <T> void set(final SharedPreferences.Editor anEditor, final String key, final T value) {
        if (readonly) {
            throw new UnsupportedOperationException("readonly Preference");
        }

        // A null value goes to putString(key, null), which SharedPreferences treats as removing
        // the key.
        Class cls = (value == null) ? null : value.getClass();

        if (cls == Boolean.class || cls == boolean.class) {
            anEditor.putBoolean(key, (Boolean) value);
        } else if ((cls == Integer.class) || (cls == int.class)) {
            anEditor.putInt(key, (Integer) value);
        } else if ((cls == Long.class) || (cls == long.class)) {
            anEditor.putLong(key, (Long) value);
        } else if ((cls == Float.class) || (cls == float.class)) {
            anEditor.putFloat(key, (Float) value);
        } else if ((cls == String.class) || (cls == null)) {
            anEditor.putString(key, (String) value);
        }
        else {
            throw new UnsupportedOperationException();
        }

        // Each basic set is written synchronously, unlike MHItem.set, which uses apply for
        // non-null values.
        anEditor.commit();
    }

    public <T> T get(String key, T defaultValue) {
        return get(sp, key, defaultValue);
    }

    public <T> void set(String key, T value){
        set(editor, key, value);
    }

    // Returns null when the key is absent, not an empty set.
    public Set<String> getStringSet(String key){
        return sp.getStringSet(key, null);
    }
    // Java picks this overload over the generic set only when the argument's static type is
    // Set<String>.
    public void set(String key, Set<String> values){
        if (readonly) {
            throw new UnsupportedOperationException("readonly Preference");
        }
        editor.putStringSet(key, values);
        editor.commit();
    }

    ////////////////////////////////////////////////////////////
    // DM
    ///////////////////////////////////////////////////////////

    public abstract class MHItem<T> {
        private boolean logSet = false;
        private boolean logGet = false;
        private final String key;
        protected T defValue;
        private final Set<ItemChangedListener<T>> changedListeners = new HashSet<>();
        /**
         * Used only in a deputy process; DEPUTY_FIRST is the default.
         */
        private DeputyPolicyRead deputyPolicyRead = DeputyPolicyRead.DEPUTY_FIRST;
        private final String dmKey;
        private final MHDmItem<T> dmItem;

        MHItem(String key, T defValue, MHDmItem<T> dmItem) {
            // Relies on the outer constructor having added this file's key set. A key repeated
            // within the same file throws IllegalArgumentException.
            Set<String> itemKeys = allItemKeys.get(filename);
            Assert.assertNotNull(itemKeys);
            if (itemKeys.contains(key)) {
                throw new IllegalArgumentException("duplicate key: " + key);
            }
            itemKeys.add(key);
            this.key = key;
            this.defValue = defValue;
            // Registered in the global map even when dmItem is null, so commitAll covers it, while
            // exportDmItems skips it.
            allItems.put(key, this);

            this.dmKey = key;
            this.dmItem = dmItem;
        }

        @NonNull
        @Override
        public String toString() {
            return String.format("[PREF@%s]", key);
        }

        /**
         * The subclasses supply typed SharedPreferences access and string parsing. getFromString
         * may throw on bad input and is wrapped by the fallback overload below.
         */
        abstract T getFromSP(SharedPreferences aSP, String key, T defValue);

        abstract void putToSP(SharedPreferences.Editor anEditor, String key, T value);

        abstract T getFromString(String valueStr) throws Exception;

        public String getKey() {
            return key;
        }

        public String getDmKey() { return dmKey; }

        public MHDmItem<T> getDmItem() { return dmItem;}

        /**
         * Compares the current get() value with each enum entry using ObjectUtil.isEqual. Returns
         * null when there is no DM item, no enum list, or no match.
         */
        private MHDmItem.DmEnum<T> getEnum() {
            if (dmItem == null) {
                return null;
            }
            if (dmItem.getEnums() == null) {
                return null;
            }
            T value = get();
            for (MHDmItem.DmEnum<T> dmEnum : dmItem.getEnums()) {
                if (ObjectUtil.isEqual(value, dmEnum.getValue())) {
                    return dmEnum;
                }
            }
            return null;
        }

        /**
         * Returns defaultValue when the current value matches no enum entry.
         */
        public String getEnumBrief(String defaultValue) {
            MHDmItem.DmEnum<T> dmEnum = getEnum();
            if (dmEnum == null) {
                return defaultValue;
            }
            return dmEnum.getBrief();
        }

        public String getEnumDetail(String defaultValue) {
            MHDmItem.DmEnum<T> dmEnum = getEnum();
            if (dmEnum == null) {
                return defaultValue;
            }
            return dmEnum.getDetail();
        }

        /**
         * Any parse exception is logged at debug level and the fallback is returned. For example,
         * "abc" on an int item throws NumberFormatException and yields fallback.
         */
        T getFromString(@Nullable String valueStr, T fallback) {
            try {
                return getFromString(valueStr);
            } catch (Exception e) {
                MxLog.debug(null, e);
            }
            return fallback;
        }

        private SharedPreferences.Editor editor() {
            return editor;
        }

        /**
         * Returns null when the DM store has no value for dmKey, and defValue when that value
         * cannot be parsed.
         */
        public T getFromDm() {
            String strValue = getDmValue();
            if (strValue == null) {
                return null;
            }
            return getFromString(strValue, defValue);
        }

        private String getDmValue() {
            return MHDmPreference.getInstance().readValue(dmKey);
        }

        /**
         * get 时要考虑默认值、DM配置、local SP配置
         */
        @SuppressWarnings("ConstantConditions")
        private T getByConsiderDm(T defaultValue) {
            // A null defaultValue is replaced by alignNullDefaultValue, which is defValue for most
            // types but null for string and string-set items.
            final T fallbackDefValue = (defaultValue != null) ? defaultValue : alignNullDefaultValue();
            T value = fallbackDefValue;
            boolean hasSet = false;

            String strValue = getDmValue();
            if (strValue != null && MHDmPreference.getInstance().isOverridden(dmKey)) {
                value = getFromString(strValue, fallbackDefValue);
                hasSet = true;
            }

            if (!hasSet && sp.contains(key)) {
                value = getFromSP(sp, key, fallbackDefValue);
                hasSet = true;
            }

            if (!hasSet && strValue != null) {
                value = getFromString(strValue, fallbackDefValue);
                hasSet = true;
            }

            if (logGet) {
                MxLog.info(key + ".get()=" + value);
            }

            return value;
        }

        /**
         * Asks the main process for its value of this key. A null reply returns defaultValue, and
         * a reply that cannot be parsed also falls back to defaultValue.
         */
        private T getMain4Deputy(T defaultValue) {
            String strValue = callMain4Deputy("get");
            if (strValue == null) {
                return defaultValue;
            }
            T value = getFromString(strValue, defaultValue); //XXX use defaultValue as fallback!!!
            if (logGet) {
                MxLog.info2("%s, mainValue=%s, value=%s", key, strValue, value);
            }
            return value;
        }

        public T get() {
            return get(defValue);
        }

        /**
         * defaultValue is used only when no source has a value. When logGet is on, the value is
         * logged here and also inside getByConsiderDm.
         */
        public T get(T defaultValue) {
            T value = getByConsiderDeputy(defaultValue);
            if (logGet) {
                MxLog.info(key + ".get()=" + value);
            }
            return value;
        }

        /**
         * Outside a deputy process, and under DEPUTY_ONLY, only this process's DM and local
         * sources are read. MAIN_ONLY always asks the main process. DEPUTY_FIRST uses local or DM
         * data if present, then the main process if it reports a value, and otherwise returns
         * defaultValue without the null alignment.
         */
        private T getByConsiderDeputy(T defaultValue) {
            if (!MHAppRuntimeInfo.isDeputy()) {
                return getByConsiderDm(defaultValue);
            }
            switch (deputyPolicyRead) {
                case DEPUTY_ONLY:
                    return getByConsiderDm(defaultValue);
                case MAIN_ONLY:
                    return getMain4Deputy(defaultValue);
                case DEPUTY_FIRST:
                default:
                    if (hasSet(true/*considerDm*/, false/*considerMain*/)) {
                        return getByConsiderDm(defaultValue);
                    }
                    if (hasSet(true/*considerDm*/, true/*considerMain*/)) {
                        return getMain4Deputy(defaultValue);
                    }
                    return defaultValue; //XXX: no local&dm!!!!!!!!!
            }
        }

        /**
         * Returns null, not "null", when the value is null.
         */
        public String getString() {
            T obj = get();
            return (obj == null) ? null : String.valueOf(obj);
        }

        /**
         * Checks the local file first, then DM presence when considerDm is true, then the main
         * process through the provider only in a deputy process.
         */
        public boolean hasSet(boolean considerDm, boolean considerMain) {
            boolean yes = sp.contains(key);
            if (!yes && considerDm) {
                yes = MHDmPreference.getInstance().contains(dmKey);
            }
            if (!yes && considerMain && MHAppRuntimeInfo.isDeputy()) {
                yes = hasSetOnMain4Deputy(considerDm);
            }
            return yes;
        }

        /**
         * Applies the deputy policy in the same way as getByConsiderDeputy. Outside a deputy
         * process, only local and DM presence count.
         */
        public boolean hasSet() {
            if (!MHAppRuntimeInfo.isDeputy()) {
                return hasSet(true, false);
            }
            switch (deputyPolicyRead) {
                case DEPUTY_ONLY:
                    return hasSet(true, false);
                case MAIN_ONLY:
                    return hasSetOnMain4Deputy(true);
                case DEPUTY_FIRST:
                default:
                    return hasSet(true, true);
            }
        }

        /**
         * Boolean.valueOf(null) is false, so a failed or empty provider query reads as not set.
         */
        private boolean hasSetOnMain4Deputy(boolean considerDm) {
            String strValue;
            strValue = callMain4Deputy("hasSet", new Pair<>("considerDm", String.valueOf(considerDm)));
            return Boolean.valueOf(strValue);
        }

        /**
         * While the flag is set, a DM value outranks the local one in getByConsiderDm.
         */
        public void setDmOverride(boolean overrideDmValue) {
            MHDmPreference.getInstance().setOverrideFlag(dmKey, overrideDmValue);
        }

        /**
         * resetToDmDefault=true sets the override flag so a DM value wins again over the local
         * one. false clears the flag before storing, so the local value wins.
         */
        public void set(T value, boolean resetToDmDefault) {
            if (resetToDmDefault) {
                MHDmPreference.getInstance().setOverrideFlag(dmKey, true);
            } else {
                MHDmPreference.getInstance().setOverrideFlag(dmKey, false);
            }
            set(value);
        }

        /**
         * Still writes the local value when DM overrides it; the warning means later reads keep
         * returning the DM value. The old-versus-new log reads only the local file, and only once
         * the runtime is configured.
         */
        public void set(T value) {
            if (readonly) {
                throw new UnsupportedOperationException("readonly Preference");
            }

            if (MHDmPreference.getInstance().isOverridden(dmKey)) {
                MxLog.warn("[NOTICE]: set failed due to overridden by DM!");
            }

            if (MHAppRuntimeInfo.isConfigured()) {
                Object oldValue = null;
                if (sp.contains(key)) {
                    oldValue = getFromSP(sp, key, defValue);
                }
                if (!ObjectUtil.isEqual(oldValue, value)) {
                    MxLog.info2("%s: %s -> %s", key, oldValue, value);
                }
            }

            if (logSet) {
                MxLog.info(key + ".set(" + value + ")");
            }

            SharedPreferences.Editor editor = editor();
            // The typed put methods unbox their argument, so null is turned into a key removal and
            // written synchronously instead of being passed to putToSP.
            if (value == null) {
                editor.remove(key);
                editor.commit();
            } else {
                putToSP(editor, key, value);
                // apply writes asynchronously and also flushes any other pending puts in the
                // shared editor. Listeners run after either branch.
                editor.apply();
            }
            onChanged();
        }

        /**
         * Iterates a HashSet, so listener order is unspecified. Adding or removing listeners from
         * inside a callback would throw ConcurrentModificationException.
         */
        protected void onChanged() {
            for (ItemChangedListener<T> listener : changedListeners) {
                listener.onItemChanged(this);
            }
        }

        /**
         * Removes only the local value; DM and main-process values can still be returned by get
         * afterwards.
         */
        public void remove() {
            if (readonly) {
                throw new UnsupportedOperationException("readonly Preference");
            }

            if (MHAppRuntimeInfo.isConfigured() && sp.contains(key)) {
                Object oldValue = getFromSP(sp, key, defValue);
                MxLog.info2("%s: %s -> null", key, oldValue);
            }

            if (logSet) {
                MxLog.info(key + ".set(null)");
            }
            final SharedPreferences.Editor editor = editor();
            editor.remove(key);
            editor.commit();
            onChanged();
        }

        public void commit() {
            if (readonly) {
                throw new UnsupportedOperationException("readonly Preference");
            }
            editor().commit();
        }

        /**
         * set may have used apply, so the extra commit writes the shared editor synchronously
         * before returning.
         */
        public void setAndCommit(T value) {
            set(value);
            commit();
        }

        /**
         * Compares by reference, so an equal but distinct boxed object still counts as a change,
         * replaces defValue and fires the listeners.
         */
        public void setDefault(T defaultValue) {
            if (defValue != defaultValue) {
                this.defValue = defaultValue;
                onChanged();
            }
        }

        /**
         * String and string-set items override this to return null.
         */
        T alignNullDefaultValue() {
            return defValue;
        }

        public void setLog(boolean whenGet, boolean whenSet) {
            this.logGet = whenGet;
            this.logSet = whenSet;
        }

        public void setDeputyPolicy(DeputyPolicyRead policySet) {
            this.deputyPolicyRead = policySet;
        }

        public void apply() {
            MxLog.error("fix me: not implemented");
        }

        public void resetDefault() {
            MxLog.error("fix me: not implemented");
        }

        /**
         * Null is ignored, and the set keeps only one copy of the same listener.
         */
        public void addChangedListener(ItemChangedListener<T> listener) {
            if (listener != null) {
                changedListeners.add(listener);
            }
        }

        public void removeChangedListener(ItemChangedListener listener) {
            if (listener != null) {
                changedListeners.remove(listener);
            }
        }

        /**
         * key 更名时执行迁移
         */
        protected void migrateKeyFrom(String oldKey) {
            if(StringUtil.isEqual(oldKey, key)) {
                MxLog.error2("no need migrate %s -> %s", oldKey, key);
                return;
            }
            if (sp.contains(oldKey)) {
                T oldValue = getFromSP(sp, oldKey, defValue);
                SharedPreferences.Editor editor = editor();
                editor.remove(oldKey);
                putToSP(editor, key, oldValue);
                MxLog.info2("%s->%s, value=%s", oldKey, key, oldValue);
            }
        }

        /**
         * Records oldKey to key as a pending DM override. exportDmItems inverts these entries to
         * emit deprecated copies, and an empty or identical oldKey is logged and ignored.
         */
        protected void migrateDmKeyFrom(String oldKey) {
            if (StringUtil.isEmpty(oldKey)) {
                MxLog.error("invalid empty migration.");
                return;
            }
            if(StringUtil.isEqual(oldKey, key)) {
                MxLog.error2("no need migrate %s -> %s", oldKey, key);
                return;
            }
            MHDmPreference.getInstance().addPendingOverride(oldKey, key);
        }

        @SafeVarargs
        private final String callMain4Deputy(String method, Pair<String, String>... params) {
            Uri.Builder builder = new Uri.Builder().scheme("content")
                            .authority(MHPreferenceProvider.authority)
                            .path(key + "/" + method);
            if (params != null) {
                for (Pair<String, String> param : params) {
                    builder.appendQueryParameter(param.first, param.second);
                }
            }
            Uri uri = builder.build();
            Cursor c = MHAppRuntimeInfo.getApplication().getContentResolver().query(uri,
                    null, null, null, null);

            try {
                if (c == null) {
                    MxLog.warn2("invalid cursor, key=%s, method=%s", key, method);
                    return null;
                }
                if (!c.moveToNext()) {
                    return null;
                }

                return c.getString(0);
            } catch (Exception e) {
                MxLog.debug(null, e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return null;
        }
    }

    /**
     *
     * String
     */
    public class MHStringItem extends MHItem<String> {

        public MHStringItem(String key, String defaultValue, @Nullable MHDmItem<String> dmItem) {
            super(key, defaultValue, dmItem);
        }

        @SafeVarargs
        public MHStringItem(String key, String defaultValue, String dmCategory, String dmName,
                            String dmDesc, MHDmItem.DmEnum<String>... items) {
            // Wraps the category, name, description and enum entries into a DM item through
            // MHDmItem.create.
            this(key, defaultValue, MHDmItem.create(dmCategory, dmName, dmDesc, key, defaultValue, items));
        }

        public MHStringItem(String key, String defaultValue) {
            this(key, defaultValue, null);
        }

        public MHStringItem(String key) {
            // An item declared without a default gets the empty string.
            this(key, "");
        }

        @Override
        String getFromSP(SharedPreferences aSP, String key, String defValue) {
            return readString(aSP, key, defValue);
        }

        String readString(SharedPreferences aSP, String key, String defValue) {
            return aSP.getString(key, defValue);
        }

        @Override
        void putToSP(SharedPreferences.Editor anEditor, String key, String value) {
            writeString(anEditor, key, value);
        }

        void writeString(SharedPreferences.Editor anEditor, String key, String value) {
            anEditor.putString(key, value);
        }

        @Override
        String getFromString(String valueStr) {
            return parseString(valueStr);
        }

        String parseString(String valueStr) {
            return valueStr;
        }

        String emptyDefault() {
            return null;
        }

        @Override
        String alignNullDefaultValue() {
            return emptyDefault();
        }
    }

    /**
     *
     * Integer
     */
    public class MHIntItem extends MHItem<Integer> {

        @SafeVarargs
        public MHIntItem(String key, int defaultValue, String dmCategory, String dmName,
                         String dmDesc, MHDmItem.DmEnum<Integer>... items) {
            // The shorter constructors come here with null descriptive fields and no enum entries.
            super(key, defaultValue, MHDmItem.create(dmCategory, dmName, dmDesc, key, defaultValue, items));
        }

        public MHIntItem(String key, int defaultValue, String dmCategory, String dmName,
                            String dmDesc, int min, int max) {
            super(key, defaultValue, MHDmItem.create(dmCategory, dmName, dmDesc, key, defaultValue, min, max));
        }

        public MHIntItem(String key, int defaultValue) {
            this(key, defaultValue, null, null, null);
        }

        public MHIntItem(String key) {
            this(key, 0);
        }

        @Override
        Integer getFromSP(SharedPreferences aSP, String key, Integer defValue) {
            return aSP.getInt(key, defValue);
        }

        @Override
        void putToSP(SharedPreferences.Editor anEditor, String key, Integer value) {
            anEditor.putInt(key, value);
        }

        @Override
        Integer getFromString(String valueStr) {
            // Non-integer text such as "1.5" throws NumberFormatException, which the fallback
            // wrapper turns into the fallback value.
            return Integer.valueOf(valueStr);
        }
    }

    /**
     *
     * Long
     */
    public class MHLongItem extends MHItem<Long> {

        @SafeVarargs
        public MHLongItem(String key, long defaultValue, String dmCategory, String dmName,
                          String dmDesc, MHDmItem.DmEnum<Long>... items) {
            super(key, defaultValue, MHDmItem.create(dmCategory, dmName, dmDesc, key, defaultValue, items));
        }

        public MHLongItem(String key, long defaultValue) {
            this(key, defaultValue, null, null, null);
        }

        public MHLongItem(String key) {
            this(key, 0L);
        }

        @Override
        Long getFromSP(SharedPreferences aSP, String key, Long defValue) {
            return readLong(aSP, key, defValue);
        }

        Long readLong(SharedPreferences aSP, String key, Long defValue) {
            return aSP.getLong(key, defValue);
        }

        @Override
        void putToSP(SharedPreferences.Editor anEditor, String key, Long value) {
            writeLong(anEditor, key, value);
        }

        void writeLong(SharedPreferences.Editor anEditor, String key, Long value) {
            anEditor.putLong(key, value);
        }

        @Override
        Long getFromString(String valueStr) {
            return parseLong(valueStr);
        }

        Long parseLong(String valueStr) {
            return Long.valueOf(valueStr);
        }
    }

    /**
     * Float
     */
    public class MHFloatItem extends MHItem<Float> {
        /**
         * Has no DM item, so it is never exported. getFromDm can still read a DM value stored
         * under its key.
         */
        protected MHFloatItem(String key, float defaultValue) {
            super(key, defaultValue, null);
        }

        @Override
        Float getFromSP(SharedPreferences aSP, String key, Float defValue) {
            return readFloat(aSP, key, defValue);
        }

        Float readFloat(SharedPreferences aSP, String key, Float defValue) {
            return aSP.getFloat(key, defValue);
        }

        @Override
        void putToSP(SharedPreferences.Editor anEditor, String key, Float value) {
            writeFloat(anEditor, key, value);
        }

        void writeFloat(SharedPreferences.Editor anEditor, String key, Float value) {
            anEditor.putFloat(key, value);
        }

        @Override
        Float getFromString(String valueStr) {
            return parseFloat(valueStr);
        }

        Float parseFloat(String valueStr) {
            return Float.valueOf(valueStr);
        }
    }

    /**
     * Boolean
     */
    public class MHBooleanItem extends MHItem<Boolean> {
        public MHBooleanItem(String key, boolean defaultValue, String dmCategory, String dmName,
                             String dmDesc) {
            super(key, defaultValue, MHDmItem.create(dmCategory, dmName, dmDesc, key, defaultValue));
        }

        public MHBooleanItem(String key, boolean defaultValue) {
            this(key, defaultValue, null, null, null);
        }

        public MHBooleanItem(String key) {
            this(key, false);
        }

        @Override
        Boolean getFromSP(SharedPreferences aSP, String key, Boolean defValue) {
            return aSP.getBoolean(key, defValue);
        }

        @Override
        void putToSP(SharedPreferences.Editor anEditor, String key, Boolean value) {
            anEditor.putBoolean(key, value);
        }

        @Override
        Boolean getFromString(String valueStr) {
            // Never throws: any text other than "true" (in any case) gives false, e.g. "yes" gives
            // false. A DM string therefore never reaches the fallback.
            return Boolean.valueOf(valueStr);
        }

        /**
         * Reads through the full get path, stores the negation with set, and returns the new
         * value.
         */
        public boolean toggle() {
            boolean oldValue = this.get();
            set(!oldValue);
            return !oldValue;
        }

    }

    /**
     * String set Item.
     */
    public class MHStringSetItem extends MHItem<Set<String>> {

        public MHStringSetItem(String key,  String dmCategory, String dmName, String dmDesc) {
            // Has no default, so get returns null unless the local file, DM or main process
            // supplies a set.
            super(key, null, MHDmItem.create(dmCategory, dmName, dmDesc, key));
        }

        @Override
        Set<String> getFromSP(SharedPreferences aSP, String key, Set<String> defValue) {
            return readStringSet(aSP, key, defValue);
        }

        Set<String> readStringSet(SharedPreferences aSP, String key, Set<String> defValue) {
            return aSP.getStringSet(key, defValue);
        }

        @Override
        void putToSP(SharedPreferences.Editor anEditor, String key, Set<String> value) {
            writeStringSet(anEditor, key, value);
        }

        void writeStringSet(SharedPreferences.Editor anEditor, String key, Set<String> value) {
            anEditor.putStringSet(key, value);
        }

        @Override
        Set<String> getFromString(String valueStr) {
            return parseStringSet(valueStr);
        }

        /**
         * Reads a JSON array and keeps only its primitive elements, as strings; text that does not
         * parse as an array gives an empty set. For example, ["a",1,{"x":2}] gives {"a","1"}.
         */
        Set<String> parseStringSet(String valueStr) {
            Set<String> result = new HashSet<>();
            JsonArray jsonArray = GsonUtil.parseJsonArray(valueStr);
            if(jsonArray == null){
                return result;
            }
            for(JsonElement element: jsonArray){
                if(element.isJsonPrimitive()){
                    result.add(element.getAsString());
                }
            }
            return result;
        }

        Set<String> emptyDefault() {
            return null;
        }

        @Override
        Set<String> alignNullDefaultValue() {
            return emptyDefault();
        }

        /**
         * A null set, from no value anywhere, counts as not containing the value.
         */
        public boolean containsValue(String value) {
            Set<String> valueSet = get();
            if (valueSet != null && valueSet.contains(value)) {
                return true;
            }
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////////

    public enum DeputyPolicyRead {
        DEPUTY_ONLY,
        MAIN_ONLY,
        DEPUTY_FIRST,
    }
    
    // Called after set, remove and setDefault, with the item whose value or default changed.
    public interface ItemChangedListener<T> {
        void onItemChanged(MHItem<T> item);
    }
}
