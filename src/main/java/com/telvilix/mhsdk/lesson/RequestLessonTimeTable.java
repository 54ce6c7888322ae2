package com.telvilix.mhsdk.lesson;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Asks for the time slots of the unit's timetable (of the school, when one is given). Answer:
 * {"ret": 0, "data": {"timeTables": [{"order": 1, "slotIndex": 1, "beginAt": "8:00", "endAt": "8:45"}]}}.
 */
class RequestLessonTimeTable extends RequestByJson {
    @SerializedName("dn") private final String dn;
    /**
     * This is null when ConfTimeTableHandler asks, since it goes by dn alone.
     */
    @SerializedName("schoolId") private final String schoolId;

    RequestLessonTimeTable(String dn, String schoolId, ICallback callback) {
        super(callback);
        this.dn = dn;
        this.schoolId = schoolId;
    }

    @Override
    public String getName() {
        return "mhcourse.timetable.query";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/timetable/query";
    }
}
