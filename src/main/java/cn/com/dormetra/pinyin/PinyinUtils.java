package cn.com.dormetra.pinyin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The pinyin forms the contact and terminal searches match a typed filter against, all upper
 * case like the filter: the full pinyin ("张三" gives "ZHANGSAN") and the initials ("ZS").
 * Built on the SDK's converter; a null name gives an empty string.
 */
public class PinyinUtils {

    /**
     * The full pinyin, upper case.
     */
    @NonNull
    public static String getPinyin(@Nullable String name) {
        // A null name never reaches the SDK converter; the searches compare the result against an
        // upper-case filter.
        return name == null ? "" : com.telvilix.mhsdk.util.pinyin.PinyinUtils.toPinyin(name);
    }

    /**
     * The first letter of each character's pinyin, upper case.
     */
    @NonNull
    public static String getInitials(@Nullable String name) {
        // Fully qualified on purpose: an unqualified PinyinUtils.getInitials here would resolve to
        // this method and recurse without end.
        return name == null ? "" : com.telvilix.mhsdk.util.pinyin.PinyinUtils.getInitials(name);
    }

    /**
     * Same as getPinyin.
     */
    @NonNull
    public static String getFullPinyin(@Nullable String name) {
        return getPinyin(name);
    }

    /**
     * Same as getInitials: the short form typed to find a name.
     */
    @NonNull
    public static String getShortPinyin(@Nullable String name) {
        return getInitials(name);
    }

    /**
     * Same as getInitials.
     */
    @NonNull
    public static String getFirstLetters(@Nullable String name) {
        return getInitials(name);
    }
}
