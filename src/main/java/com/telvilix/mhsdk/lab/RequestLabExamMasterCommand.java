/*
 * Lets the exam master change a session's state by posting the session's fields and a numeric
 * status to /mhlab/exam/master/command. ExamMasterStatus names the three codes, and the reply maps
 * only ret and msg.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.EnumMapUtil;

/**
 * 老师管理考试场次：开始考试，结束考试
 * mhlab.exam.master.command
 */
public class RequestLabExamMasterCommand extends RequestLab {


    /**
     *  "activity_id",
     *  "master_id",  //考试管理者 UID
     *  "subject",    //考试场次主题
     *  "duration",   //考试时长
     *  "dn",         //单位名
     *  "conf_id",
     *  "status",     //考试状态。0创建；1开始；2结束
     *  "etype"       //事务类型
     */
    @SerializedName("master_id") private String master_id;
    @SerializedName("activity_id") private String activity_id;
    @SerializedName("subject") private String subject;
    @SerializedName("duration") private String duration;
    @SerializedName("dn") private String dn;
    @SerializedName("conf_id") private String conf_id;
    /**
     * An int; ExamMasterStatus holds the same three codes.
     */
    @SerializedName("status") private int status;
    @SerializedName("etype") private String etype;

    protected RequestLabExamMasterCommand() {
        super(null);
    }

    @Override
    public String getName() {
        return "mhlab.exam.master.command";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/master/command";
    }

    @Override
    protected boolean validate() {
        // Always passes, so nothing is checked before sending.
        return true;
    }
    public static class SuccessRsp {
        @SerializedName("ret") public int ret;
        @SerializedName("msg") public String msg;
    }

    /**
     * create is lower case while START and STOP are not; each constant passes itself and its code
     * to EnumMapUtil.put when built.
     */
    public enum ExamMasterStatus{
        create(0),
        START(1), //开始考试
        STOP(2);  //结束考试
        ExamMasterStatus(int code){
            EnumMapUtil.put(ExamMasterStatus.this,code);
        }
    }
}
