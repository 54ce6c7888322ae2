/*
 * Provides a translucent SurfaceView that serves as a stream's decoder view and passes layout
 * changes on to registered listeners. Its own layout passes forward the real bounds and the
 * changed flag. onParentLayout and setPreferWindowRect instead send placeholder bounds of -1, with
 * the flag false and true respectively. It also holds an optional preferred window rectangle. It
 * shifts decoder rectangles by per-edge offsets, can snap left and top to even values, and keeps
 * edges that started on screen from being pushed off it.
 */
package com.telvilix.mhsdk.conf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;

import java.util.HashSet;
import java.util.Set;

public class MHTVSurfaceView extends SurfaceView implements MHStreamDescription.DecoderView {
    /**
     * As a HashSet it notifies listeners in no fixed order, and a listener added twice is notified
     * once. Listeners should not register or unregister from inside a callback while the set is
     * being iterated.
     */
    Set<OnLayoutListener> layoutListeners = new HashSet<>();

    public MHTVSurfaceView(Context context) {
        super(context);
        initSurface();
    }

    public MHTVSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface();
    }

    public MHTVSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSurface();
    }

    void initSurface(){
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public String toString() {
        // A short identity string, which appears as the view part of MHStreamDescription.toString.
        return "SV@"+Integer.toHexString(hashCode());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (layoutListeners != null) {
            for (OnLayoutListener listener : layoutListeners) {
                listener.onLayoutChanged(changed, left, top, right, bottom);
            }
        }
    }

    public void onParentLayout() {
        if (layoutListeners != null) {
            for (OnLayoutListener listener : layoutListeners) {
                // The -1 bounds carry no geometry, so listeners can tell this call from
                // setPreferWindowRect only by the false flag.
                listener.onLayoutChanged(false, -1, -1, -1, -1);
            }
        }
    }

    public void registerOnLayoutListener(OnLayoutListener listener) {
        layoutListeners.add(listener);
    }

    public void unregisterOnLayoutListener(OnLayoutListener listener) {
        layoutListeners.remove(listener);
    }

    interface OnLayoutListener {
        void onLayoutChanged(boolean parent, int left, int top, int right, int bottom);
    }

    private Rect preferWindowRect = null;

    public Rect getPreferWindowRect() {
        // Returns a copy, so callers cannot change the stored rectangle through it.
        return preferWindowRect == null ? null : new Rect(preferWindowRect);
    }

    public void setPreferWindowRect(Rect preferWindowRect) {
        MxLog.debug(preferWindowRect);
        // Copies the argument instead of keeping it, and reuses the stored Rect when one exists;
        // null clears it. Listeners are notified even when the value has not changed.
        if (preferWindowRect == null) {
            this.preferWindowRect = null;
        } else if (this.preferWindowRect == null) {
            this.preferWindowRect = new Rect(preferWindowRect);
        } else {
            this.preferWindowRect.set(preferWindowRect);
        }

        if (layoutListeners != null) {
            for (OnLayoutListener listener : layoutListeners) {
                listener.onLayoutChanged(true, -1, -1, -1, -1);
            }
        }
    }

    public void setDecoderOffset(Boolean positiveAlignStart, int decoderOffsetLeft, int decoderOffsetTop, int decoderOffsetRight, int decoderOffsetBottom) {
        // A null positiveAlignStart turns off even-alignment in adjustDecoderViewRect. True moves
        // odd left/top up by one, false moves them down by one.
        this.positiveAlignStart = positiveAlignStart;
        this.decoderOffsetLeft = decoderOffsetLeft;
        this.decoderOffsetTop = decoderOffsetTop;
        this.decoderOffsetRight = decoderOffsetRight;
        this.decoderOffsetBottom = decoderOffsetBottom;
    }

    private Boolean positiveAlignStart = null;
    private int decoderOffsetLeft = 0;
    private int decoderOffsetTop = 0;
    private int decoderOffsetRight = 0;
    private int decoderOffsetBottom = 0;

    public Rect adjustDecoderViewRect(Rect rect) {
        if (rect == null) return null;

        int deviceWidth = MHAppRuntimeInfo.getDisplayRect().width();
        int deviceHeight = MHAppRuntimeInfo.getDisplayRect().height();

        // A rect covering the whole display is returned as the same instance, with no offset,
        // alignment or clamping.
        if(rect.width() == deviceWidth && rect.height() == deviceHeight){
            return rect;
        } else {
            Rect adjustedRect = new Rect(rect);
            adjustedRect.left   += decoderOffsetLeft;
            adjustedRect.top    += decoderOffsetTop;
            adjustedRect.right  += decoderOffsetRight;
            adjustedRect.bottom += decoderOffsetBottom;

            if (positiveAlignStart != null) {
                int sign = positiveAlignStart ? +1 : -1;
                // For example, left 7 becomes 8 with true or 6 with false. In Java -3 % 2 is -1,
                // so odd negative values are moved too: -3 becomes -2 or -4.
                adjustedRect.left += adjustedRect.left % 2 == 0 ? 0 : sign;
                adjustedRect.top  += adjustedRect.top % 2 == 0 ? 0 : sign;
            }

            // An edge is clamped only when the offset pushed it past the display while the
            // original edge was inside. On a 1080-wide display, right 1080 with offset +4 gives
            // 1084 and is clamped back to 1080. An original right of 1100 stays at 1104.
            if(adjustedRect.left < 0 && rect.left >= 0) {
                adjustedRect.left = 0;
            }

            if(adjustedRect.top < 0 && rect.top >= 0) {
                adjustedRect.top = 0;
            }
            if(adjustedRect.right > deviceWidth && rect.right <= deviceWidth) {
                adjustedRect.right = deviceWidth;
            }
            if(adjustedRect.bottom > deviceHeight && rect.bottom <= deviceHeight) {
                adjustedRect.bottom = deviceHeight;
            }

            return adjustedRect;
        }
    }
}
