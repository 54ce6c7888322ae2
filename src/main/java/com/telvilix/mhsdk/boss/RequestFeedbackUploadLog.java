/*
 * Uploads a feedback log archive with HTTP PUT to a zip attachment path keyed by the feedback id
 * and the file's own name. The reply carries a sync URL and a site id.
 */
package com.telvilix.mhsdk.boss;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestUploadFile;

import java.io.File;

public class RequestFeedbackUploadLog extends RequestUploadFile
{
    public static class SuccessRsp
    {
        @SerializedName("sync_url")
        public String syncUrl;
        @SerializedName("site_id")
        public String siteId;
    }

    private final String feedbackId;

    RequestFeedbackUploadLog(
                                String feedbackId,
                                String filePath,
                                CallbackX<SuccessRsp, ?> callback)
    {
        super(filePath, callback);
        this.feedbackId = feedbackId;
    }

    @Override
    public String getUrlPath()
    {
        // For a file named app.zip and feedbackId 42, the path is
        // /feedback/attfile/42/app.zip/zip. When getFile returns null, the id fills both slots:
        // /feedback/attfile/42/42/zip. A null feedbackId appears as the text null.
        String feedbackIdStr = String.valueOf(feedbackId);

        String fileName;

        File file = getFile();
        if (file != null)
        {
            fileName = file.getName();
        }
        else
        {
            fileName = feedbackIdStr;
        }

        return String.format("/feedback/attfile/%s/%s/zip", feedbackId, fileName);
    }

    @Override
    public IRequestAPI.Method getMethod()
    {
        return IRequestAPI.Method.PUT;
    }

    @Override
    public String getName()
    {
        return "feedback.log";
    }
}
