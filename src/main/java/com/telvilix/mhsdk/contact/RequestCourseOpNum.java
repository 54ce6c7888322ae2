package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Asks for the operation (business) number a lesson conference of a timetable course runs under.
 * Answer: {"ret": 0, "data": {"opt_number": "<prefix>_<course id>"}}; ret 10004 when the course is
 * not on today.
 */
public class RequestCourseOpNum extends RequestByJson {
    @SerializedName("sid")
    private final String sid;

    /**
     * This class extends RequestByJson directly, not RequestContact, so the PGM host is not
     * applied.
     */
    RequestCourseOpNum(String sid, ICallback callback) {
        super(callback);
        this.sid = sid;
    }

    @Override
    protected boolean validate() {
        // An empty sid fails validation.
        return !StringUtil.isEmpty(sid);
    }

    @Override
    public String getName() {
        return "mhcourse.schedule.opnum";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/schedule/opnum";
    }
}
