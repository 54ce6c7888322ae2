package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * Fetches the last reported location and fence state of every member of a group. history is
 * "true" to ask for the track as well; the client always sends "false".
 */
public class RequestGroupLocation extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;
    /**
     * This is a string, not a boolean: it goes out as the text "true" or "false".
     */
    @SerializedName("history")
    private final String history;

    RequestGroupLocation(String groupid, String history, CallbackX<Response, ?> callback) {
        super(callback);
        this.groupid = groupid;
        this.history = history;
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(groupid);
    }

    @Override
    public String getName() {
        return "pgm.group.location";
    }

    @Override
    public String getUrlPath() {
        return "/group/member/location";
    }

    /**
     * Any key absent from the answer leaves its field null, so callers must check each level.
     */
    public static class Response {
        @SerializedName("locations")
        public List<ContactInfo> locations;

        /**
         * One member: its id, where it was last, when it last reported and its fence state
         * ("break", "off" or "back").
         */
        public static class ContactInfo {
            @SerializedName("id")
            public String id;
            @SerializedName("location")
            public LocationInfo locationInfo;
            @SerializedName("last_reported_time")
            public String lastReportedTime;
            /**
             * The field's JSON key must stay spelled exactly as written to match the answer.
             */
            @SerializedName("cooperaction")
            public String cooperaction;

            public static class LocationInfo {
                @SerializedName("loc")
                public LocationData locationData;
                @SerializedName("desc")
                public String desc;

                /**
                 * coordinates holds longitude then latitude.
                 */
                public static class LocationData {
                    @SerializedName("coordinates")
                    public List<Double> coordinates;
                }
            }
        }
    }
}
