/*
 * Carries the body of a conference schedule creation request. Its fields are serialized under
 * their SerializedName keys, and the response is parsed into SuccessRsp. validate accepts the
 * request only when groupid is non-empty. getName and getUrlPath name the schedule-add endpoint.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**会议预约，创建日程请求**/
class RequestCreateConfSchedule extends RequestGroup {

    /**
     * All values are stored unchanged. meetinglength is a long, while meetingtime stays a string
     * as given by the caller.
     */
    RequestCreateConfSchedule(String groupid, String userid, String title, String meetingtime,
                              long meetinglength, List<String> loopflag, long chairmn, String cookie, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.groupid = groupid;
        this.userid = userid;
        this.title = title;
        this.meetingtime = meetingtime;
        this.meetinglength = meetinglength;
        this.loopflag = loopflag;
        this.chairmn = chairmn;
        this.cookie = cookie;
    }

    @SerializedName("groupid")      private final String groupid;
    @SerializedName("userid")       private final String userid;
    @SerializedName("title")        private final String title;
    @SerializedName("meetingtime")  private final String meetingtime;
    @SerializedName("meetinglength")private final long meetinglength;
    @SerializedName("loopflag")     private final List<String> loopflag;
    /**
     * The field is named chairmn but is serialized under the key "chairman".
     */
    @SerializedName("chairman")     private final long chairmn;
    @SerializedName("cookie")       private final String cookie;
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(groupid);
    }

    @Override
    public String getName() {
        return "mhschedule.add.schedule";
    }

    @Override
    public String getUrlPath() {
        return "/mhschedule/add/schedule";
    }

    /**
     * The created schedule's id is read from data.schid, and ret and msg carry the server's status
     * text.
     */
    public static class SuccessRsp {
        @SerializedName("ret")                      public String ret;
        @SerializedName("msg")                      public String msg;
        @SerializedName("data")                     public Data data;

        public class Data{

            @SerializedName("schid")                     public String schid;

        }

    }
}
