package com.telvilix.mhsdk.lesson;

/**
 * The answer of GetPrimaryScheduleService.loadSchedule.
 */
public interface LessonCallBack {
    /**
     * @param timetableId the user's uuid the timetable was asked for
     * @param termId      the school (term) the courses belong to
     */
    void onSuccess(TimeTableInfo timeTableInfo, LessonCourseInfo4 lessonCourseInfo4, String timetableId, String termId);

    /**
     * Called instead of onSuccess when the schedule could not be loaded.
     */
    void onFailure(String msg);
}
