package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import cn.com.dormetra.util.WidgetUtil;

/**
 * The frame the conference screen is shown in. In full screen it reaches over the top inset its
 * parent (MxFitsSystemWindowsFrameLayout) keeps for the status bar and action bar; and it tells a
 * listener each time it is laid out, so the conference screen sees when a rotation has finished.
 */
public class MxConfFrameLayout extends FrameLayout {
    private boolean fullScreen = false;
    private WidgetUtil.OnLayoutListener onLayoutListener;

    public MxConfFrameLayout(Context context) {
        super(context);
    }

    public MxConfFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MxConfFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        applyFullScreen();
    }

    /**
     * Package-private so the parent can reapply the margin when its inset changes.
     */
    void applyFullScreen() {
        ViewParent parent = getParent();
        // Any other parent keeps no inset, so the margin stays 0.
        int inset = parent instanceof MxFitsSystemWindowsFrameLayout ? ((MxFitsSystemWindowsFrameLayout) parent).getTopInset() : 0;
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without margin params, for example before the view is added, nothing is applied.
        if (params instanceof MarginLayoutParams) {
            // A negative top margin pulls the frame up over the inset: an inset of 120 px gives
            // topMargin -120.
            int topMargin = fullScreen ? -inset : 0;
            // setLayoutParams requests a layout, so it is called only when the margin really
            // changes.
            if (((MarginLayoutParams) params).topMargin != topMargin) {
                ((MarginLayoutParams) params).topMargin = topMargin;
                setLayoutParams(params);
            }
        }
    }

    public void setOnLayoutListener(WidgetUtil.OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called after super, so the children already sit at their new positions.
        if (onLayoutListener != null) {
            onLayoutListener.onLayout(changed, left, top, right, bottom);
        }
    }
}
