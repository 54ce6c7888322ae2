/*
 * Formats millisecond timestamps for display. formatTimestamp joins a relative date label from
 * formatRelativeDate with a short localized time, and leaves the label out for today. The two
 * fixed-pattern methods use Locale.CHINA patterns whatever the device locale.
 */
package com.telvilix.mhsdk.util;

import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String formatTimestamp(long timestampMillis) {
        Time messageTime = new Time();
        messageTime.set(timestampMillis);
        Time todayBegin = new Time();
        todayBegin.setToNow();

        // An empty label, which formatRelativeDate returns for today, leaves only the time.
        String dateText = formatRelativeDate(timestampMillis);
        String timeText = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(new Date(timestampMillis));

        return dateText.length() == 0 ?
                timeText
                : (dateText + " " + timeText);
    }

    private static String formatRelativeDate(long timestampMillis) {
        // Drops the sub-second part so the comparisons work on whole seconds.
        timestampMillis -= timestampMillis % 1000;
        Date date = new Date(timestampMillis);
        Time dateTime = new Time();
        dateTime.set(timestampMillis);

        Time today = new Time();
        today.setToNow();

        // today holds the current moment, not midnight, so any timestamp later than now takes the
        // first branch.
        boolean isTomorrow = timestampMillis > today.toMillis(false);

        // Past dates in the same year are ranked by day-of-year difference: more than 6 shows the
        // date, 2 to 6 the weekday, 1 a relative phrase at day resolution, and 0 an empty label.
        // With yearDay 100 today and 95 for the message the difference is 5, so the weekday is
        // shown.
        if (isTomorrow) {
            //in the future
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);

        } else if (dateTime.year != today.year) {
            //Another year
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);

        } else if (today.yearDay - dateTime.yearDay > 6) {
            //A week ago
            return DateUtils.formatDateTime(SundryUtil.getContext(), timestampMillis, DateUtils.FORMAT_SHOW_DATE);

        } else if (today.yearDay - dateTime.yearDay > 1) {
            //Several days ago
            return DateUtils.formatDateTime(SundryUtil.getContext(), timestampMillis, DateUtils.FORMAT_SHOW_WEEKDAY);

        } else if (today.yearDay - dateTime.yearDay == 1) {
            //Yesterday
            return DateUtils.getRelativeTimeSpanString(timestampMillis, today.toMillis(false), DateUtils.DAY_IN_MILLIS).toString();

        } else {
            //(today.yearDay - dateTime.yearDay == 0) == true, Today
            return "";
        }
    }

    /**
     * 完整日期格式
     * @param timestampMillis @NonNull
     */
    public static String formatFullDateTime(@NonNull long timestampMillis) {
        // The pattern gives a four-digit year, month, day and 24-hour time in the default time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                .format(new Date(timestampMillis));
    }

    /**
     * 简单日期格式
     * @param timestampMillis @NonNull
     */
    public static String formatShortDateTime(@NonNull long timestampMillis) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                .format(new Date(timestampMillis));
    }

}
