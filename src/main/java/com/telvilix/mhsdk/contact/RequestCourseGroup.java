package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Asks for the lesson group of a timetable course, before a lesson conference is started. Answer:
 * {"ret": 0, "msg": "", "data": {"group_id": "...", "id": "<lesson id>"}}; ret 10002 when the
 * course is gone from the timetable.
 */
public class RequestCourseGroup extends RequestByJson {
    /**
     * This holds the schedule id but goes out under the key "id".
     */
    @SerializedName("id")
    private final String scheduleId;

    /**
     * This class extends RequestByJson directly, not RequestContact, so the PGM host is not
     * applied. The host is whatever RequestByJson gives.
     */
    RequestCourseGroup(String scheduleId, ICallback callback) {
        super(callback);
        this.scheduleId = scheduleId;
    }

    @Override
    protected boolean validate() {
        // An empty schedule id fails validation.
        return !StringUtil.isEmpty(scheduleId);
    }

    @Override
    public String getName() {
        return "mhcourse.schedule.group";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/schedule/group";
    }
}
