package com.telvilix.mhsdk.conf;

/**
 * A comment on a recorded file, at an offset into the recording.
 */
public class RecordFileCommentBean {
    private final String commentId;
    private final String recordId;
    private final long offset;
    private final String commentType;
    private final String remark;

    /**
     * Immutable once built: every field is final and set only here. Values, including null
     * strings, are stored as given.
     */
    public RecordFileCommentBean(String commentId, String recordId, long offset, String commentType, String remark) {
        this.commentId = commentId;
        this.recordId = recordId;
        this.offset = offset;
        this.commentType = commentType;
        this.remark = remark;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getRecordId() {
        return recordId;
    }

    public long getOffset() {
        return offset;
    }

    public String getCommentType() {
        return commentType;
    }

    public String getRemark() {
        return remark;
    }
}
