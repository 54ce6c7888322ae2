package cn.com.dormetra.ui.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.dormetra.ui.activity.RemoteControlActivity;

/**
 * The save-position panel of the remote PTZ screen, shown at the right edge as soon as it is
 * made: the camera's current position is saved under one of the numbered presets (the number is
 * the key that recalls it), or all saved presets are reset. Picking an entry closes the panel.
 */
public class RightPopupView {
    /** Presets 1 to 9, recalled by the keys 1 to 9. */
    private static final int PRESET_COUNT = 9;

    private final PopupWindow popupWindow;

    public RightPopupView(final RemoteControlActivity activity) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xCC333333);
        // With true the popup is focusable, so it takes key and back presses while it is shown.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Entries 1 to 9 come first and the reset entry last. Each click handler keeps its own
        // preset number.
        for (int i = 1; i <= PRESET_COUNT; i++) {
            final int preset = i;
            addEntry(activity, content, "保存到位置" + preset, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel is dismissed before the activity is called, so it is gone whatever
                    // the activity does next.
                    popupWindow.dismiss();
                    activity.setSavePosition(preset);
                }
            });
        }
        addEntry(activity, content, "重置位置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                activity.reSetSavePosition();
            }
        });
        // A non-null background is what lets an outside touch dismiss the popup on older platform
        // releases. Transparent leaves the content's own colour showing.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // The decor view only lends its window, so the activity must already be showing. Zero
        // offsets keep the panel flush with the right edge, centred vertically.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
    }

    private static void addEntry(RemoteControlActivity activity, LinearLayout content, String title, View.OnClickListener listener) {
        TextView entry = new TextView(activity);
        entry.setText(title);
        entry.setTextColor(Color.WHITE);
        entry.setPadding(32, 20, 32, 20);
        entry.setOnClickListener(listener);
        content.addView(entry);
    }
}
