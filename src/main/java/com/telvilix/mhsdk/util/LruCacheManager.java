/*
 * Keeps bitmaps in one process-wide LRU cache created by the first getInstance call, with its
 * budget and each entry's weight measured in kilobytes. getOrLoad returns a cached bitmap, or on a
 * miss runs the caller's loader and stores a non-null result. When the total exceeds the budget,
 * the least recently used entries are evicted and logged.
 */
package com.telvilix.mhsdk.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.google.common.base.Function;

public class LruCacheManager {

    private static LruCacheManager instance;
    private static LruCache<Object, Bitmap> cache;

    private LruCacheManager() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // The budget is one twelfth of the maximum heap in KB; a 256 MB heap gives 262144 / 12 =
        // 21845 KB.
        int cacheSize = maxMemory / 12;
        // Use 1/12th of the available memory for this memory cache.
        // maxSize为容器存储的最大容量
        cache = new LruCache<Object, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(Object key, Bitmap bitmap) {
                if (bitmap != null) {
                    // sizeOf()方法的返回值单位必须要和构造方法中传入的maxSize参数的单位要保持一致
                    // 都统一转成 KB
                    int bitmapSize = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                    MxLog.info(new Object[]{"---cacheSize=" + cacheSize + "---key=" + key + "---bitmap=" + bitmap + " ---bitmapSize=" + bitmapSize});
                    return bitmapSize;
                }
                return super.sizeOf(key, null);
            }

            @Override
            protected void entryRemoved(boolean evicted, Object key, Bitmap oldBitmap, Bitmap newBitmap) {
                // Runs for evictions, and also when put replaces an entry or remove drops one,
                // with evicted false in those cases.
                super.entryRemoved(evicted, key, oldBitmap, newBitmap);
                MxLog.info(new Object[]{"---evicted=" + evicted + "---key=" + key + " ---oldBitmap=" + oldBitmap});
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and one cache.
     */
    public static synchronized LruCacheManager getInstance() {
        if (instance == null) {
            instance = new LruCacheManager();
        }
        return instance;
    }

    public Bitmap get(Object key) {
        if (cache != null) {
            return cache.get(key);
        }
        return null;
    }

    /**
     * A loader that returns null is not cached, so the next call for that key runs it again. The
     * loader runs without any lock, so two threads missing the same key may both load it.
     */
    public Bitmap getOrLoad(Object key, Function<Object, Bitmap> loadFun) {
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            return bitmap;
        } else if (loadFun == null) {
            return null;
        } else {
            Bitmap loadedBitmap = loadFun.apply(key);
            if (loadedBitmap != null) {
                put(key, loadedBitmap);
            }
            return loadedBitmap;
        }
    }

    public void put(Object key, Bitmap value) {
        if (cache != null) {
            cache.put(key, value);
        }
    }

    public void remove(Object key) {
        if (cache != null) {
            cache.remove(key);
        }
    }
}
