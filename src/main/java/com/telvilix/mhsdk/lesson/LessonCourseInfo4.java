package com.telvilix.mhsdk.lesson;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The courses of a timetable week (the data of /mhcourse/course/query): one entry a week day and
 * slot, each with the classes that take the course there (several for a combined course).
 */
public class LessonCourseInfo4 {

    /**
     * The classes of each course of the last built timetable, by course id; MHLessonManager fills
     * it, the grid and the lesson detail screen read it.
     */
    public static final Map<String, List<LessonBean>> lessonsByCourse = new HashMap<>();

    /**
     * Gson leaves this null when the answer has no courseInfoList.
     */
    @SerializedName("courseInfoList")
    private List<LessonCourseInfo> courseInfoList;

    public List<LessonCourseInfo> getCourseInfoList() {
        return courseInfoList;
    }

    public static class LessonCourseInfo {
        @SerializedName("courseId") private String courseId;
        /**
         * A weekDay missing from the answer reads as 0, outside 1 to 7. The same holds for
         * slotIndex and courseWeek.
         */
        @SerializedName("weekDay") private int weekDay;
        @SerializedName("slotIndex") private int slotIndex;
        /**
         * This is an int here, while LessonBean keeps courseWeek as a String.
         */
        @SerializedName("courseWeek") private int courseWeek;
        @SerializedName("beginTime") private String beginTime;
        /**
         * This is the answer's endTime. LessonBean calls the same moment closingTime.
         */
        @SerializedName("endTime") private String endTime;
        /**
         * The JSON key is "courseInfos", not the field name.
         */
        @SerializedName("courseInfos") private List<CourseInfo4> courseInfo4List;

        public String getCourseId() {
            return courseId;
        }

        /**
         * 1 (Monday) to 7 (Sunday).
         */
        public int getWeekDay() {
            return weekDay;
        }

        public int getSlotIndex() {
            return slotIndex;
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

        public List<CourseInfo4> getCourseInfo4List() {
            return courseInfo4List;
        }
    }

    /**
     * One class taking the course.
     */
    public static class CourseInfo4 {
        @SerializedName("categoryName") private String categoryName;
        @SerializedName("groupType") private String groupType;
        @SerializedName("groupName") private String groupName;
        /**
         * A missing openRecord reads as 0, i.e. not recorded. LessonBean holds it as a boolean.
         */
        @SerializedName("openRecord") private int openRecord;
        @SerializedName("exInfo") private String exInfo;
        @SerializedName("masterClass") private MasterClass masterClass;
        /**
         * A missing current reads as false.
         */
        @SerializedName("current") private boolean current;
        @SerializedName("extraJson") private String extraJson;
        /**
         * Each class carries its own slotIndex beside the one of its course entry.
         */
        @SerializedName("slotIndex") private int slotIndex;

        public String getCategoryName() {
            return categoryName;
        }

        public String getGroupType() {
            return groupType;
        }

        public String getGroupName() {
            return groupName;
        }

        /**
         * 1 when the lesson is recorded.
         */
        public int getOpenRecord() {
            return openRecord;
        }

        public String getExInfo() {
            return exInfo;
        }

        public MasterClass getMasterClass() {
            return masterClass;
        }

        public boolean isCurrent() {
            return current;
        }

        /**
         * A json text with school, grade, teacher, subject and content.
         */
        public String getExtraJson() {
            return extraJson;
        }

        public int getSlotIndex() {
            return slotIndex;
        }
    }

    public static class MasterClass {
        /**
         * The main classroom's dn in display form, e.g. "ou=Class 1,ou=School,dc=x".
         */
        @SerializedName("classDisplayDn") public String classDisplayDn;
    }
}
