package cn.com.dormetra.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup that dismisses itself after the given number of seconds once shown; cancelTimer stops
 * the pending dismissal.
 */
public class CountTimerPopupWindow extends PopupWindow {
    /**
     * The main looper, so the dismissal runs on the UI thread whichever thread showed the popup.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int seconds;
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // The popup may already have been dismissed by hand.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public CountTimerPopupWindow(View contentView, int width, int height, boolean focusable, int seconds) {
        super(contentView, width, height, focusable);
        this.seconds = seconds;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Showing it again restarts the countdown instead of adding a second dismissal.
        cancelTimer();
        handler.postDelayed(dismissRunnable, seconds * 1000L);
    }

    public void cancelTimer() {
        handler.removeCallbacks(dismissRunnable);
    }
}
