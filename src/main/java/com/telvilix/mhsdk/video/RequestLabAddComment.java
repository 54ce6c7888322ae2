package com.telvilix.mhsdk.video;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Adds a comment to a recorded lab (or class) video, at an offset into the recording.
 */
public class RequestLabAddComment extends RequestByJson {
    @SerializedName("commentId")
    private final String commentId;
    @SerializedName("recordId")
    private final String recordId;
    /**
     * Offset into the recording where the comment sits.
     */
    @SerializedName("offset")
    private final long offset;
    @SerializedName("commentType")
    private final String commentType;
    @SerializedName("remark")
    private final String remark;

    public RequestLabAddComment(String commentId, String recordId, long offset, String commentType, String remark,
                                CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.commentId = commentId;
        this.recordId = recordId;
        this.offset = offset;
        this.commentType = commentType;
        this.remark = remark;
    }

    /**
     * Result code and message from the server's answer.
     */
    public static class SuccessRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
    }

    @Override
    public String getName() {
        // Name and path are the same endpoint, with dots in place of slashes.
        return "mhistoryconf.record.comment.add";
    }

    @Override
    public String getUrlPath() {
        return "/mhistoryconf/record/comment/add";
    }

    @Override
    protected boolean validate() {
        // Only recordId is checked; commentId, commentType and remark may be null or empty.
        return !StringUtil.isEmpty(recordId);
    }
}
