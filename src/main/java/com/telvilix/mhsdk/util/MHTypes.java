package com.telvilix.mhsdk.util;

import android.text.TextUtils;

import com.telvilix.mhsdk.util.pinyin.StringWithPinyin;
import com.telvilix.mhsdk.watch.MHWatchableItem;
import com.telvilix.mhsdk.watch.MHWatchedInfo;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;

/**
 * Value types that tell their own changes to the watch info of the object holding them.
 */
public class MHTypes {

    /**
     * A string with its pinyin form, for names that lists sort and search by pinyin. The pinyin
     * form is built on first use after each change.
     */
    public static class WatchablePinyinString {
        private final MHWatchedInfo watchInfo;
        private final Class<? extends WatchEventField> eventClass;
        private final boolean notify;
        private String value;
        private StringWithPinyin valueWithPinyin;

        /**
         * @param eventClass the field event told on a change, built through its (String, String)
         *                   constructor
         * @param notify     whether a change is told to watchInfo
         */
        public WatchablePinyinString(String value, MHWatchedInfo watchInfo, Class<? extends WatchEventField> eventClass, boolean notify) {
            this.value = value;
            this.watchInfo = watchInfo;
            this.eventClass = eventClass;
            this.notify = notify;
        }

        public String getValue() {
            return value;
        }

        /**
         * Synchronized with setValue, so a pinyin form built here always belongs to the current
         * value; a null value gives null.
         */
        public synchronized StringWithPinyin getValueWithPinyin() {
            if (valueWithPinyin == null && value != null) {
                valueWithPinyin = new StringWithPinyin(value);
            }
            return valueWithPinyin;
        }

        public void setValue(String value) {
            final String old;
            synchronized (this) {
                // An equal value, also null for null, changes nothing and tells no event.
                if (TextUtils.equals(this.value, value)) {
                    return;
                }
                old = this.value;
                this.value = value;
                // Cleared with the value under the same lock, so the next read rebuilds it from
                // the new text.
                valueWithPinyin = null;
            }
            // The event is told outside the lock, so listeners run without holding this object's
            // monitor; old and new are the values swapped under it.
            if (notify) {
                WatchEvent event = MHWatchableItem.createEvent(eventClass, String.class, old, value);
                // A null event is skipped and nothing is told.
                if (event != null) {
                    watchInfo.notifyEvent(event);
                }
            }
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
