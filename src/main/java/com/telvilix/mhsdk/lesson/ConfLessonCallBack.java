package com.telvilix.mhsdk.lesson;

/**
 * The answer of GetPrimaryScheduleService.loadConfLessons.
 */
public interface ConfLessonCallBack {
    /**
     * @param termId the user's uuid the lessons were asked for
     */
    void onSuccess(TimeTableInfo timeTableInfo, ConfLessonCourseInfo courseInfoList, String termId);

    /**
     * Called instead of onSuccess when the lessons cannot be loaded.
     */
    void onFailure(String msg);
}
