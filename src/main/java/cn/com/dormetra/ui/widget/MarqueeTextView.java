package cn.com.dormetra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line lesson name that scrolls (marquee) while its cell is selected and ends in "..."
 * otherwise: the lesson screen switches it with setSelected and setEllipsize.
 */
public class MarqueeTextView extends TextView {

    /**
     * A plain TextView: the marquee runs only while the view is selected, so the screen's
     * setSelected drives it.
     */
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
