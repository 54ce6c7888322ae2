package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The session screen's root: its top padding keeps the content below the status bar and action
 * bar, and it remembers that inset so a child going full screen (MxConfFrameLayout) can reach over
 * it.
 */
public class MxFitsSystemWindowsFrameLayout extends FrameLayout {
    private int topInset = 0;

    public MxFitsSystemWindowsFrameLayout(Context context) {
        super(context);
    }

    public MxFitsSystemWindowsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MxFitsSystemWindowsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stored first, because each child reads getTopInset when it reapplies.
     */
    public void setTopInset(int topInset) {
        this.topInset = topInset;
        // Only direct children are updated; they are the only ones whose parent is this layout.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MxConfFrameLayout) {
                ((MxConfFrameLayout) getChildAt(i)).applyFullScreen();
            }
        }
    }

    public int getTopInset() {
        return topInset;
    }
}
