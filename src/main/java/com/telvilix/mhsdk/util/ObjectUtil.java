package com.telvilix.mhsdk.util;

import android.support.annotation.Nullable;

/**
 * Null-safe comparisons of objects.
 */
public class ObjectUtil {

    /**
     * Two nulls are equal; a null and a non-null object are not.
     */
    public static boolean isEqual(@Nullable Object a, @Nullable Object b) {
        return SundryUtil.isEqual(a, b);
    }

    /**
     * Orders nulls first.
     *
     * @return null when neither is null (the caller compares them itself), else 0 for two nulls,
     * -1 when only a is null, 1 when only b is null
     */
    @Nullable
    public static Integer compareNull(@Nullable Object a, @Nullable Object b) {
        // Null tells the caller that both exist and need their own comparison.
        if (a != null && b != null) {
            return null;
        }
        // At least one is null here, so equal references mean both are null.
        if (a == b) {
            return 0;
        }
        return a == null ? -1 : 1;
    }

    /**
     * Like {@link #compareNull}, and when neither is null, a.compareTo(b).
     */
    @Nullable
    public static <T extends Comparable<? super T>> Integer compareNullable(@Nullable T a, @Nullable T b) {
        Integer result = compareNull(a, b);
        if (result != null) {
            return result;
        }
        // Neither is null here, because compareNull returns null only in that case.
        return a.compareTo(b);
    }
}
