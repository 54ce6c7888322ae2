package com.telvilix.mhsdk.config;

import android.support.annotation.Nullable;

/**
 * What the device management (DM) console is told about one preference item: where it is shown
 * (category), its name and description, the key its value is pushed under (token), the kind of
 * value, its default, and the allowed values (enums) or range (min, max). A value pushed by DM is
 * stored in MHDmPreference under the token and read back by the MHPreference item.
 *
 * @param <T> the item's value type
 */
public class MHDmItem<T> {

    /**
     * The kind of value, told by the item's default value.
     */
    public enum DmType {
        BOOLEAN,
        INT,
        LONG,
        FLOAT,
        STRING,
    }

    /**
     * One allowed value, with a short text (brief) and an optional longer one (detail).
     */
    public static class DmEnum<T> {
        final T value;
        final String brief;
        @Nullable
        final String detail;

        /**
         * detail may be null; brief is not checked here.
         */
        private DmEnum(T value, String brief, @Nullable String detail) {
            this.value = value;
            this.brief = brief;
            this.detail = detail;
        }

        public static <T> DmEnum<T> of(T value, String brief) {
            return new DmEnum<>(value, brief, null);
        }

        public static <T> DmEnum<T> of(T value, String brief, @Nullable String detail) {
            return new DmEnum<>(value, brief, detail);
        }

        public T getValue() {
            return value;
        }

        public String getBrief() {
            return brief;
        }

        @Nullable
        public String getDetail() {
            return detail;
        }
    }

    final String category;
    final String name;
    final String desc;
    final String token;
    /** null when the default value does not tell the kind (no default); such items are not listed */
    @Nullable
    final DmType type;
    @Nullable
    final T defaultValue;
    /**
     * Never null when the factories get an empty or omitted varargs list; empty means no enum
     * list.
     */
    final DmEnum<T>[] enums;
    @Nullable
    final T min;
    @Nullable
    final T max;

    private MHDmItem(String category, String name, String desc, String token, @Nullable T defaultValue,
                     DmEnum<T>[] enums, @Nullable T min, @Nullable T max) {
        this.category = category;
        this.name = name;
        this.desc = desc;
        this.token = token;
        // Derived from the default: a null default, or a class not listed in typeOf such as Double
        // or Short, gives a null type.
        this.type = typeOf(defaultValue);
        this.defaultValue = defaultValue;
        this.enums = enums;
        this.min = min;
        this.max = max;
    }

    /**
     * An item that takes any value, or one of enums when given.
     */
    @SafeVarargs
    public static <T> MHDmItem<T> create(String category, String name, String desc, String token,
                                         @Nullable T defaultValue, DmEnum<T>... enums) {
        // With no enums given the varargs array is empty, not null.
        return new MHDmItem<>(category, name, desc, token, defaultValue, enums, null, null);
    }

    /**
     * An item whose value lies in [min, max].
     */
    @SuppressWarnings("unchecked")
    public static <T> MHDmItem<T> create(String category, String name, String desc, String token,
                                         @Nullable T defaultValue, T min, T max) {
        // A raw empty DmEnum array, since a generic array cannot be created; hence the unchecked
        // warning.
        return new MHDmItem<>(category, name, desc, token, defaultValue, new DmEnum[0], min, max);
    }

    /**
     * An item without a default value.
     */
    @SuppressWarnings("unchecked")
    public static <T> MHDmItem<T> create(String category, String name, String desc, String token) {
        // No default, so type stays null.
        return new MHDmItem<>(category, name, desc, token, null, new DmEnum[0], null, null);
    }

    /**
     * Returns the stored array itself; changing it changes the item.
     */
    public DmEnum<T>[] getEnums() {
        return enums;
    }

    @Nullable
    private static DmType typeOf(@Nullable Object value) {
        if (value instanceof Boolean) {
            return DmType.BOOLEAN;
        }
        // Integer and Long are told apart; a default of 5 gives INT, 5L gives LONG.
        if (value instanceof Integer) {
            return DmType.INT;
        }
        if (value instanceof Long) {
            return DmType.LONG;
        }
        if (value instanceof Float) {
            return DmType.FLOAT;
        }
        if (value instanceof String) {
            return DmType.STRING;
        }
        return null;
    }
}
