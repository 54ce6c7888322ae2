package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The letters bar beside a sorted list: it draws letters top to bottom, and a touch or a drag over
 * it reports the letter under the finger and shows it large in the hint TextView until the finger
 * leaves. Lists replace the letters with the ones they hold.
 */
public class QuickAlphabeticBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * The letters shown, top to bottom; "↑" jumps to the top and "☆" to the first row.
     */
    public List<String> letters = new ArrayList<>(Arrays.asList("↑", "☆",
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"));

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * The index into letters of the touched letter, or -1 for none.
     */
    private int choose = -1;
    private final Paint paint = new Paint();

    public QuickAlphabeticBar(Context context) {
        super(context);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The view that shows the touched letter large; it is hidden until a letter is touched.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * Clears the touched letter, so no letter is drawn as chosen.
     */
    public void setDefaultChoose() {
        choose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = letters.size();
        // With no letters nothing is drawn, which also keeps the division below from dividing by
        // zero.
        if (count == 0) return;
        int width = getWidth();
        // Each letter gets an equal slice of the height: 29 letters in 580 px gives 20 px each.
        float itemHeight = (float) getHeight() / count;
        paint.setAntiAlias(true);
        // The text is 80% of the slice height or of the width, whichever is smaller, so it fits
        // both. A 20 px slice and a 40 px width give 16 px.
        paint.setTextSize(Math.min(itemHeight * 0.8f, width * 0.8f));
        for (int i = 0; i < count; i++) {
            paint.setColor(i == choose ? Color.parseColor("#F18844") : Color.parseColor("#666666"));
            paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            String letter = letters.get(i);
            float x = width / 2f - paint.measureText(letter) / 2f;
            // The baseline is the slice centre plus a third of the text size, which roughly
            // centres the glyph in its slice.
            float y = itemHeight * i + itemHeight / 2f + paint.getTextSize() / 3f;
            canvas.drawText(letter, x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int count = letters.size();
        // The index is the finger's share of the height: y 250 in a 580 px view with 29 letters
        // gives 12, which is "K". A finger below the view gives count or more and is ignored
        // below.
        int index = getHeight() <= 0 || count == 0 ? -1 : (int) (event.getY() / getHeight() * count);
        switch (event.getAction()) {
            // Lifting or cancelling clears the choice and hides the hint, so neither is left on
            // screen.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
                invalidate();
                break;
            default:
                // Reports only when the letter changes, so dragging within one slice does not
                // repeat the callback.
                if (index != choose && index >= 0 && index < count) {
                    choose = index;
                    String letter = letters.get(index);
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letter);
                    }
                    if (textView != null) {
                        textView.setText(letter);
                        textView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Every event is consumed, the down included, so the moves and the up keep coming here.
        return true;
    }
}
