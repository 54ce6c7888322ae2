package cn.com.dormetra.widget.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

/**
 * A keypad laid over one member's picture: nine cells numbered 1 to 9 like a phone's keys. A single
 * tap and a double tap on the picture are posted on the event bus with the tapped cell's number,
 * and the screens send the matching key to the member's box. The numbered panel can be shown or
 * hidden; taps are reported either way while the buttons are clickable.
 */
public class NinePanelLayout extends FrameLayout {

    /** Single tap on the picture; position is the tapped cell, 1 to 9. */
    public static class MessageEventTile1SingleTaped {
        public final int position;

        public MessageEventTile1SingleTaped(int position) {
            this.position = position;
        }
    }

    /** Double tap on the picture; position is the tapped cell, 1 to 9. */
    public static class MessageEventTile1DoubleTaped {
        public final int position;

        public MessageEventTile1DoubleTaped(int position) {
            this.position = position;
        }
    }

    /**
     * 3 × 3 cells. cellAt and the numbering depend on these.
     */
    private static final int ROWS = 3;
    private static final int COLUMNS = 3;

    private final LinearLayout panel;
    private boolean buttonClickable = true;
    private final GestureDetector gestureDetector;

    public NinePanelLayout(Context context) {
        this(context, null);
    }

    public NinePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        for (int row = 0; row < ROWS; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int column = 0; column < COLUMNS; column++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setTextColor(Color.WHITE);
                // Numbered row by row: row 1, column 2 (counting from 0) is 1 × 3 + 2 + 1 = 6.
                cell.setText(String.valueOf(row * COLUMNS + column + 1));
                rowLayout.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
            panel.addView(rowLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        // The numbers start hidden. Taps are still reported while they are hidden.
        panel.setVisibility(GONE);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claims the down, or the detector never sees the rest of the gesture and no tap
                // is reported.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap waits out the double-tap time, so a double tap posts only
                // the double-tap event.
                EventBus.getDefault().post(new MessageEventTile1SingleTaped(cellAt(e.getX(), e.getY())));
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                EventBus.getDefault().post(new MessageEventTile1DoubleTaped(cellAt(e.getX(), e.getY())));
                return true;
            }
        });
    }

    /**
     * The cell under a point of this view, numbered 1 to 9 row by row.
     */
    int cellAt(float x, float y) {
        // At least 1, so there is no division by zero before layout.
        int width = Math.max(getWidth(), 1);
        int height = Math.max(getHeight(), 1);
        // Clamped so a touch on the far edge (x equal to the width) or outside still lands in 1 to
        // 9. With width 300 and height 300, x = 250 gives column 2 and y = 50 gives row 0, so cell
        // 3.
        int column = Math.min(COLUMNS - 1, Math.max(0, (int) (x * COLUMNS / width)));
        int row = Math.min(ROWS - 1, Math.max(0, (int) (y * ROWS / height)));
        return row * COLUMNS + column + 1;
    }

    public void setPanelVisible(boolean visible) {
        panel.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isPanelVisible() {
        return panel.getVisibility() == VISIBLE;
    }

    public void setButtonClickable(boolean clickable) {
        this.buttonClickable = clickable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not handled, so the touch goes on to the parent and no tap is posted.
        if (!buttonClickable) {
            return false;
        }
        return gestureDetector.onTouchEvent(event);
    }
}
