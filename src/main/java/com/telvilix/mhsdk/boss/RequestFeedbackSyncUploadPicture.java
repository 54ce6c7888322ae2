/*
 * Uploads one JPEG feedback picture to a sync site. Its full URL is built once at construction,
 * and a caller-supplied Authorization header is set on the OkHttp builder while
 * requireAuthorization returns false.
 */
package com.telvilix.mhsdk.boss;

import com.telvilix.mhsdk.common.RequestUploadImage;
import com.telvilix.mhsdk.network.http.ICallback;

import okhttp3.Request;

public class RequestFeedbackSyncUploadPicture extends RequestUploadImage
{
    private final String fullUrl;
    private final String feedbackId;
    private final String pictureName;
    private final String authorization;

    RequestFeedbackSyncUploadPicture(
                                     String siteSyncUrlDomain,
                                     String feedbackId,
                                     String authorization,
                                     String pictureName,
                                     String filePath,
                                     ICallback callback)
    {
        super(null, filePath, callback);
        this.feedbackId = feedbackId;
        this.pictureName = pictureName;

        // With domain D, feedbackId 42 and pictureName p1, the URL is
        // D/feedback/attfile/42/p1/jpg. A null id or name is formatted as the text null.
        fullUrl = siteSyncUrlDomain + String.format("/feedback/attfile/%s/%s/jpg", feedbackId, pictureName);
        this.authorization = authorization;
    }


    @Override
    public boolean hookBeforeRequestBuild(Request.Builder builder)
    {
        builder.header("Authorization", authorization);
        return true;
    }

    @Override
    public boolean requireAuthorization()
    {
        return false;
    }

    /**
     * getFullUrl holds the complete address built in the constructor.
     */
    @Override
    public String getUrlPath()
    {
        return null;
    }

    @Override
    public String getFullUrl()
    {
        return fullUrl;
    }


    @Override
    public String getName()
    {
        return "syncfeedback.pic";
    }
}
