package com.telvilix.mhsdk.common;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestUploadFile;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Uploads a JPEG image with PUT, to a full url (a contact's icon) or, in subclasses, to a path.
 */
public class RequestUploadImage extends RequestUploadFile {
    /**
     * Every upload is labelled image/jpeg, whatever the file holds.
     */
    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    private final String url;

    public RequestUploadImage(String url, String filePath, ICallback callback) {
        super(filePath, callback);
        this.url = url;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.PUT;
    }

    @Override
    public String getName() {
        return "upload.image";
    }

    /**
     * No path here; a subclass that uploads to a path overrides this and getFullUrl.
     */
    @Override
    public String getUrlPath() {
        return null;
    }

    @Override
    public String getFullUrl() {
        return url;
    }

    /**
     * The image file as the body; null when the file is missing.
     */
    @Override
    public RequestBody getBody() {
        File file = getFile();
        // A null or missing file gives a null body, so callers must handle null.
        if (file == null || !file.exists()) {
            return null;
        }
        return RequestBody.create(MEDIA_TYPE_JPEG, file);
    }
}
