package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Fetches the business number (opt_number) of a schedule entry; ret 10004 means the lesson is not today.
 */
class RequestCourseOpNum extends RequestContact {
    @SerializedName("schedule_id")
    private final String scheduleId;

    RequestCourseOpNum(String scheduleId, ICallback callback) {
        super(callback);
        this.scheduleId = scheduleId;
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(scheduleId);
    }

    @Override
    public String getName() {
        return "pgm.course.opnum";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/schedule/opnum";
    }
}
