/*
 * Describes a request for one user's schedule: the user id sent under the key "userid", the
 * request name and URL path, and the Gson-mapped shape of a successful reply. The reply's data
 * list holds entries that each wrap their own list of group schedules, with the chairman's details
 * nested inside each schedule.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

public class RequestMySchedule extends RequestContact {
    @SerializedName("userid")
    private final String userid;

    RequestMySchedule(String userid, CallbackX<SuccessRsp, ?> l) {
        // The callback is handed to the base request.
        super(l);
        this.userid = userid;

    }
    @Override
    protected boolean validate() {
        // A request whose user id StringUtil.isEmpty reports as empty fails validation.
        return !StringUtil.isEmpty(userid);
    }

    @Override
    public String getName() {
        return "mhschedule.user.schedule";
    }
    @Override
    public String getUrlPath() {
        return "/mhschedule/user/schedule";
    }

    /**
     * Field names follow the reply's JSON keys through SerializedName, so renaming a Java field
     * leaves parsing as it is, while changing a key string changes which JSON value fills the
     * field.
     */
    public static class SuccessRsp {
        @SerializedName("msg")
        public String msg;
        @SerializedName("ret")
        public int ret;
        /**
         * Each element wraps its own schedule list, so callers walk two levels of lists to reach a
         * schedule.
         */
        @SerializedName("data")
        public List<ScheduleData> data;

        public class ScheduleData{
            @SerializedName("schedules")
            public List<GroupSchedule> schedules;
        }

        // for group meeting
        public class GroupSchedule {
            @SerializedName("cookie")
            public String cookie;
            @SerializedName("ctime")
            public long ctime;
            @SerializedName("uuid")
            public String uuid;
            @SerializedName("schid")
            public String schid;
            @SerializedName("userid")
            public long userid;
            @SerializedName("groupid")
            public String groupid;
            @SerializedName("conf_start_time")
            public long conf_start_time;
            @SerializedName("chairman")
            public long chairman;
            @SerializedName("dn")
            public String dn;
            @SerializedName("title")
            public String title;
            @SerializedName("status")
            public long status;
            @SerializedName("schtime")
            public long schtime;
            @SerializedName("meetingtime")
            public long meetingtime;
            @SerializedName("meetinglength")
            public int meetinglength;
            @SerializedName("year")
            public long year;
            @SerializedName("month")
            public long month;
            @SerializedName("day")
            public long day;
            @SerializedName("weekday")
            public String weekday;
            @SerializedName("hour")
            public long hour;
            @SerializedName("minute")
            public String minute;
            @SerializedName("meetingdesc")
            public String meetingdesc;
            /**
             * Maps the nested "chairman_info" object, whose "nickName" key keeps its camel case.
             */
            @SerializedName("chairman_info")
            public ChairmanInfo chairmanInfo;
        }

        public class ChairmanInfo {
            @SerializedName("name")
            public String name;
            @SerializedName("nickName")
            public String nickName;
        }


        public class Cookie {
            @SerializedName("conferStyle")
            public String conferStyle;
        }
    }
}
