/*
 * Chat content for an image message. It holds the log id, a thumbnail url and an original url, and
 * caches the thumbnail and original bitmaps in memory and as jpg files named by log id. Only the
 * id and the two urls are serialized. Bitmaps come back from the thumbnail file on the first
 * getThumbnail call, or through AsyncImageLoader when both urls are remote. setThumbnail and
 * setOrigin write non-null bitmaps to disk, and setThumbnail also notifies watchers. The shared
 * placeholder stays null until initPlaceholder runs.
 */
package com.telvilix.mhsdk.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.telvilix.mhsdk.session.ChatContent;
import com.telvilix.mhsdk.session.ChatContentType;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.util.AsyncImageLoader;
import com.telvilix.mhsdk.util.FileUtil;
import com.telvilix.mhsdk.util.ImageUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Assert;

/**
 * 即时消息-图片
 */
public class ChatContentImImage extends ChatContent {
    /**
     * Declared before imageType, so it is non-null when imageType is constructed.
     */
    private static ChatContentType.ChatContentHandler handler = new ChatContentType.ChatContentHandler() {
        @Override
        public ChatContent createContent(ChatContentType contentType) {
            Assert.assertEquals(imageType.getValue(), contentType.getValue());
            return new ChatContentImImage();
        }
    };
    public static final ChatContentType imageType = new ChatContentType(1004, "IM_IMAGE", handler);
    private static Bitmap placeholder;
    private long logId;
    private String url;
    private String originUrl;
    private Bitmap thumbnail;
    private Bitmap origin;

    private ChatContentImImage() {
        super(imageType.getValue());
    }

    /**
     * Null urls become "", so the later equals and matches calls never receive null.
     */
    private ChatContentImImage(long logId, String url, String originUrl) {
        this();
        this.logId = logId;
        this.url = url == null ? "" : url;
        this.originUrl = originUrl == null ? "" : originUrl;
    }

    public ChatContentImImage(long logId, Bitmap bitmap, String url, String originUrl) {
        this(logId, url, originUrl);
        setThumbnail(bitmap);
    }

    /**
     * Copies the urls and bitmap references under a new log id. No files are written for the new
     * id here.
     */
    ChatContentImImage(long logId, ChatContentImImage other) {
        this();

        this.logId = logId;
        this.url = other.url;
        this.originUrl = other.originUrl;
        this.thumbnail = other.thumbnail;
        this.origin = other.origin;
    }

    static void preload() {
    }

    @Override
    public String getDisplayText(MHIChatLog log) {
        Assert.assertEquals(log.getContentTypeId(), imageType.getValue());
        return "[图片]";
    }

    @Override
    protected void serialize(MHIChatLog log, ObjectOutputStream stream) throws IOException {
        // Version 2 adds originUrl after url.
        stream.writeByte(2);
        stream.writeLong(logId);
        stream.writeObject(url);
        stream.writeObject(originUrl);
    }

    @Override
    protected void deserialize(MHIChatLog log, ObjectInputStream stream) throws IOException, ClassNotFoundException {
        int version = stream.readByte();
        logId = stream.readLong();
        url = (String) stream.readObject();
        url = url == null ? "" : url;

        // A version 1 stream held one url, which is reused as originUrl. Any version other than 1
        // or 2 is rejected after logId and url are read.
        switch (version) {
            case 1: {
                //兼容v1版
                originUrl = url;
            }
            break;
            case 2: {
                originUrl = (String) stream.readObject();
                originUrl = originUrl == null ? "" : originUrl;
            }
            break;
            default: {
                throw new IOException();
            }
        }
    }

    public long getLogId() {
        return logId;
    }

    public String getUrl() {
        return url;
    }

    private static String getStorageDir() {
        return SundryUtil.getCacheDir(false) + "/im_image";
    }

    private static String buildFilePath(long id, boolean isThumbnail) {
        // For example, id 42 gives 42_thumbnail.jpg for the thumbnail and 42.jpg for the original.
        return getStorageDir() + String.format("/%d%s.jpg", id, isThumbnail ? "_thumbnail" : "");
    }

    public String getFilePath(boolean isThumbnail) {
        return buildFilePath(logId, isThumbnail);
    }

    /**
     * Tries the memory copy first, then the thumbnail file decoded to fit 480x480, then resource
     * defaultId. The default bitmap is stored in thumbnail, so later calls return it without
     * checking the file again. A download (one try) starts only in that fallback case, when
     * loadIfNeeded is set and isRemote holds.
     */
    public Bitmap getThumbnail(boolean loadIfNeeded, int defaultId, AsyncImageLoader.ImageCallback callback) {
        if (thumbnail == null) {
            thumbnail = ImageUtil.decodeBitmap(getFilePath(true), 480, 480); //本地缓存文件
        }
        if (thumbnail == null) {
            thumbnail = BitmapFactory.decodeResource(SundryUtil.getResources(), defaultId);
            if (loadIfNeeded && isRemote()) {
                loadThumbnail(0, callback);      //开始尝试下载
            }
        }
        return thumbnail;
    }

    private void setThumbnail(Bitmap bitmap) {
        // Passing the current bitmap again does nothing and sends no notification.
        if (thumbnail != bitmap) {
            if (bitmap == null) {
                thumbnail = placeholder;            //复位为占位图
            } else {
                thumbnail = bitmap;                 //保存新图并尝试存储
                ImageUtil.saveBitmap(thumbnail, getFilePath(true));
            }
            getWatchInfo().notifyEvent(WatchEvent.ANONYMOUS);
        }
    }

    /**
     * A null bitmap clears only the memory copy and leaves any saved file in place.
     */
    public void setOrigin(Bitmap originImg) {
        origin = originImg;
        if (originImg != null) {
            ImageUtil.saveBitmap(origin, getFilePath(false));//尝试存储
        }
    }

    /**
     * 加载本地优先,不行再尝试下载.
     */
    public void loadThumbnail(final int triesRemaining, final AsyncImageLoader.ImageCallback callback) {
        int maxWidth = 480;
        int maxHeight = 480;
        //本地缓存或原图下载加载
        AsyncImageLoader loader = new AsyncImageLoader(null, originUrl, getFilePath(true), maxWidth, maxHeight, new AsyncImageLoader.ImageCallback() {
            @Override
            public boolean onImageLoaded(BitmapDrawable image, String url, boolean cached) {
                // If the caller's callback returns true, it has taken the image and nothing is
                // cached here.
                if (callback != null && callback.onImageLoaded(image, url, cached))
                    return true;

                Bitmap bitmap = ImageUtil.drawableToBitmap(image);
                if (bitmap != null) {
                    // Equal urls mean the loaded image is the full original. It is saved as the
                    // origin and scaled to fit 480x480 for the thumbnail. Otherwise the image is
                    // used as the thumbnail directly.
                    if (originUrl.equals(ChatContentImImage.this.url)) {
                        setOrigin(bitmap);
                        bitmap = ImageUtil.scaleBitmap(bitmap, 480, 480);
                        setThumbnail(bitmap);
                    } else {
                        setThumbnail(bitmap);
                    }
                }
                return false;
            }

            @Override
            public void onImageFailed(int responseCode) {
                MxLog.warn2("downloadThumbnail failed : %d", responseCode);
                // Each failure retries with one try fewer, so triesRemaining 2 allows up to three
                // attempts.
                if (triesRemaining > 0) {
                    loadThumbnail(triesRemaining - 1, callback);
                }
            }
        });
        loader.load(false, false);
    }

    /**
     * Creates the image cache directory if needed and decodes the placeholder that
     * setThumbnail(null) falls back to.
     */
    public static void initPlaceholder(int id) {
        File dir = new File(getStorageDir());
        if (!dir.exists()) {
            FileUtil.makeDirectory(dir);
        }

        placeholder = BitmapFactory.decodeResource(SundryUtil.getResources(), id);
    }

    public void cacheThumbnail(Bitmap bitmap, int defaultId) {
        if (bitmap != null) {
            Bitmap oldOne = getThumbnail(false, defaultId, null);
            // The && binds before the ||. The thumbnail is replaced only when there is none or
            // when both of its sides are under 480. For example, 320x240 is replaced, but 480x200
            // is kept.
            if (oldOne == null || oldOne.getWidth() < 480 && oldOne.getHeight() < 480) {
                setThumbnail(ImageUtil.scaleBitmap(bitmap, 480, 480));
            }
        }
    }

    public boolean isRemote() {
        //检查原始远程地址
        return originUrl.matches("http://.*") && url.matches("http://.*");
    }
}
