package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with rounded corners (setRectRadius) and an optional red badge dot at its top right
 * corner (setBadgeRadius; 0 hides it). Both radii are in dp.
 */
public class RoundImageView extends ImageView {

    private float rectRadius;
    private float badgeRadius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRectRadius(float radiusDp) {
        rectRadius = radiusDp;
        invalidate();
    }

    public void setBadgeRadius(float radiusDp) {
        badgeRadius = radiusDp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radii are kept in dp and turned into pixels at draw time: 4 dp at density 2.0 gives
        // 8 px.
        float density = getResources().getDisplayMetrics().density;
        // A zero or negative radius draws the plain image with no clip.
        if (rectRadius > 0) {
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(bounds, rectRadius * density, rectRadius * density, Path.Direction.CW);
            // save and restore limit the corner clip to the image, so the badge drawn after
            // restore is not cut by it.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
        if (badgeRadius > 0) {
            float r = badgeRadius * density;
            badgePaint.setColor(Color.RED);
            // The centre sits r in from the top and right edges, so the dot touches both. With r 6
            // px on a 100 px wide view, the centre is at (94, 6).
            canvas.drawCircle(getWidth() - r, r, r, badgePaint);
        }
    }
}
