package cn.com.dormetra.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Unit conversions for sizes set from code.
 */
public class DensityUtil {

    /**
     * dp to pixels on this screen, rounded: 40 dp is 120 px at density 3.
     */
    public static int dp2px(float dp) {
        // Uses the whole display's density rather than a context's. Adding 0.5 rounds positive
        // values to the nearest pixel.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Pixels to sp with the context's font scale, rounded.
     */
    public static int pxToSp(Context context, float px) {
        // 45 px at a scaled density of 3 gives 15 sp.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
