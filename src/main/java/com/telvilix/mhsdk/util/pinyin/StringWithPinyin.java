package com.telvilix.mhsdk.util.pinyin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A text with its pinyin, so that Chinese names sort as a reader expects: by pinyin first, then
 * by the text itself. The pinyin is worked out when first needed.
 */
public class StringWithPinyin implements Comparable<StringWithPinyin> {
    @NonNull
    private final String value;
    @Nullable
    private String pinyin;

    public StringWithPinyin(@Nullable String value) {
        // Null is kept as "", so compareTo and toString never see null.
        this.value = value == null ? "" : value;
    }

    /**
     * Upper case, Chinese characters as pinyin, e.g. "张三" gives "ZHANGSAN".
     */
    @NonNull
    public synchronized String getPinyin() {
        if (pinyin == null) {
            pinyin = PinyinUtils.toPinyin(value);
        }
        return pinyin;
    }

    @Override
    public int compareTo(@NonNull StringWithPinyin another) {
        int result = getPinyin().compareTo(another.getPinyin());
        // Equal pinyin falls back to the text, so two names that both read ZHANGSAN still order
        // stably and compare unequal.
        return result != 0 ? result : value.compareTo(another.value);
    }

    @NonNull
    @Override
    public String toString() {
        return value;
    }
}
