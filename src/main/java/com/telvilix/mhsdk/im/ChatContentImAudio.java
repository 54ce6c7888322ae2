/*
 * Chat content for a voice message. It records the log id, download url, file extension, duration
 * and expected size, writes them to a versioned object stream, and keeps the audio file in a cache
 * directory under a name built from the log id. The static handler, tied to type 1002 through
 * audioType, creates blank instances whose fields deserialize can then fill. download fetches the
 * url into getFilePath. onDownloadDone then clears the busy flag and deletes a file whose length
 * differs from a known fileSize.
 */
package com.telvilix.mhsdk.im;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.common.RequestDownloadFile;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.session.ChatContent;
import com.telvilix.mhsdk.session.ChatContentType;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.util.FileUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Assert;

/**
 * 即时消息-语音
 */
public class ChatContentImAudio extends ChatContent {
    /**
     * Checks that the requested type matches audioType before creating a blank instance.
     */
    private static ChatContentType.ChatContentHandler handler = new ChatContentType.ChatContentHandler() {
        @Override
        public ChatContent createContent(ChatContentType contentType) {
            Assert.assertEquals(audioType.getValue(), contentType.getValue());
            return new ChatContentImAudio();
        }
    };
    /**
     * Declared after handler, so handler is already initialized when passed here. Swapping the two
     * declarations would pass null.
     */
    public static final ChatContentType audioType = new ChatContentType(1002, "IM_AUDIO", handler);

    private long logId;
    private String url;
    private String extension;
    private int duration;
    /**
     * Zero means the size is unknown, and onDownloadDone then skips the length check.
     */
    private int fileSize = 0;
    /**
     * Set while a download is running, so a second download call returns without sending another
     * request.
     */
    private boolean downloading = false;

    private ChatContentImAudio() {
        super(audioType.getValue());
    }

    ChatContentImAudio(long logId, String url, String extension, int duration, int fileSize) {
        super(audioType.getValue());
        // Strips one leading dot because buildFilePath adds its own. For example, ".m4a" becomes
        // "m4a", which avoids a path like "42..m4a".
        if (extension != null && extension.startsWith(".")) {
            extension = extension.substring(1);
        }
        this.logId = logId;
        this.url = url == null ? "" : url;
        this.extension = extension == null ? "" : extension;
        this.duration = duration;
        this.fileSize = fileSize;
    }

    /**
     * Uses mkdir, so the parent cache directory must already exist. A failure is only logged.
     */
    public static void createStorageDir() {
        File dir = new File(getStorageDir());
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                MxLog.error("failed!");
            }
        }
    }

    static void preload() {
    }

    @Override
    public String getDisplayDetail(MHIChatLog log) {
        Assert.assertEquals(log.getContentTypeId(), audioType.getValue());
        return "[语音]";
    }

    @Override
    protected void serialize(MHIChatLog log, ObjectOutputStream stream) throws IOException {
        // Format version 2, which adds fileSize after duration.
        stream.writeByte(2);
        stream.writeLong(logId);
        stream.writeObject(url);
        stream.writeObject(extension);
        stream.writeInt(duration);
        stream.writeInt(fileSize);
    }

    @Override
    protected void deserialize(MHIChatLog log, ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Versions up to 2 are accepted. A version 1 stream has no size, so fileSize keeps its
        // initial 0.
        int version = stream.readByte();
        if (version > 2)
            throw new IOException();
        logId = stream.readLong();
        url = (String) stream.readObject();
        extension = (String) stream.readObject();
        duration = stream.readInt();
        if (version >= 2) {
            fileSize = stream.readInt();
        }
    }

    public int getDuration() {
        return duration;
    }

    private int getFileSize() {
        return fileSize;
    }

    private static String getStorageDir() {
        return SundryUtil.getCacheDir(false) + "/im_audio";
    }

    private static String buildFilePath(long id, String extra) {
        // For example, id 42 with extension "m4a" gives <cache>/im_audio/42.m4a. An empty
        // extension gives "42.".
        return getStorageDir() + String.format("/%d.%s", id, extra);
    }

    @NonNull
    public String getFilePath() {
        return buildFilePath(logId, extension);
    }

    /**
     * Copies a recorded file into this log's cache path. It does nothing for a null source or when
     * the file is already at that path.
     */
    void saveTo(String srcFilePath) {
        String dstFilePath = getFilePath();

        if (srcFilePath == null || dstFilePath.equals(srcFilePath))
            return;

        FileUtil.copyFile(srcFilePath, dstFilePath);
    }

    /**
     * The caller's callback is wrapped by HttpCallback1. Both overrides call super first and then
     * clear the busy flag.
     */
    public void download(final MHOperationCallback.SimpleCallback callback) {
        if (downloading)
            return;
        downloading = true;

        RequestDownloadFile request = new RequestDownloadFile(url, getFilePath(), false, new HttpCallback1<File>(callback) {
            @Override
            protected void onSuccess(File file) {
                super.onSuccess(file);
                onDownloadDone();
                // Watchers of this content are notified only after a successful download.
                getWatchInfo().notifyEvent(WatchEvent.ANONYMOUS);
            }

            @Override
            protected void onFailure(int errorCode) {
                super.onFailure(errorCode);
                onDownloadDone();
            }
        });
        MHRequestExecutor.execute(request);
    }

    /**
     * For example, with fileSize 2048 and a downloaded file of 1000 bytes, the file is deleted so
     * a truncated copy does not stay at the path.
     */
    private void onDownloadDone() {
        downloading = false;
        if (getFileSize() > 0) {
            File file = new File(getFilePath());
            if (file.exists() && file.length() != getFileSize()) {
                MxLog.debug("size error, delete");
                if (!file.delete())
                    MxLog.error("delete failed!");
            }
        }
    }
}
