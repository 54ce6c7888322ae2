package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The session screen's root. Its screen sets the top padding itself (the status bar and the action
 * bar, or none in a full-screen conference) and tells it here; system window insets then pad only
 * the other three sides, so they never undo that top.
 */
public class MxFitsSystemWindowsFrameLayout extends FrameLayout {

    private int topInset = 0;

    public MxFitsSystemWindowsFrameLayout(Context context) {
        super(context);
    }

    public MxFitsSystemWindowsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MxFitsSystemWindowsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTopInset(int inset) {
        topInset = inset;
        if (getPaddingTop() != inset) {
            setPadding(getPaddingLeft(), inset, getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        setPadding(insets.left, topInset, insets.right, insets.bottom);
        return true;
    }
}
