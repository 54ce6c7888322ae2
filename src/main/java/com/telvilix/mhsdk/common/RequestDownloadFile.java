package com.telvilix.mhsdk.common;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.MxLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a url into a file; on success the callback gets the file. The body is written to a
 * temporary file first, so a broken download never replaces a good file.
 */
public class RequestDownloadFile extends RequestByJson {
    private final String url;
    private final String filePath;
    private final boolean requireAuthorization;

    public RequestDownloadFile(String url, String filePath, boolean requireAuthorization, ICallback callback) {
        super(callback);
        this.url = url;
        this.filePath = filePath;
        this.requireAuthorization = requireAuthorization;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.GET;
    }

    @Override
    public String getName() {
        return "download.file";
    }

    /**
     * No path is given because getFullUrl supplies the whole url, so url must already be complete.
     */
    @Override
    public String getUrlPath() {
        return null;
    }

    @Override
    public String getFullUrl() {
        return url;
    }

    @Override
    public boolean requireAuthorization() {
        return requireAuthorization;
    }

    @Override
    public boolean acceptGzip() {
        return false;
    }

    @Override
    protected boolean validate() {
        return url != null && filePath != null;
    }

    /**
     * A failed HTTP status returns its own code and no body; nothing is written, and an existing
     * file is left as it is.
     */
    @Override
    public boolean parseResponse(Response response, IRequestAPI.ParseResult result) {
        result.success = response.isSuccessful();
        result.code = response.code();
        result.body = null;
        if (!result.success) {
            return true;
        }
        File file = new File(filePath);
        // The partial file sits next to the target: downloading to /data/a.apk writes
        // /data/a.apk.part. Two downloads to the same path share this file.
        File tmp = new File(filePath + ".part");
        ResponseBody body = response.body();
        try {
            if (body == null) {
                throw new IOException("no body");
            }
            File dir = file.getParentFile();
            // Missing parent folders are created; if that fails, the download ends as a local
            // failure.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("can not create " + dir);
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, and 0 only for an empty buffer, which
                // buf never is.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            // renameTo does not reliably overwrite an existing file, so the old one is deleted
            // first.
            if (file.exists() && !file.delete()) {
                throw new IOException("can not replace " + file);
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("can not rename " + tmp);
            }
            result.body = file;
        } catch (IOException e) {
            MxLog.warn(getName(), e);
            // This also runs when the failure came before tmp was created; deleting a missing file
            // just returns false.
            tmp.delete();
            result.success = false;
            // -3 marks a local failure (no body, folder, write or rename), distinct from any HTTP
            // status.
            result.code = -3;
        }
        return true;
    }

    /**
     * Logs the file path instead of a body, because the body went to disk.
     */
    @Override
    public void logOnResponse(int requestIndex, Response response, String responseBody) {
        MxLog.info("HttpRequest", "(" + requestIndex + ")" + getName(), response.code(), filePath);
    }
}
