package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The conference screen's pager (main picture and member grid). Swiping between the pages can be
 * turned off for users without conference rights; the pages can still be switched in code.
 */
public class MxViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public MxViewPager(Context context) {
        super(context);
    }

    public MxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without interception, touches go to the pages' own views. setCurrentItem still switches
        // pages.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false drops the gesture, so no swipe starts.
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
