/*
 * Small member tile. It picks a layout by platform and, on TV, by the runtime display state, then
 * inflates the small view stub. Inherited indicator fields are rebound to small-window views and
 * hidden. showAreaView supplies the border rectangle, and on TV the video transition resizes
 * showAreaView to the surface's preferred window plus the base box bounds.
 */
package cn.com.dormetra.widget.confMemberView.box;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.MHTVSurfaceView;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;

public class MHMemberSmallScreenView extends MHMemberView {
    View showAreaView;
    LinearLayout bottomBg;

    public MHMemberSmallScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();

        showAreaView = findViewById(R.id.theShowArea);
        bottomBg = (LinearLayout) findViewById(R.id.member_small_bottom_bg);

    }

    @Override
    protected void initViewLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Phones get the phone layout. TV uses the director touchscreen layout only when
        // isMainDisplayed and isInactive are both true, and otherwise the regular small-window
        // layout.
        if(!MHConstants.isTv()){
            inflater.inflate(R.layout.mx_conf_member_smallwindow_phone_layout_new, this);
        } else {
            if (MHAppRuntimeInfo.isMainDisplayed() && MHAppRuntimeInfo.isInactive()) {
                inflater.inflate(R.layout.mx_conf_member_smallwindow_touchscreen_for_director_layout_new, this);
            } else {
                inflater.inflate(R.layout.mx_conf_member_smallwindow_layout_new, this);
            }
        }


        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubSmall);
        viewStub.inflate();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        if(confMuteIcon != null) confMuteIcon.setVisibility(GONE);
        confMuteIcon = (ImageView) findViewById(R.id.member_muted_by_chairman);
        confMuteIcon.setVisibility(GONE);

        if(muteMicIcon != null) muteMicIcon.setVisibility(GONE);
        muteMicIcon = (ImageView) findViewById(R.id.member_mute_local);
        muteMicIcon.setVisibility(GONE);

        // Only phones rebind the video-state label to tvVideoState_small; on TV the field keeps
        // the view it held before.
        if(!MHConstants.isTv()) {
            if (videoStateView != null) videoStateView.setVisibility(GONE);
            videoStateView = (TextView) findViewById(R.id.tvVideoState_small);
            videoStateView.setVisibility(GONE);
        }

        if (lockIndicator != null) lockIndicator.setVisibility(GONE);
        lockIndicator = (ImageView) findViewById(R.id.member_locked);
        lockIndicator.setVisibility(GONE);

        // The old priority view is hidden on every device, but the field is rebound only on TV. On
        // phones it keeps pointing at that hidden view.
        if (priorityIndicator != null) priorityIndicator.setVisibility(GONE);
        if (MHConstants.isTv()) {
            priorityIndicator = (ImageView) findViewById(R.id.member_priority);
            priorityIndicator.setVisibility(GONE);
        }

        showAreaView = findViewById(R.id.theShowArea);

        // Only the icon changes; the apply-floor indicator is not rebound.
        if (applyFloorIndicator != null) applyFloorIndicator.setImageResource(R.drawable.mx_icon_small_apply_floor);
    }

    @Override
    protected Rect getBorderRect() {
        // The border follows showAreaView, not the whole tile.
        return WidgetUtil.getRectInParent(this, showAreaView, false);
    }



    /**
     * 应用视频转换
     */
    @Override
    void applyVideoTransition(int oldW, int oldH, int w, int h,Rect baseBoxBounds) {
        super.applyVideoTransition(oldW, oldH, w, h,baseBoxBounds);

        if (MHConstants.isTv()){
            // Same TV sizing as the middle tile: a 640x360 preferred window with 2x2 box bounds
            // makes showAreaView 642x362. A null preferred rect leaves it unchanged.
            MHTVSurfaceView mhtvSurfaceView = (MHTVSurfaceView) decoderView;
            Rect previewWindowRect = mhtvSurfaceView.getPreferWindowRect();
            if (previewWindowRect != null) {
                WidgetUtil.setSize(showAreaView, previewWindowRect.width() + baseBoxBounds.width(), previewWindowRect.height() + baseBoxBounds.height());
            }
        }

    }


}
