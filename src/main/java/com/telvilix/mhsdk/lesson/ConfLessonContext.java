package com.telvilix.mhsdk.lesson;

/**
 * What the conference-lesson chain (org, timetable, course query) gathers; its last handler calls
 * onFinish, a failing one onError.
 */
abstract class ConfLessonContext {
    /**
     * Filled by the handlers along the chain; read in onFinish or onError.
     */
    int errorCode;
    String uuid;
    String dn;
    TimeTableInfo timeTable;
    ConfLessonCourseInfo courseInfo;

    public abstract void onFinish();

    public abstract void onError();
}
