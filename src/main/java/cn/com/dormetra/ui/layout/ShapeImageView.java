package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A contact photo drawn inside a circle. It is a RoundImageView too: item_contact's photo is read
 * as one by RemoteAdapter (badge) and as this by the contact adapters.
 */
public class ShapeImageView extends RoundImageView {

    /**
     * This path is separate from the parent's private clip path, which RoundImageView.onDraw still
     * uses.
     */
    private final Path clipPath = new Path();

    public ShapeImageView(Context context) {
        super(context);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // A circle on the shorter side, centred: a 100x80 view gives radius 40 at (50, 40).
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        // super runs RoundImageView's drawing, its corner clip and badge included, inside this
        // circle clip.
        super.onDraw(canvas);
        canvas.restore();
    }
}
