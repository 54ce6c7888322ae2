package com.telvilix.mhsdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads one image: from its local copy when there is one, else from its url, scaled to fit
 * maxWidth x maxHeight. The result goes to the callback; storing a downloaded image is left to
 * the callback.
 */
public class AsyncImageLoader {
    /**
     * One client is shared by all loaders, so its connection pool and threads are reused across
     * downloads.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    @Nullable
    private final Context context;
    private final String url;
    @Nullable
    private final String localPath;
    private final int maxWidth;
    private final int maxHeight;
    @Nullable
    private final ImageCallback callback;
    private boolean async = true;

    public interface ImageCallback {
        /**
         * @param fromNetwork true when just downloaded, false when read from the local copy
         * @return true when this callback took the image over, so that whoever hands it on
         * (e.g. to several waiting callbacks) stops there
         */
        boolean onImageLoaded(BitmapDrawable image, String url, boolean fromNetwork);

        /**
         * @param errorCode the HTTP status of a failed download, -1 when the server was not
         *                  reached, -3 when the data is no image, 0 when nothing was to be loaded
         */
        void onImageFailed(int errorCode);
    }

    /**
     * @param context   for the resources of the drawable; null takes the application's
     * @param localPath the local copy, read before the url; may be null
     */
    public AsyncImageLoader(@Nullable Context context, String url, @Nullable String localPath,
                            int maxWidth, int maxHeight, @Nullable ImageCallback callback) {
        this.context = context;
        this.url = url;
        this.localPath = localPath;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.callback = callback;
    }

    /**
     * When set (the default), a download runs on a pool thread and load() returns at once;
     * otherwise load() downloads on the calling thread.
     */
    public void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * @param localOnly only the local copy, no download
     * @param refresh   skip the local copy and download again
     * @return the image when it was loaded before returning (local copy, or a download that is
     * not async), else null
     */
    @Nullable
    public BitmapDrawable load(boolean localOnly, boolean refresh) {
        // A local copy found here has already gone to the callback through deliver; refresh skips
        // this read entirely.
        if (!refresh) {
            BitmapDrawable local = loadFromCache();
            if (local != null) {
                return local;
            }
        }
        // With localOnly, a missing local copy is reported as error 0, the same as an empty url.
        if (localOnly || StringUtil.isEmpty(url)) {
            fail(0);
            return null;
        }
        // The download then runs on another thread, and the callback is called there, not on the
        // caller's thread.
        if (async) {
            ThreadUtil.postNewThread("AsyncImageLoader", new Runnable() {
                @Override
                public void run() {
                    download();
                }
            });
            return null;
        }
        // When not async, the callback runs before this returns.
        return download();
    }

    /**
     * Only the local copy: when there is one, it goes to the callback and is returned; when there
     * is none, null is returned and the callback is not called.
     */
    @Nullable
    public BitmapDrawable loadFromCache() {
        // A null path or a missing file yields null without calling the callback.
        Bitmap local = ImageUtil.decodeBitmap(localPath, maxWidth, maxHeight);
        return local == null ? null : deliver(local, false);
    }

    @Nullable
    private BitmapDrawable download() {
        byte[] data;
        Response response = null;
        try {
            // execute blocks until the response arrives. A malformed url makes the request builder
            // throw IllegalArgumentException, which is reported as -1 below.
            response = httpClient.newCall(new Request.Builder().url(url).build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                MxLog.warn2("image download failed: %d, %s", response.code(), url);
                fail(response.code());
                return null;
            }
            // The whole body is read into memory here, before the response is closed in finally.
            data = body.bytes();
        } catch (IOException | IllegalArgumentException e) {
            MxLog.warn(null, e);
            fail(-1);
            return null;
        } finally {
            // Response is still null when execute threw; closing releases the connection.
            if (response != null) {
                response.close();
            }
        }
        // Decoding happens after the connection is closed; null means the bytes are no image.
        Bitmap bitmap = ImageUtil.decodeBytes(data, maxWidth, maxHeight);
        if (bitmap == null) {
            fail(-3);
            return null;
        }
        return deliver(bitmap, true);
    }

    @NonNull
    private BitmapDrawable deliver(@NonNull Bitmap bitmap, boolean fromNetwork) {
        // Without a context, the drawable uses the resources from SundryUtil.
        Resources resources = context != null ? context.getResources() : SundryUtil.getResources();
        BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
        if (callback != null) {
            // The boolean result of onImageLoaded is not used here.
            callback.onImageLoaded(drawable, url, fromNetwork);
        }
        return drawable;
    }

    private void fail(int errorCode) {
        if (callback != null) {
            callback.onImageFailed(errorCode);
        }
    }
}
