/*
 * Lists exam subjects from /mhlab/exam/subject/list; the request has no body fields, and the reply
 * gives each subject's ID, name and duration.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestLabSubjectList extends RequestLab {

    /**
     * The only constructor, with no callback.
     */
    protected RequestLabSubjectList() {
        super(null);
    }

    @Override
    public String getName() {
        return "mhlab.exam.subject.list";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/subject/list";
    }

    @Override
    protected boolean validate() {
        // Always passes, as there is nothing to check.
        return true;
    }

    public static class SuccessRsp {
        @SerializedName("ret") public int ret;
        @SerializedName("msg") public String msg;
        @SerializedName("data") public Data data;
        public static class Data{
            @SerializedName("subjects") public List<Subject> subjects;
        }
        public static class Subject{
            /**
             * Duration arrives as a string.
             */
            @SerializedName("duration") public String duration;
            @SerializedName("subject") public String subject;
            @SerializedName("subject_id") public String subject_id;
        }
    }
}
