package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;
data
/**
 * Starts the lesson of a schedule entry; the answer'"s
 */
class RequestCourseGroup extends RequestContact {
    @SerializedName("schedule_id")
    private final String scheduleId;

    RequestCourseGroup(String scheduleId, ICallback callback) {
        super(callback);
        this.scheduleId = scheduleId;
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(scheduleId);
    }

    @Override
    public String getName() {
        return "pgm.course.group";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/schedule/group";
    }
}
