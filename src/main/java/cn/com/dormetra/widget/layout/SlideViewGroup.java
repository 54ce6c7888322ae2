/*
 * Watches touches passing through this frame without taking them from its children, and turns a
 * mostly horizontal fling into one of two EventBus messages.
 */
package cn.com.dormetra.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * Director-area container: a horizontal fling posts DirectorSlideLeftMessage (swipe to the left)
 * or DirectorSlideRightMessage (swipe to the right) on the default EventBus.
 */
public class SlideViewGroup extends FrameLayout {
    private final GestureDetector gestureDetector;

    public SlideViewGroup(Context context) {
        this(context, null);
    }

    public SlideViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down lets the detector see the rest of the gesture, which it needs
                // in order to report a fling.
                return true;
            }
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // Horizontal only when the x distance is larger: dx = -120 with dy = 30 posts the
                // left message, while equal distances are ignored.
                if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                if (dx < 0) {
                    EventBus.getDefault().post(new DirectorSlideLeftMessage());
                } else {
                    EventBus.getDefault().post(new DirectorSlideRightMessage());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Fed every event but intercepts nothing beyond the default, so child views still get
        // their touches while flings over them are detected.
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches no child handled reach here; a fling consumes them, otherwise the frame's
        // default handling applies.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public static class DirectorSlideLeftMessage {
    }

    public static class DirectorSlideRightMessage {
    }
}
