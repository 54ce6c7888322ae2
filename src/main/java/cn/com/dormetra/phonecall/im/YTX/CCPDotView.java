package cn.com.dormetra.phonecall.im.YTX;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots under the emoticon pages, the selected page's dot filled in.
 */
public class CCPDotView extends View {

    private static final int DOT_COLOR = 0xFFBDBDBD;
    private static final int SELECTED_DOT_COLOR = 0xFF1E88E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotCount;
    private int selectedDot;

    public CCPDotView(Context context) {
        super(context);
    }

    public CCPDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCPDotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDotCount(int count) {
        dotCount = Math.max(0, count);
        // When the selected dot no longer exists, the selection falls back to the first dot.
        if (selectedDot >= dotCount) {
            selectedDot = 0;
        }
        invalidate();
    }

    public void setSelectedDot(int index) {
        // An index out of range is ignored, and the old selection stays.
        if (index >= 0 && index < dotCount) {
            selectedDot = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotCount <= 0) {
            return;
        }
        // Height 40 gives a radius of 10 and a gap of 30. With 3 dots the row is 3*20 + 2*30 = 120
        // wide, and in a 200 wide view the centers are at 50, 100 and 150. A row wider than the
        // view is cut off on both sides.
        float radius = getHeight() / 4f;
        float gap = radius * 3;
        float rowWidth = dotCount * radius * 2 + (dotCount - 1) * gap;
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < dotCount; i++) {
            paint.setColor(i == selectedDot ? SELECTED_DOT_COLOR : DOT_COLOR);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
