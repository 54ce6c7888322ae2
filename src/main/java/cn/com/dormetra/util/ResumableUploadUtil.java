/*
 * Keeps one shared uploader per process that signs every storage request itself and walks a
 * multipart upload through three steps: initiate gets an upload id, each part is PUT under that
 * id, and a complete call lists the parts' ETags in order. After initiate and after every stored
 * part, the Checkpoint is written as JSON under the app's files folder, so a later call for the
 * same file and key skips the parts already done. initOssClient must run before any request, since
 * signed builds the host and signature from what it sets.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Base64;

import cn.com.dormetra.entity.VideoUploadInfo;

import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the recorder's videos and photos to the object storage (OSS) the server names, with the
 * temporary (STS) credentials it hands out, over the storage's HTTP API. An upload goes in parts
 * of 1 MB and is resumable: the parts already stored are noted beside the app's files, so an
 * upload cut off (the app killed, the network lost) goes on from there on the next try. A stored
 * file is deleted from the device. One upload runs at a time.
 */
public class ResumableUploadUtil {
    /**
     * Where RecordAndCaptureService saves: index 0 videos, 1 photos.
     */
    private static final String[] MEDIA_DIRS = {
            "LawInstrument" + File.separator + "RecordVideos",
            "LawInstrument" + File.separator + "TakePictures"};
    /**
     * Size of every part but the last; part count and offsets derive from it, so a checkpoint
     * saved under another size would resume at wrong offsets.
     */
    private static final int PART_SIZE = 1024 * 1024;
    /**
     * A file changed this recently may still be being written.
     */
    private static final long WRITE_QUIET_MS = 3000;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Pulls the upload id out of the initiate answer's XML body; the first match is taken.
     */
    private static final Pattern UPLOAD_ID = Pattern.compile("<UploadId>([^<]+)</UploadId>");

    private static ResumableUploadUtil instance;

    private final Context context;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * Volatile so isUploading sees the worker's reset from any thread; it is set only under the
     * object lock in uploadVideo.
     */
    private volatile boolean uploading = false;
    /**
     * Set by initOssClient and read only inside the synchronized signed, so one request never
     * mixes two sets of credentials.
     */
    private String endPoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;

    /**
     * What is stored of an unfinished upload: the upload's id, and the ETag of each part done.
     */
    static class Checkpoint {
        String objectKey;
        /**
         * Length and modification time identify the file version; if either differs from the file,
         * upload starts a new multipart upload instead of resuming.
         */
        long fileLength;
        long lastModified;
        String uploadId;
        /**
         * Index i holds the ETag of part i + 1; the list size is the number of parts done and
         * decides where upload resumes.
         */
        List<String> etags = new ArrayList<>();
    }

    private ResumableUploadUtil(Context context) {
        // The application context is kept so the process-wide instance does not hold on to a
        // caller's activity or service.
        this.context = context.getApplicationContext();
    }

    public static synchronized ResumableUploadUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ResumableUploadUtil(context);
        }
        return instance;
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * The newest file of the kind (0 video, 1 photo), or null when there is none.
     */
    @Nullable
    public File findLatestFile(int mediaType) {
        // Any mediaType other than 1 falls back to the video folder.
        File dir = new File(Environment.getExternalStorageDirectory(), MEDIA_DIRS[mediaType == 1 ? 1 : 0]);
        // listFiles gives null when the folder is missing or unreadable, which leaves latest null.
        File[] files = dir.listFiles();
        File latest = null;
        if (files != null) {
            for (File file : files) {
                // Only regular files count; on equal times the one listed first is kept.
                if (file.isFile() && (latest == null || file.lastModified() > latest.lastModified())) {
                    latest = file;
                }
            }
        }
        return latest;
    }

    /**
     * Whether the recorder may still be writing the file: a recording is under way and this is
     * the newest video, or the file changed a moment ago.
     */
    public boolean isFileBeingWritten(File file) {
        // Example: a file last modified 1200 ms ago gives 1200 < 3000, so it counts as still being
        // written.
        if (System.currentTimeMillis() - file.lastModified() < WRITE_QUIET_MS) {
            return true;
        }
        // Otherwise only the newest video is held back, and only while DSJStatusManager reports a
        // recording.
        return DSJStatusManager.getInstance().isRecording() && file.equals(findLatestFile(0));
    }

    /**
     * Takes the storage endpoint (a host, with or without http(s)://) and the STS credentials.
     */
    public synchronized void initOssClient(String endPoint, String accessKeyId, String accessKeySecret, String securityToken) {
        // The new values take effect on the next signed request, including the requests of an
        // upload already running.
        this.endPoint = endPoint;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    /**
     * Whether the bucket already holds the object; false also when the storage can't be asked.
     * Blocking.
     */
    public boolean doesObjectExist(String bucket, String objectKey) {
        try {
            Response response = client.newCall(signed("HEAD", bucket, objectKey, "", null, null).build()).execute();
            response.close();
            // Only 200 counts; a 404, a 403 or any other code gives false just as a network error
            // does.
            return response.code() == 200;
        } catch (IOException | RuntimeException e) {
            MxLog.warn("oss head", objectKey, e.getMessage());
            return false;
        }
    }

    /**
     * Uploads the file as the object on a thread of its own, unless an upload is already running;
     * the file is deleted once stored. The outcome is logged on the caller's handler.
     */
    public void uploadVideo(final Handler handler, final VideoUploadInfo info, final File file, final String bucket,
                            final String objectKey, final String fileName, final int mediaType) {
        // Check and set under one lock so two callers cannot both pass; the later one returns
        // without uploading and without posting to the handler.
        synchronized (this) {
            if (uploading) {
                return;
            }
            uploading = true;
        }
        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {
                boolean stored = false;
                try {
                    // A thrown error, such as a failed initiate, is logged and counted as not
                    // stored.
                    stored = upload(file, bucket, objectKey);
                } catch (IOException | RuntimeException e) {
                    MxLog.warn("oss upload", objectKey, e.getMessage());
                } finally {
                    // Cleared before the delete and the handler post, so a new upload may start
                    // while this file is still being deleted.
                    uploading = false;
                }
                // Only a stored file is deleted; a failed upload keeps the file and its checkpoint
                // for the next try.
                if (stored && !file.delete()) {
                    MxLog.warn("not deleted", file);
                }
                final boolean result = stored;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MxLog.info("RecordFileUploadService", fileName, mediaType, info.getResCode(), result ? "stored" : "not stored");
                    }
                });
            }
        });
    }

    private boolean upload(File file, String bucket, String objectKey) throws IOException {
        // The name comes from the key's hash code, so two keys may share a file; the objectKey
        // check below then treats the other key's checkpoint as stale.
        File checkpointFile = new File(context.getFilesDir(), "oss_upload" + File.separator
                + Integer.toHexString(objectKey.hashCode()) + ".json");
        Checkpoint checkpoint = readCheckpoint(checkpointFile);
        // A missing, unreadable or stale checkpoint starts a new multipart upload; its id is saved
        // before any part is sent, so a crash after this point resumes under the same id.
        if (checkpoint == null || !objectKey.equals(checkpoint.objectKey) || checkpoint.fileLength != file.length()
                || checkpoint.lastModified != file.lastModified()) {
            checkpoint = new Checkpoint();
            checkpoint.objectKey = objectKey;
            checkpoint.fileLength = file.length();
            checkpoint.lastModified = file.lastModified();
            checkpoint.uploadId = initiate(bucket, objectKey);
            writeCheckpoint(checkpointFile, checkpoint);
        }
        // Ceiling division with at least one part. Example: 2,621,440 bytes gives (2,621,440 +
        // 1,048,575) / 1,048,576 = 3 parts, the last one 524,288 bytes; an empty file still sends
        // one empty part.
        int parts = (int) Math.max(1, (file.length() + PART_SIZE - 1) / PART_SIZE);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            // Starts after the parts already recorded: with two ETags stored the loop begins at
            // part 3.
            for (int part = checkpoint.etags.size() + 1; part <= parts; part++) {
                long offset = (long) (part - 1) * PART_SIZE;
                // Each part is read whole into memory; readFully throws if the file has become
                // shorter than the length used here.
                byte[] bytes = new byte[(int) Math.min(PART_SIZE, file.length() - offset)];
                in.seek(offset);
                in.readFully(bytes);
                // The sub-resource goes into both the URL and the string to sign, so its spelling
                // must match on both sides.
                String subResource = "?partNumber=" + part + "&uploadId=" + checkpoint.uploadId;
                Response response = client.newCall(signed("PUT", bucket, objectKey, subResource,
                        "application/octet-stream", bytes).build()).execute();
                String etag = response.header("ETag");
                response.close();
                // A part without an ETag counts as failed, since the complete request needs every
                // part's ETag.
                if (!response.isSuccessful() || etag == null) {
                    MxLog.warn("oss part", part, response.code());
                    // Any other failure keeps the checkpoint, so the next try resends from this
                    // part under the same upload id.
                    if (response.code() == 404) {
                        // the upload id is gone; start anew next time
                        checkpointFile.delete();
                    }
                    return false;
                }
                // Saved after every part, so a kill loses at most the part in flight.
                checkpoint.etags.add(etag);
                writeCheckpoint(checkpointFile, checkpoint);
            }
        } finally {
            in.close();
        }
        StringBuilder xml = new StringBuilder("<CompleteMultipartUpload>");
        // Part numbers follow list order, matching the numbers the parts were PUT with.
        for (int i = 0; i < checkpoint.etags.size(); i++) {
            xml.append("<Part><PartNumber>").append(i + 1).append("</PartNumber><ETag>")
                    .append(checkpoint.etags.get(i)).append("</ETag></Part>");
        }
        xml.append("</CompleteMultipartUpload>");
        Response response = client.newCall(signed("POST", bucket, objectKey, "?uploadId=" + checkpoint.uploadId,
                "application/xml", xml.toString().getBytes(UTF8)).build()).execute();
        response.close();
        // On any other failure the checkpoint stays with every ETag, so the next try skips all
        // parts and sends only the complete request again.
        if (response.isSuccessful() || response.code() == 404) {
            // 404: the upload id is gone (finished or expired); start anew next time if needed
            checkpointFile.delete();
        }
        return response.isSuccessful();
    }

    private String initiate(String bucket, String objectKey) throws IOException {
        // An empty array rather than null, so the POST carries a zero-length body with no content
        // type, matching the blank content-type line in the signature.
        Response response = client.newCall(signed("POST", bucket, objectKey, "?uploads", null, new byte[0]).build()).execute();
        try {
            String body = response.body() == null ? "" : response.body().string();
            Matcher matcher = UPLOAD_ID.matcher(body);
            // A non-2xx answer or a body without an UploadId throws, which the upload thread logs
            // as not stored.
            if (!response.isSuccessful() || !matcher.find()) {
                throw new IOException("initiate upload: " + response.code());
            }
            return matcher.group(1);
        } finally {
            response.close();
        }
    }

    /**
     * A request to the object, signed with the STS credentials (header signature, version 1).
     */
    private synchronized Request.Builder signed(String method, String bucket, String objectKey, String subResource,
                                                @Nullable String contentType, @Nullable byte[] body) {
        String host = endPoint.replaceFirst("^https?://", "");
        String scheme = endPoint.startsWith("http://") ? "http" : "https";
        String date = httpDate();
        // String to sign: the method, an empty Content-MD5 line, the content type or an empty
        // line, the date, the token header, then /bucket/key with the sub-resource; the key is
        // signed unencoded while the URL carries it encoded.
        String toSign = method + "\n\n" + (contentType == null ? "" : contentType) + "\n" + date + "\n"
                + "x-oss-security-token:" + securityToken + "\n"
                + "/" + bucket + "/" + objectKey + subResource;
        Request.Builder builder = new Request.Builder()
                .url(scheme + "://" + bucket + "." + host + "/" + encodeKey(objectKey) + subResource)
                .header("Date", date)
                .header("x-oss-security-token", securityToken)
                .header("Authorization", "OSS " + accessKeyId + ":" + hmacSha1(accessKeySecret, toSign));
        // A null body is passed only for HEAD; OkHttp rejects a null body for POST and PUT, which
        // is why initiate passes an empty array.
        if (body == null) {
            builder.method(method, null);
        } else {
            builder.method(method, RequestBody.create(contentType == null ? null : MediaType.parse(contentType), body));
        }
        return builder;
    }

    private static String encodeKey(String objectKey) {
        try {
            // URLEncoder encodes form style, so + is turned back into %20 and %2F back into /,
            // keeping folder separators. Example: a b/c.mp4 becomes a%20b/c.mp4.
            return URLEncoder.encode(objectKey, "UTF-8").replace("+", "%20").replace("%2F", "/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String httpDate() {
        // A new format per call, since SimpleDateFormat is not thread-safe; Locale.US keeps day
        // and month names in English as HTTP dates need.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static String hmacSha1(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(UTF8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Nullable
    private static Checkpoint readCheckpoint(File file) {
        // A missing or unreadable checkpoint gives null, which upload treats as a fresh start.
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                // Reads until the buffer is full or the stream ends early; only the bytes read are
                // decoded.
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                return GsonUtil.fromJson3(new String(bytes, 0, read, UTF8), Checkpoint.class);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeCheckpoint(File file, Checkpoint checkpoint) throws IOException {
        File dir = file.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("no folder " + dir);
        }
        // Overwrites the whole checkpoint each time rather than appending.
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        try {
            out.write(GsonUtil.toJson2(checkpoint).getBytes(UTF8));
        } finally {
            out.close();
        }
    }
}
