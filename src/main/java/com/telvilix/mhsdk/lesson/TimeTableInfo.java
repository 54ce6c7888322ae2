package com.telvilix.mhsdk.lesson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The day's time slots of a timetable (the data of /mhcourse/timetable/query).
 */
public class TimeTableInfo {

    @SerializedName("timeTables")
    private List<TimeTable> timeTables;

    public List<TimeTable> getTimeTables() {
        return timeTables;
    }

    public static class TimeTable {
        /**
         * Each slot carries both an order and a slotIndex, and both are read from the answer as
         * given.
         */
        @SerializedName("order") private int order;
        @SerializedName("slotIndex") private int slotIndex;
        @SerializedName("beginAt") private String beginAt;
        @SerializedName("endAt") private String endAt;

        public int getOrder() {
            return order;
        }

        public int getSlotIndex() {
            return slotIndex;
        }

        /**
         * "H:mm" or "HH:mm".
         */
        public String getBeginAt() {
            // LessonBean.todayAt accepts both forms, e.g. "8:00" and "08:00" give the same moment.
            return beginAt;
        }

        public String getEndAt() {
            return endAt;
        }
    }
}
