package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvilix.mhsdk.util.LocationUtil;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Shows the district the device is located in (the justice flavor's area picker); tapping it hands
 * the district on to the listener. The shown district follows the latest fix until release.
 */
public class LocationView extends LinearLayout {

    public interface OnClickLocateLayoutListener {
        void onClickLocateLayout(String curLocate);
    }

    /** One location request, stopped by LocationUtil after this long. */
    private static final long LOCATE_RELEASE_DELAY = 60 * 1000L;
    private static final int LOCATE_INTERVAL = 2000;
    /**
     * The shown district is polled once a second from LocationUtil's latest result.
     */
    private static final long REFRESH_INTERVAL = 1000L;

    private final TextView locateText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnClickLocateLayoutListener listener;
    private boolean locating = false;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // An empty district keeps the text shown so far (the placeholder at first) rather than
            // blanking it.
            String district = LocationUtil.getDetailLocation().district;
            if (!StringUtil.isEmpty(district)) {
                locateText.setText(district);
            }
            // The task reposts itself until release removes it. It keeps polling after
            // LocationUtil stops, so the last district stays shown.
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    public LocationView(Context context) {
        this(context, null);
    }

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        locateText = new TextView(context);
        locateText.setText("定位中");
        addView(locateText);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Hands on whatever is shown, which is the placeholder until a district
                    // arrives.
                    listener.onClickLocateLayout(locateText.getText().toString());
                }
            }
        });
    }

    /**
     * Locating starts when the view is first shown (the flavors that use it make it visible).
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The locating flag lets only the first VISIBLE start a request; after release, showing
        // the view again starts a new one. isInEditMode keeps the layout preview from locating.
        if (visibility == VISIBLE && !locating && !isInEditMode()) {
            locating = true;
            LocationUtil.startLocation(LOCATE_INTERVAL, LOCATE_RELEASE_DELAY);
            handler.post(refreshTask);
        }
    }

    public void setOnClickLocateLayoutListener(OnClickLocateLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Stops locating and the district refresh.
     */
    public void release() {
        // The refresh is removed on every call, but stopLocation runs only once per start.
        handler.removeCallbacks(refreshTask);
        if (locating) {
            locating = false;
            LocationUtil.stopLocation();
        }
    }
}
