package com.telvilix.mhsdk.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Null-safe string helpers.
 */
public class StringUtil {

    public static boolean isEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(@Nullable CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Not empty and not whitespace only.
     */
    public static boolean isValid(@Nullable String str) {
        // trim drops every character up to U+0020, so a string of tabs and spaces is not valid.
        return str != null && str.trim().length() > 0;
    }

    /**
     * Two nulls are equal; a null and a non-null string are not.
     */
    public static boolean isEqual(@Nullable String a, @Nullable String b) {
        return SundryUtil.isEqual(a, b);
    }

    /**
     * @param nullEqualsEmpty null and "" count as the same text
     * @param ignoreCase      compare without regard to case
     */
    public static boolean isSame(@Nullable String a, @Nullable String b, boolean nullEqualsEmpty, boolean ignoreCase) {
        // With nullEqualsEmpty, null becomes "" first, so null and "" match and neither side stays
        // null.
        if (nullEqualsEmpty) {
            a = nullToEmpty(a);
            b = nullToEmpty(b);
        }
        // Two nulls are equal; a single null is not.
        if (a == null || b == null) {
            return a == b;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    @NonNull
    public static String nullToEmpty(@Nullable String str) {
        return str == null ? "" : str;
    }

    /**
     * substring that never throws: the bounds are clamped to the string, so a range past its end
     * gives the part inside it, or "" (also for null).
     */
    @NonNull
    public static String safeSubstring(@Nullable String str, int start, int end) {
        if (str == null) {
            return "";
        }
        // Clamped to [0, length], e.g. start -2 on "abcdef" gives 0.
        int from = SundryUtil.clamp(0, start, str.length());
        // The end is held between from and the length, so an end before the start gives "", e.g.
        // "abc" with 2, 1 gives "".
        int to = SundryUtil.clamp(from, end, str.length());
        return str.substring(from, to);
    }

    /**
     * Decimal digits only, at least one.
     */
    public static boolean isNumeric(@Nullable String str) {
        return SundryUtil.isDigitsOnly(str);
    }
}
