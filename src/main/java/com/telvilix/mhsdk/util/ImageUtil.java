package com.telvilix.mhsdk.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decoding, scaling and saving of bitmaps. "Scaled to w x h" always means: fitted inside that box
 * with its aspect ratio kept, never enlarged.
 */
public class ImageUtil {

    /**
     * Only the size of the image file; outWidth and outHeight are -1 when it cannot be read.
     */
    @NonNull
    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds the call decodes no pixels and returns null; only the size
        // fields are filled.
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * @return the image file scaled to maxWidth x maxHeight, or null when it cannot be decoded
     */
    @Nullable
    public static Bitmap decodeBitmap(@Nullable String path, int maxWidth, int maxHeight) {
        // A missing file returns null before any decoding.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = decodeBounds(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds of -1 from an unreadable file give a sample size of 1.
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxWidth, maxHeight);
        return scaleBitmap(BitmapFactory.decodeFile(path, options), maxWidth, maxHeight);
    }

    /**
     * Decodes a content or file uri, scaled to maxWidth x maxHeight.
     */
    @Nullable
    public static Bitmap decodeBitmap(@NonNull ContentResolver resolver, @NonNull Uri uri, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The stream is opened twice, because the bounds pass consumes it and a content stream
        // cannot be rewound.
        InputStream input = resolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(input, null, bounds);
        } finally {
            closeQuietly(input);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxWidth, maxHeight);
        input = resolver.openInputStream(uri);
        try {
            return scaleBitmap(BitmapFactory.decodeStream(input, null, options), maxWidth, maxHeight);
        } finally {
            closeQuietly(input);
        }
    }

    /**
     * Decodes bytes (e.g. a downloaded image), scaled to maxWidth x maxHeight.
     */
    @Nullable
    static Bitmap decodeBytes(@NonNull byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The same bytes are decoded twice: first only for the size, then with the sample size.
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxWidth, maxHeight);
        return scaleBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options), maxWidth, maxHeight);
    }

    /**
     * The bitmap itself when it already fits, else a scaled copy.
     */
    @Nullable
    public static Bitmap scaleBitmap(@Nullable Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bitmap that fits is returned as the same object and is never enlarged.
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        // E.g. 4000 x 3000 into 1000 x 1000: the ratio is min(0.25, 0.333) = 0.25, giving 1000 x
        // 750.
        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        // At least 1 pixel, since an extreme aspect ratio could round to 0: 10000 x 10 into 100 x
        // 100 gives 100 x 0.1, kept as 100 x 1.
        int newWidth = Math.max(1, Math.round(width * ratio));
        int newHeight = Math.max(1, Math.round(height * ratio));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Decodes srcPath scaled to maxWidth x maxHeight and saves the result to destPath.
     *
     * @return the scaled bitmap, or null when srcPath cannot be decoded or destPath not written
     */
    @Nullable
    public static Bitmap scaleImageFile(String srcPath, String destPath, int maxWidth, int maxHeight) {
        Bitmap bitmap = decodeBitmap(srcPath, maxWidth, maxHeight);
        // A bitmap that decoded but could not be saved is not returned.
        if (bitmap == null || !saveBitmap(bitmap, destPath)) {
            return null;
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG when the path ends with ".png", else as JPEG; creates missing
     * folders.
     *
     * @return false when there is nothing to write or the file cannot be written
     */
    public static boolean saveBitmap(@Nullable Bitmap bitmap, @Nullable String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        // The result of makeDirectories is not checked; if the folder is still missing, opening
        // the file throws and false is returned.
        if (dir != null && !dir.exists()) {
            FileUtil.makeDirectories(dir);
        }
        boolean png = path.toLowerCase().endsWith(".png");
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            // Quality 90 applies to JPEG; PNG is lossless and ignores it.
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, output);
        } catch (IOException e) {
            MxLog.error(null, e);
            return false;
        } finally {
            closeQuietly(output);
        }
    }

    /**
     * A BitmapDrawable's own bitmap; any other drawable is drawn into a new bitmap of its
     * intrinsic size (1 x 1 when it has none).
     */
    @Nullable
    public static Bitmap drawableToBitmap(@Nullable Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // This is the drawable's own bitmap, so changes to it show in the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic size is -1 for drawables without one, e.g. a plain color.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The largest power of two that keeps the decoded image at least as large as the box, so
     * that the final scaling only shrinks.
     */
    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        // Unknown sizes or a non-positive box mean no subsampling.
        if (width <= 0 || height <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        // E.g. 4000 x 3000 into 1000 x 1000: halving once gives 2000 x 1500, both still large
        // enough; halving again gives 1000 x 750, too short. So the sample is 2, and scaleBitmap
        // then makes 1000 x 750.
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static void closeQuietly(@Nullable java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // A failed close is logged at debug level only.
            MxLog.debug(null, e);
        }
    }
}
