package cn.com.dormetra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

/**
 * Blurs the caller's picture into the background of the incoming-call screen: shrink first, then
 * blur the small bitmap (three box-blur passes, close to a Gaussian blur), and let the image view
 * stretch it back.
 */
public class BlurAlgorithm {
    /**
     * Bitmaps are shrunk to at most this many pixels on their longer side.
     */
    private static final int SHRUNK_SIZE = 64;

    /**
     * A copy scaled down to at most 64 pixels on its longer side; null for null.
     */
    @Nullable
    public static Bitmap shrink(@Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= SHRUNK_SIZE) {
            // Even a small bitmap is copied, so blur with canReuseInBitmap can work on this
            // mutable ARGB_8888 result without touching the input.
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // For example, 640x480 gives a scale of 0.1 and a 64x48 bitmap.
        float scale = (float) SHRUNK_SIZE / longer;
        // max(1, …) keeps a thin side at one pixel: 1000x5 becomes 64x1, not 64x0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    /**
     * Blurs with the radius in pixels (1 or more). With canReuseInBitmap a mutable bitmap is
     * blurred in place, else a blurred copy is returned. Null for null.
     */
    @Nullable
    public static Bitmap blur(Context context, @Nullable Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        if (bitmap == null) {
            return null;
        }
        // The bitmap is reused only when it is mutable and ARGB_8888, because setPixels needs a
        // mutable bitmap. Otherwise the input is copied and never changed.
        Bitmap target = canReuseInBitmap && bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.ARGB_8888
                ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the target unblurred, which may be a copy.
        if (radius < 1) {
            return target;
        }
        int w = target.getWidth();
        int h = target.getHeight();
        // Two arrays of w*h ints; a 64x48 bitmap needs 3072 each.
        int[] pixels = new int[w * h];
        target.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        // Each pass blurs the rows into buffer, then the columns back into pixels, so pixels holds
        // the result after every pass.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        target.setPixels(pixels, 0, w, 0, 0, w, h);
        return target;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, from src into dst; the edges are
     * extended.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // For radius 2 the window is 5 pixels, and each channel sum is divided by 5.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            // Fills the running sums for the window around position 0, repeating the edge pixel
            // for positions before the start.
            for (int i = -radius; i <= radius; i++) {
                int p = src[index(line, clamp(i, length), w, horizontal)];
                // Unsigned shift, so an alpha above 127 does not come out negative.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division rounds each channel down.
                dst[index(line, i, w, horizontal)] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                // Slides the window by one pixel: i-radius leaves and i+radius+1 enters, so the
                // sums are centred on i+1 for the next step. Positions past either end repeat the
                // edge pixel.
                int out = src[index(line, clamp(i - radius, length), w, horizontal)];
                int in = src[index(line, clamp(i + radius + 1, length), w, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
