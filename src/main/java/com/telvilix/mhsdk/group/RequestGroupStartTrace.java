package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Asks every member of a group to report its location every duration seconds, starting after the given number of seconds; both are sent as decimal strings.
 */
class RequestGroupStartTrace extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;
    @SerializedName("duration")
    private final String duration;
    @SerializedName("after")
    private final String after;

    /**
     * Both values are strings: "60" and "0" ask for a report every 60 seconds, starting at once.
     */
    RequestGroupStartTrace(String groupid, String duration, String after, ICallback callback) {
        super(callback);
        this.groupid = groupid;
        this.duration = duration;
        this.after = after;
    }

    @Override
    protected boolean validate() {
        // Only the group id is checked. duration and after are sent as given, null included.
        return !StringUtil.isEmpty(groupid);
    }

    @Override
    public String getName() {
        return "pgm.group.trace";
    }

    @Override
    public String getUrlPath() {
        return "/group/start/trace";
    }
}
