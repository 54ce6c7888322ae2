/*
 * Manages a contact's avatar in two sizes, a 64-pixel small image and a 512-pixel large one.
 * Images move between weak in-memory references, JPEG files in the cache directory, and server
 * downloads through AsyncImageLoader. One helper per contact is kept in a weak map and obtained
 * with of. showPhotoInto and getDrawable read memory, then disk, then start a network load on a
 * shared two-thread pool, with ImageCallbackSet queueing callers so concurrent requests share one
 * load. Downloaded or user-set images pass through setPhotoBitmap, which rescales, writes the
 * files and fires a photo-set event on the contact.
 */
package com.telvilix.mhsdk.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.util.AsyncImageLoader;
import com.telvilix.mhsdk.util.FileUtil;
import com.telvilix.mhsdk.util.ImageUtil;
import com.telvilix.mhsdk.util.MHUIResourcePreference;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 此类用于处理与执行与联系人头像相关的操作
 * */
public class ContactPhotoHelper {
    /**
     * Keyed by contact with weak keys; of reads and fills it.
     */
    private static final WeakHashMap<MHContact, ContactPhotoHelper> instances;


    static {
        instances = new WeakHashMap<>();

        // Both photo folders are created once at class load, when a cache directory is available.
        String photoPath = SundryUtil.getCacheDir(false);

        if (photoPath != null) {
            File file = new File(photoPath + "/contact_photo");
            if (!file.exists()) {
                FileUtil.makeDirectories(file);
            }
            file = new File(photoPath + "/contact_photo_full");
            if (!file.exists()) {
                FileUtil.makeDirectories(file);
            }
        }
        // loadExecutor is declared further down without an initialiser, so this earlier assignment
        // is kept.
        loadExecutor = Executors.newFixedThreadPool(2);
    }




    private final MHContact contact;

    /**
     * Memory copies that the garbage collector may clear at any time. loadCachedBitmap re-decodes
     * from disk when they are empty.
     */
    private transient WeakReference<Bitmap> smallBitmapRef;
    private transient WeakReference<Bitmap> fullBitmapRef;

    /**最后拉取服务器图片时间，毫秒*/
    private long lastRequestTime = 0;
    /**
     * 获取到最后的大图的时间，单位毫秒
     * */
    private long lastFullUpdate = 0;

    /**
     * A thread-safe wrap of {@link BitmapDrawable} deliver callback
     */
    private class ImageCallbackSet {
        /**
         * Callers waiting for the current load; each is handed the next result or error and then
         * removed.
         */
        private final ArrayList<AsyncImageLoader.ImageCallback> pendingCallbacks = new ArrayList<>();
        private boolean loading = false;

        BitmapDrawable requestImage(AsyncImageLoader loader, boolean network, boolean refresh, AsyncImageLoader.ImageCallback callback) {
            synchronized (pendingCallbacks) {
                pendingCallbacks.add(callback);
            }
            // A load starts only when a network request is wanted and none is in flight; otherwise
            // the callback waits for the running load's result. The request time is stamped before
            // starting, so the 60-second throttle in getDrawable counts from here.
            if (network && !loading) {
                lastRequestTime = SystemClock.elapsedRealtime();
                loading = true;
                loader.setAsync(true);
                return loader.load(false, refresh);
            }
            return null;
        }

        boolean notifyLoaded(BitmapDrawable bitmap, String url, boolean freshData) {
            ArrayList<AsyncImageLoader.ImageCallback> pendingCallbacks;
            synchronized (this.pendingCallbacks) {
                // The queue is copied and cleared under the lock, then callbacks run outside it,
                // so a callback can queue a new request without blocking.
                pendingCallbacks = new ArrayList<>(this.pendingCallbacks);
                this.pendingCallbacks.clear();
                loading = false;
            }
            for (AsyncImageLoader.ImageCallback callback: pendingCallbacks) {
                // The first callback that returns true ends the loop, and callbacks after it in
                // the snapshot are not called. Returning true also tells the loader callback to
                // skip storing the image.
                if (callback != null && callback.onImageLoaded(bitmap, url, freshData))
                    return true;
            }
            return false;
        }

        void notifyError(int errorCode) {
            ArrayList<AsyncImageLoader.ImageCallback> pendingCallbacks;
            synchronized (this.pendingCallbacks) {
                pendingCallbacks = new ArrayList<>(this.pendingCallbacks);
                this.pendingCallbacks.clear();
                loading = false;
            }
            // Every queued non-null callback receives the error code.
            for (AsyncImageLoader.ImageCallback callback: pendingCallbacks) {
                if (callback != null)
                    callback.onImageFailed(errorCode);
            }
        }
    }

    private ImageCallbackSet callbacks = new ImageCallbackSet();

    @NonNull
    public static ContactPhotoHelper of(@NonNull MHIContact contact) {
        ContactPhotoHelper helper = instances.get(contact);
        if (helper == null) {
            // The cast means only MHContact instances work here; another MHIContact implementation
            // throws ClassCastException.
            instances.put((MHContact) contact, helper = new ContactPhotoHelper((MHContact) contact));
        }
        return helper;
    }

    private ContactPhotoHelper(@NonNull MHContact contact) {
        this.contact = contact;
    }

    /**
     * 获取头像的本地路径
     * @param full 是否获取的是大图
     * @return 文件路径
     * */
    String getPhotoPath(boolean full) {
        String photoPath = SundryUtil.getCacheDir(false);
        // For contact id 42 this gives <cache>/contact_photo/42.jpg, or
        // <cache>/contact_photo_full/42.jpg for the full image.
        return photoPath + String.format(Locale.getDefault(),
                "/contact_photo%s/%d.jpg", full ? "_full" : "", contact.getId());
    }

    private Uri getPhotoUri(boolean full) {
        return Uri.fromFile(new File(getPhotoPath(full)));
    }

    /*
    * 以下方法用于获取并加载图片
    *
    * */

    /**
     * 加载本地缓存的头像图片
     * @param useLarge 是否为大图
     * */
    private Bitmap loadCachedBitmap(boolean useLarge) {
        Bitmap bitmap = null;
        // Decoding is bounded to 512 or 64 pixels per side. A failed decode stores a null
        // reference, so the next call tries the file again.
        final int targetSize = useLarge ? 512 : 64;
        if (useLarge) {

            bitmap = fullBitmapRef != null ? fullBitmapRef.get() : null;
            if (bitmap == null) {
                bitmap = ImageUtil.decodeBitmap(getPhotoUri(true).getPath(),
                        targetSize, targetSize);
                fullBitmapRef = bitmap == null ? null : new WeakReference<>(bitmap);
            }
        }
        else {
            bitmap = smallBitmapRef != null ? smallBitmapRef.get() : null;
            if(bitmap == null){
                bitmap = ImageUtil.decodeBitmap(getPhotoUri(false).getPath(),
                        targetSize, targetSize);
                smallBitmapRef = bitmap == null? null : new WeakReference<>(bitmap);
            }
        }
        return bitmap;
    }


    public Bitmap getBitmap(boolean any){

        Bitmap bmp = loadCachedBitmap(true);
        // Prefers the large image; the small one is tried only when any is true and the large one
        // is absent.
        return bmp == null && any ? loadCachedBitmap(false) : bmp;
    }

    public void setPhotoFromUri(Uri image){
        // Decodes at up to 512 pixels, then stores the result through setPhotoBitmap.
        setPhotoBitmap(ImageUtil.decodeBitmap(image.getPath(), 512, 512));
    }

    void setPhotoBitmap(Bitmap bitmap) {
        if(bitmap == null) {
            // Clearing fires the event only if a memory copy existed; files on disk are left as
            // they are.
            if (null != smallBitmapRef || null != fullBitmapRef) {
                smallBitmapRef = null;
                fullBitmapRef = null;
                contact.fireEvent(new MHWatch4Contact.EVENT_CONTACT_PHOTO_SET());
            }
            return ;
        }

        final int smlTrgSize = 64, lrgTrgSize = 512;

        int origWidth = bitmap.getWidth();
        int origHeigh = bitmap.getHeight();
        Bitmap lrgBmp;
        // A source over 512 on either side is scaled to exactly 512 by 512, so the aspect ratio is
        // not kept. For example, 800x600 becomes 512x512, while 300x200 stays as is.
        if (origWidth > lrgTrgSize || origHeigh > lrgTrgSize) {
            lrgBmp = Bitmap.createScaledBitmap(bitmap, lrgTrgSize, lrgTrgSize, true);
        }
        else {
            lrgBmp = bitmap;
        }

        fullBitmapRef = new WeakReference<>(lrgBmp);
        // The small image is scaled from the original, for example 300x200 to 64x64. A bitmap
        // within 64 on both sides serves as both sizes.
        if (origWidth > smlTrgSize || origHeigh > smlTrgSize) {
            bitmap = Bitmap.createScaledBitmap(bitmap, smlTrgSize, smlTrgSize, true);
        }
        smallBitmapRef = new WeakReference<>(bitmap);
        // Store in local file.
        ImageUtil.saveBitmap(bitmap, getPhotoPath(false));
        // The large file is written only when the source exceeded 64 pixels. For smaller sources
        // only the small file holds the image, and loadCachedBitmap(true) finds no full file.
        if (origWidth > smlTrgSize || origHeigh > smlTrgSize) {
            ImageUtil.saveBitmap(lrgBmp, getPhotoPath(true));
        }
        contact.fireEvent(new MHWatch4Contact.EVENT_CONTACT_PHOTO_SET());
    }


    private String getDownloadUrl(boolean useLarge) {
        // Contacts with a negative id have no server image; getDrawable treats the resulting null
        // as a failure.
        if (contact.getId() < 0){
            return null;
        }
        String url = getServerBaseUrl() +
                (useLarge ? "/image/usericon/down/%d" : "/image/usericon/down/%d_S");

        // For id 42 and a small image this yields <base>/image/usericon/down/42_S.
        return String.format(Locale.getDefault(), url, contact.getId());
    }

    /**
     * 获取用户头像的图片下载地址。
     *
     * @param useLarge 是否获取大图
     */
    String getUserIconUrl(boolean useLarge) {
        if (contact.getId() < 0) {
            return null;
        }
        String url = getServerBaseUrl() +
                (useLarge ? "/image/usericon/%d" : "/image/usericon/%d_S");
        // Same as getDownloadUrl but without the down segment, for example
        // <base>/image/usericon/42.
        return String.format(Locale.getDefault(), url, contact.getId());
    }

    private String getServerBaseUrl() {
        String scheme = MHConstants.getScheme();

        // The HTTPS port is used when MHConstants.isDebug() is true, and the HTTP port otherwise.
        boolean isSSL = MHConstants.isDebug();

        MHServerHosts currentHost = MHServerHosts.getCurrentHosts();
        // Uses the fallback host of the current environment's host set, trimmed.
        String host = currentHost.getFallbackHost().trim();

        String port;

        port = isSSL ? currentHost.getHttpsPort() : currentHost.getHttpPort();
        // Scheme and host are joined with nothing in between, so the scheme string must carry its
        // own separator.
        String procotolHost = scheme + host + ":" + port;

        return procotolHost;
    }

    public BitmapDrawable getDrawable(boolean large, Context context, AsyncImageLoader.ImageCallback imageCallback) {
        // Passes an explicit false, so the 24-hour refresh rule that applies to null is not used.
        return getDrawable(large, context, false, imageCallback);
    }

    BitmapDrawable getDrawable(boolean large, Context context, Boolean forceRefresh,
                               AsyncImageLoader.ImageCallback imageCallback) {
        BitmapDrawable displayDrawable = null, cacheDrawable = null, failDrawable = null;

        if (context == null) {
            context = SundryUtil.getContext();
        }

        Bitmap cacheLowBitmap = loadCachedBitmap(false);
        Bitmap cacheLargeBitmap = loadCachedBitmap(true);

        if (!large) {
            // A small request can be served by either cached size, small first. A large request
            // counts only the large image as a cache hit and keeps the small one as failDrawable,
            // returned only when nothing better is found.
            if (cacheLowBitmap != null || cacheLargeBitmap != null) {
                cacheDrawable = new BitmapDrawable(context.getResources(),
                        cacheLowBitmap == null ? cacheLargeBitmap : cacheLowBitmap);
            }
        } else {
            if (cacheLargeBitmap != null) {
                cacheDrawable = new BitmapDrawable(context.getResources(), cacheLargeBitmap);
            } else if (cacheLowBitmap != null) {
                failDrawable = new BitmapDrawable(context.getResources(), cacheLowBitmap);
            }
        }

        String imgUrl = getDownloadUrl(large);
        if (imgUrl == null) {
            if (imageCallback != null) {
                imageCallback.onImageFailed(0);
            }
            return null;
        }

        long now = SystemClock.elapsedRealtime();
        if (forceRefresh == null) {
            // Null means the decision is made here: only a large image older than 24 hours is
            // refreshed, so one fetched 25 hours ago gives true. While lastFullUpdate is still 0,
            // the time since boot is compared instead.
            forceRefresh = large && (now - lastFullUpdate > 24 * 60 * 60 * 1000);
        }
        // A cache hit without refresh answers the callback synchronously with fromNet false and
        // starts no load.
        if (cacheDrawable != null && !forceRefresh) {
            displayDrawable = cacheDrawable;
            if (imageCallback != null) {
                imageCallback.onImageLoaded(displayDrawable, imgUrl, false);
            }
            return displayDrawable;
        }
        final int targetSize = large ? 512 : 64;

        AsyncImageLoader loader = new AsyncImageLoader(context, imgUrl,
                getPhotoPath(large), targetSize, targetSize, new AsyncImageLoader.ImageCallback() {
            @Override
            public boolean onImageLoaded(BitmapDrawable bitmap, String url, boolean fromNet) {
                // Queued callers get the image first; if one returns true, the image is not
                // stored.
                if (callbacks.notifyLoaded(bitmap, url, fromNet)) {
                    return true;
                }
                if (fromNet) {
                    // From network, store in local file.
                    Bitmap head = ImageUtil.drawableToBitmap(bitmap);
                    if (head != null) {
                        // Only network results are written back, which rescales, saves the files
                        // and fires the photo-set event; disk results are not rewritten.
                        setPhotoBitmap(head);
                        if (large) {
                            lastFullUpdate = SystemClock.elapsedRealtime();
                        }
                    }
                }
                return false;
            }

            @Override
            public void onImageFailed(int code) {
                // A 404 removes both cached files and clears the memory copies, so a removed
                // avatar stops showing. Other codes are only passed on to the callers.
                if(code == 404){
                    //删除本地缓存
                    FileUtil.deleteFile(new File(getPhotoPath(false)));
                    FileUtil.deleteFile(new File(getPhotoPath(true)));
                    //更新UI
                    setPhotoBitmap((Bitmap)null);
                }
                callbacks.notifyError(code);

            }
        });
        // A network load is allowed when forced, or more than 60 seconds after the last one. A
        // second call 30 seconds later without force reads only the loader's cache.
        boolean request = forceRefresh || (now - lastRequestTime > 60 * 1000);
        // The callback is queued in both cases, so on the throttled path a later load may also
        // call it.
        BitmapDrawable waitDrawable = callbacks.requestImage(loader, request, forceRefresh, imageCallback);
        if (request) {
            displayDrawable = waitDrawable != null ? waitDrawable : cacheDrawable;
        } else {
            // On the throttled path, an empty loader cache reports error 0 to the caller right
            // away.
            displayDrawable = loader.loadFromCache();
            if (displayDrawable == null && imageCallback != null) {
                imageCallback.onImageFailed(0);
            }
        }
        // The small image kept for a large request is the last fallback when no other drawable is
        // available.
        return displayDrawable != null ? displayDrawable : failDrawable;
    }


    public void showPhoto(boolean large, final ImageView view) {
        // Both shortcuts pass false, so getDrawable's 24-hour rule is not used.
        showPhotoInto(large, view, false, false);
    }

    public void showPhotoAlt(boolean large, final ImageView view) {
        showPhotoInto(large, view, false, true);
    }


    public void showPhotoInto(final boolean large, final ImageView view,final Boolean forceRefresh,final boolean conf) {
        if (null == view) return;


        // A contact without a photo gets the default bitmap and no load. In silent mode a
        // configured header background replaces it, trying the conf variant first when conf is
        // true.
        if (!contact.hasPhoto()) {
            view.setImageBitmap( ContactUtil.getDefaultBitmapOf(contact, conf) );

            if (MHAppRuntimeInfo.isSilent()) {

                MHUIResourcePreference.MHDrawbleItem defaultContactHeader =
                        MHUIResourcePreference.getInstance().defaultContactHeadBackground;
                MHUIResourcePreference.MHDrawbleItem defaultContactHeaderConf =
                        MHUIResourcePreference.getInstance().defaultContactHeadBackgroundConf;


                if(conf && !TextUtils.isEmpty(defaultContactHeaderConf.get().trim()) && null!=defaultContactHeaderConf.getBitmap()) {
                    //使用自定义头像背景
                    view.setImageBitmap(defaultContactHeaderConf.getBitmap());
                }
                else if(!TextUtils.isEmpty(defaultContactHeader.get().trim())&&null!= defaultContactHeader.getBitmap()){
                    //使用定制的头像背景
                    view.setImageBitmap(defaultContactHeader.getBitmap());
                }
            }
            return;
        }

        Bitmap contactBitmap = null;
        // Only the weak memory copy of the requested size is checked here; disk and network are
        // left to getDrawable on the pool.
        if (large && null != this.fullBitmapRef) {
            contactBitmap = this.fullBitmapRef.get();
        } else if (!large && null != this.smallBitmapRef) {
            contactBitmap = this.smallBitmapRef.get();
        }

        if(null != contactBitmap) {
            view.setImageBitmap(contactBitmap);
            return ;
        }

        final AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
            @Override
            public boolean onImageLoaded(final BitmapDrawable bitmap,final  String imageUrl,final  boolean fromNetwork) {
                // Results may arrive on a pool or loader thread, so the view is updated on the
                // main thread. Returning false lets the image be stored.
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageDrawable(bitmap);
                    }
                });
                return false;
            }

            @Override
            public void onImageFailed(int errorCode) {
                //图片加载失败
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the default bitmap is shown, or the default icon resource
                        // when no bitmap is available.
                        Bitmap contactBitmap = ContactUtil.getDefaultBitmapOf(contact, conf);
                        if(null != contactBitmap){
                            view.setImageBitmap(contactBitmap);
                        }
                        else{
                            view.setImageResource(ContactUtil.getDefaultIconSizeOf(contact, conf));
                        }
                    }
                });
            }
        };

        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the calling thread with a null context, which getDrawable replaces with
                // the app context. The returned drawable is ignored, so the view is set only
                // through the callback.
                getDrawable(large, null, forceRefresh, callback);
            }
        });
    }

    /**
     * Two worker threads shared by all helpers, created in the static block above.
     */
    private static ExecutorService loadExecutor;



}
