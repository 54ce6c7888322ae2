package com.telvilix.mhsdk.watch;

import com.telvilix.mhsdk.util.MxLog;

import java.lang.reflect.Field;

/**
 * Reflective access to the watched fields that the MHWatch4* watchable bases read and write for
 * their subclasses.
 */
public class NotifiableHelper {

    /**
     * The field of that name declared by the object's class or one of its superclasses, made
     * accessible; null, with a warning, when there is none.
     */
    public static Field getField(Object obj, String name) {
        // The nearest declaration wins, so a subclass field hides a superclass field of the same
        // name.
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                // Made accessible here so that getValue and setValue can reach private fields.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignore) {
            }
        }
        MxLog.warn("no field", name, obj.getClass().getName());
        return null;
    }

    /**
     * field must not be null. getField returns null when no field has the name.
     */
    public static Object getValue(Field field, Object obj) {
        try {
            return field.get(obj);
        } catch (IllegalAccessException e) {
            // The checked error is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static void setValue(Field field, Object obj, Object value) {
        try {
            // A value of the wrong type makes Field.set throw IllegalArgumentException, which is
            // not caught here.
            field.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
