package cn.com.dormetra.util;

import android.view.View;

/**
 * Turns an action view on or off; an off view is dimmed so the user sees it cannot be used.
 */
public class ViewUtil {

    public static void enable(View view) {
        setEnabled(view, true);
    }

    public static void disable(View view) {
        setEnabled(view, false);
    }

    private static void setEnabled(View view, boolean enabled) {
        // A null view is ignored.
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        // Clickable is switched as well. An off view is drawn at 40% opacity.
        view.setClickable(enabled);
        view.setAlpha(enabled ? 1.0f : 0.4f);
    }
}
