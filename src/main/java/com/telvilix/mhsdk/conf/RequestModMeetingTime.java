package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Moves the start time of a booked conference, named by its schedule id.
 */
class RequestModMeetingTime extends RequestConf {
    /**
     * This takes a schedule id, not a conference id. Both values go in the body because the path
     * is fixed.
     */
    RequestModMeetingTime(String schid, long meetingTime, ICallback callback) {
        super(callback);
        this.schid = schid;
        this.meetingTime = meetingTime;
    }

    @Override
    public String getName() {
        return "mhschedule.modify.time";
    }

    @Override
    public String getUrlPath() {
        return "/mhschedule/modify/time";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(schid);
    }

    @SerializedName("schid")
    private final String schid;
    /**
     * The time is sent as a JSON number under "meetingtime".
     */
    @SerializedName("meetingtime")
    private final long meetingTime;
}
