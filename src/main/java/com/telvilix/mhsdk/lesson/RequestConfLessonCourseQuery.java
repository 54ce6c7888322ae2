package com.telvilix.mhsdk.lesson;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Asks for the conference lessons of the user's week. Answer: {"ret": 0, "data": {"courseList": [...]}}
 * as ConfLessonCourseInfo reads it.
 */
class RequestConfLessonCourseQuery extends RequestByJson {
    @SerializedName("uuid") private final String uuid;
    @SerializedName("dn") private final String dn;

    /**
     * The uuid and dn are those of RequestLessonOrg's answer.
     */
    RequestConfLessonCourseQuery(String uuid, String dn, ICallback callback) {
        super(callback);
        this.uuid = uuid;
        this.dn = dn;
    }

    @Override
    public String getName() {
        // The name mirrors the url path with dots in place of slashes.
        return "mhcourse.confer.course.query";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/confer/course/query";
    }
}
