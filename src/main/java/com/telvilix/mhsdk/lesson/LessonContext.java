package com.telvilix.mhsdk.lesson;

/**
 * What the schedule chain (org, school, timetable, course query) gathers; its last handler calls
 * onFinish, a failing one onError.
 */
abstract class LessonContext {
    int errorCode;
    String uuid;
    String dn;
    /**
     * Holds the schoolId found by LessonSchoolHandler. The timetable and course steps send it as
     * schoolId.
     */
    String schoolInfo;
    TimeTableInfo timeTable;
    LessonCourseInfo4 lessonCourseInfo;

    public abstract void onFinish();

    public abstract void onError();
}
