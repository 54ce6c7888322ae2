/*
 * Uploads one feedback picture to the relative JPEG attachment path built from a feedback id and a
 * picture name. The reply carries a sync URL and a site id.
 */
package com.telvilix.mhsdk.boss;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.common.RequestUploadImage;
import com.telvilix.mhsdk.network.http.CallbackX;

public class RequestFeedbackUploadPicture extends RequestUploadImage
{
    public static class SuccessRsp
    {
        @SerializedName("sync_url")
        public String syncUrl;
        @SerializedName("site_id")
        public String siteId;
    }

    private final String feedbackId;
    private final String pictureName;

    RequestFeedbackUploadPicture(String feedbackId,
                                 String pictureName,
                                 String filePath,
                                 CallbackX<SuccessRsp, ?> callback)
    {
        super(null, filePath, callback);
        this.feedbackId = feedbackId;
        this.pictureName = pictureName;
    }

    @Override
    public String getUrlPath()
    {
        // feedbackId 42 and pictureName p1 give /feedback/attfile/42/p1/jpg, the same path that
        // the sync picture upload appends to its domain.
        return String.format("/feedback/attfile/%s/%s/jpg", feedbackId, pictureName);
    }


    @Override
    public String getName()
    {
        return "feedback.pic";
    }
}
