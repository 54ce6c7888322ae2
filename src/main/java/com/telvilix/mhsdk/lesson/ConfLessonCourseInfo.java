package com.telvilix.mhsdk.lesson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The conference lessons of the week (the data of /mhcourse/confer/course/query).
 */
public class ConfLessonCourseInfo {

    /**
     * The courses of the last loaded week by time slot; filled by indexBySlot when an answer is
     * taken, read by MHLessonManager when it builds the grid.
     */
    public static final Map<Integer, List<ConfCourseInfo>> coursesBySlot = new HashMap<>();

    @SerializedName("courseList")
    private List<ConfCourseInfo> courseList;

    public List<ConfCourseInfo> getCourseList() {
        return courseList;
    }

    /**
     * Refills coursesBySlot from this week's courses.
     */
    void indexBySlot() {
        // Writers lock the map itself; readers should hold the same lock while they walk it.
        synchronized (coursesBySlot) {
            // Cleared before the null check, so a week without a course list leaves none of the
            // last week's slots.
            coursesBySlot.clear();
            if (courseList == null) {
                return;
            }
            for (ConfCourseInfo course : courseList) {
                if (course == null) {
                    continue;
                }
                // Courses sharing a slot collect in answer order; for example, slot 3 on Monday
                // and on Thursday gives one list of two under key 3.
                List<ConfCourseInfo> slot = coursesBySlot.get(course.slotIndex);
                if (slot == null) {
                    slot = new ArrayList<>();
                    coursesBySlot.put(course.slotIndex, slot);
                }
                slot.add(course);
            }
        }
    }

    public static class ConfCourseInfo {
        @SerializedName("courseId") private String courseId;
        @SerializedName("courseName") private String courseName;
        @SerializedName("weekDay") private int weekDay;
        @SerializedName("slotIndex") private int slotIndex;
        @SerializedName("courseWeek") private int courseWeek;
        @SerializedName("beginTime") private String beginTime;
        @SerializedName("endTime") private String endTime;

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        /**
         * 1 (Monday) to 7 (Sunday).
         */
        public int getWeekDay() {
            return weekDay;
        }

        public int getCourseWeek() {
            return courseWeek;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
