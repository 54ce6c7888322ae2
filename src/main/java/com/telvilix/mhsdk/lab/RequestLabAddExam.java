/*
 * Creates an exam session by posting to /mhlab/exam/master/create. The package-private constructor
 * fills the body fields, whose JSON keys come from SerializedName; validate gates the request, and
 * SuccessRsp maps the reply with ret, msg and the created session in data.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * master：创建者；
 * slave_id：学生端。
 */
public class RequestLabAddExam extends RequestLab {


    /**
     * "etype",        //考试事务类型
     * "conf_id",      //会议ID
     * "subject",      //考试场次主题
     * "duration",     //考试时长
     * "dn",           //单位名
     * "master_id"
     * 此API用于master创建考试。
     */
    @SerializedName("master_id")private String master_id;
    /**
     * Duration travels as a string, not a number.
     */
    @SerializedName("duration") private String duration;
    @SerializedName("etype") private String etype;
    @SerializedName("conf_id") private String conf_id;
    @SerializedName("subject") private String subject;
    @SerializedName("dn") private String dn;


    /**
     * Leaves every field null and passes no callback.
     */
    protected RequestLabAddExam() {
        super(null);
    }

    /**
     * Arguments come in a different order from the fields: conference ID, master ID, subject,
     * duration, dn, then etype.
     */
    RequestLabAddExam(String confId, String masterId, String subject, String duration, String dn, String etype,
                      ICallback callback) {
        super(callback);
        this.conf_id = confId;
        this.master_id = masterId;
        this.subject = subject;
        this.duration = duration;
        this.dn = dn;
        this.etype = etype;
    }

    @Override
    protected boolean validate() {
        // Passes when any one of master_id, dn or subject is non-empty, e.g. only a subject;
        // conf_id, duration and etype are not checked.
        return !StringUtil.isEmpty(this.master_id) || !StringUtil.isEmpty(this.dn) || !StringUtil.isEmpty(this.subject);
    }

    @Override
    public String getName() {
        return "mhlab.exam.master.create";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/master/create";
    }

    public static class SuccessRsp {
        /**
         * "activity_id",
         * "master_id",   //考试发起人
         * "conf_id",
         * "subject",
         * "duration",　　//考试时长
         * "create_time",
         * "dn",          //考试部门
         * "etype",       //事务类型
         */
        @SerializedName("ret") public int ret;
        @SerializedName("msg") public String msg;
        /**
         * Stays null if the reply has no data object.
         */
        @SerializedName("data") public Data data;

        public static class Data{
            @SerializedName("activity_id") public String activity_id;
            @SerializedName("master_id") public String master_id;
            @SerializedName("conf_id") public String conf_id;
            @SerializedName("subject") public String subject;
            @SerializedName("duration") public String duration;
            @SerializedName("create_time") public String create_time;
            @SerializedName("dn") public String dn;
            @SerializedName("etype") public String etype;
        }

    }

}
