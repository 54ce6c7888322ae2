/*
 * Builds a PUT upload of a log file to a feedback attachment URL on the given domain. The full URL
 * is fixed at construction, and the caller's authorization value is set as a header directly on
 * the request builder.
 */
package com.telvilix.mhsdk.boss;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestUploadFile;

import java.io.File;

import okhttp3.Request;

public class RequestFeedbackSyncUploadLog extends RequestUploadFile
{
    private final String fullUrl;
    private final String authorization;

    RequestFeedbackSyncUploadLog(String siteSyncUrlDomain,
                                 String feedbackId,
                                 String authorization,
                                 String filePath,
                                 ICallback callback)
    {
        super(filePath, callback);
        String feedbackIdStr = String.valueOf(feedbackId);

        String fileName;

        File file = getFile();
        if (file != null)
        {
            fileName = file.getName();
        }
        else
        {
            // When the base class resolves no file, the feedback id stands in for the file name so
            // the URL still has both path segments.
            fileName = feedbackIdStr;
        }

        // For example, id "42" and file "/tmp/a.log" give domain +
        // "/feedback/attfile/42/a.log/zip".
        fullUrl = siteSyncUrlDomain + String.format("/feedback/attfile/%s/%s/zip", feedbackId, fileName);

        this.authorization = authorization;
    }

    @Override
    public boolean hookBeforeRequestBuild(Request.Builder builder)
    {
        builder.header("Authorization", authorization);
        return true;
    }

    @Override
    public String getUrlPath()
    {
        // There is no relative path; the complete address comes from getFullUrl.
        return null;
    }

    @Override
    public IRequestAPI.Method getMethod()
    {
        return IRequestAPI.Method.PUT;
    }

    @Override
    public String getFullUrl()
    {
        return fullUrl;
    }

    @Override
    public boolean requireAuthorization()
    {
        // Authorization is instead set by hookBeforeRequestBuild from the constructor's value.
        return false;
    }

    @Override
    public String getName()
    {
        return "syncfeedback.log";
    }
}
