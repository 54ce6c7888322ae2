package com.telvilix.mhsdk.util;

import android.support.annotation.Nullable;

import java.util.HashMap;

/**
 * Gives enum constants a value (a protocol code, a stored string) and finds a constant by its
 * value. Each constant registers its value from its constructor, so the lookups work once the
 * enum class is loaded.
 */
public class EnumMapUtil {
    /**
     * Both maps are guarded by the class lock, which the synchronized static methods and the block
     * below share.
     */
    private static final HashMap<Enum<?>, Object> valuesByConstant = new HashMap<>();
    private static final HashMap<Class<?>, HashMap<Object, Enum<?>>> constantsByValue = new HashMap<>();

    public static synchronized void put(Enum<?> constant, Object value) {
        valuesByConstant.put(constant, value);
        // getDeclaringClass, not getClass, so that constants with a body register under their
        // enum.
        Class<?> enumClass = constant.getDeclaringClass();
        HashMap<Object, Enum<?>> constants = constantsByValue.get(enumClass);
        if (constants == null) {
            constants = new HashMap<>();
            constantsByValue.put(enumClass, constants);
        }
        // A value given to two constants of one enum maps to the later one.
        constants.put(value, constant);
    }

    @Nullable
    public static synchronized Object get(Enum<?> constant) {
        return valuesByConstant.get(constant);
    }

    /**
     * @return the constant of enumClass registered with value, or null
     */
    @Nullable
    public static <E extends Enum<E>> E get(Class<E> enumClass, Object value) {
        // loads the enum, so its constants have registered
        enumClass.getEnumConstants();
        // The lock is taken only after the enum is loaded. Its initializer calls put, which needs
        // the lock, so loading while holding it could deadlock with a thread initializing the same
        // enum.
        synchronized (EnumMapUtil.class) {
            HashMap<Object, Enum<?>> constants = constantsByValue.get(enumClass);
            return constants == null ? null : enumClass.cast(constants.get(value));
        }
    }
}
