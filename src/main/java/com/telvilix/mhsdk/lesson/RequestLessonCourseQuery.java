package com.telvilix.mhsdk.lesson;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Asks for the user's courses of a week. Answer: {"ret": 0, "data": {"courseInfoList": [...]}} as
 * LessonCourseInfo4 reads it.
 */
class RequestLessonCourseQuery extends RequestByJson {
    @SerializedName("uuid") private final String uuid;
    @SerializedName("dn") private final String dn;
    /**
     * The schoolId is the value the school query answered with.
     */
    @SerializedName("schoolId") private final String schoolId;
    /**
     * The week asked for, counted from this one (0).
     */
    @SerializedName("week") private final int week;

    /**
     * The parameters arrive in the same order as LessonCourseQueryHandler passes them: uuid, dn,
     * schoolId, week.
     */
    RequestLessonCourseQuery(String uuid, String dn, String schoolId, int week, ICallback callback) {
        super(callback);
        this.uuid = uuid;
        this.dn = dn;
        this.schoolId = schoolId;
        this.week = week;
    }

    @Override
    public String getName() {
        return "mhcourse.course.query";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/course/query";
    }
}
