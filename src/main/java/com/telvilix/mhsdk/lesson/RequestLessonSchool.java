package com.telvilix.mhsdk.lesson;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Asks for the school (term) of the user's unit. Answer: {"ret": 0, "data": {"schoolId": "..."}}.
 */
class RequestLessonSchool extends RequestByJson {
    @SerializedName("uuid") private final String uuid;
    @SerializedName("dn") private final String dn;

    /**
     * The uuid and dn come from the org answer. The schoolId in this answer gates the rest of the
     * schedule chain.
     */
    RequestLessonSchool(String uuid, String dn, ICallback callback) {
        super(callback);
        this.uuid = uuid;
        this.dn = dn;
    }

    @Override
    public String getName() {
        return "mhcourse.school.query";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/school/query";
    }
}
