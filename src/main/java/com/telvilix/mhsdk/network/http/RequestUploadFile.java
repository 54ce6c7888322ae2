package com.telvilix.mhsdk.network.http;

import com.telvilix.mhsdk.util.MxLog;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A request whose body is the content of one file.
 */
public abstract class RequestUploadFile extends CommonRequest {
    private static final MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final String filePath;

    protected RequestUploadFile(String filePath, ICallback callback) {
        super(callback);
        this.filePath = filePath;
    }

    /**
     * The file to send; null without a path.
     */
    public File getFile() {
        return filePath == null ? null : new File(filePath);
    }

    @Override
    public RequestBody getBody() {
        File file = getFile();
        // A missing path or a directory gives no body; only a regular file is sent.
        if (file == null || !file.isFile()) {
            MxLog.error("no file:", file);
            return null;
        }
        // The file is read when the body is written, not here, so it must still exist then.
        return RequestBody.create(MEDIA_TYPE_OCTET_STREAM, file);
    }
}
