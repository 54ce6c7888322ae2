/*
 * Draws a member as a middle-size tile on TV or a small tile on phones. It inflates one of two
 * layouts plus the small view stub, then rebinds the inherited mute, lock and priority indicators
 * to the small-window views and hides them. showAreaView supplies the border rectangle. On TV,
 * after the base video transition, showAreaView is sized to the surface's preferred window plus
 * the base box bounds.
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

import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.MHTVSurfaceView;
import com.telvilix.mhsdk.config.MHConstants;

public class MHMemberMiddleScreenView extends MHMemberView{
    View showAreaView;
    LinearLayout bottomBg;

    public MHMemberMiddleScreenView(Context context, AttributeSet attrs) {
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
        // TV uses the middle-window layout and phones the small-window one. Every id looked up
        // later is read from whichever layout was inflated here.
        if(MHConstants.isTv()) {
            inflater.inflate(R.layout.mx_conf_member_middlewindow_layout_new, this);
        } else {
            inflater.inflate(R.layout.mx_conf_member_smallwindow_layout_new, this);
        }


        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubSmall);
        viewStub.inflate();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // Each inherited indicator is hidden, rebound to its small-window view, and that new view
        // is hidden as well.
        if(confMuteIcon != null) confMuteIcon.setVisibility(GONE);
        confMuteIcon = (ImageView) findViewById(R.id.member_muted_by_chairman);
        confMuteIcon.setVisibility(GONE);

        if(muteMicIcon != null) muteMicIcon.setVisibility(GONE);
        muteMicIcon = (ImageView) findViewById(R.id.member_mute_local);
        muteMicIcon.setVisibility(GONE);

        if (lockIndicator != null) lockIndicator.setVisibility(GONE);
        lockIndicator = (ImageView) findViewById(R.id.member_locked);
        lockIndicator.setVisibility(GONE);

        if (priorityIndicator != null) priorityIndicator.setVisibility(GONE);
        priorityIndicator = (ImageView) findViewById(R.id.member_priority);
        priorityIndicator.setVisibility(GONE);

        // Looked up again after the listener setup so the field refers to the show area in the
        // inflated layout.
        showAreaView = findViewById(R.id.theShowArea);

        // Only the icon changes; the apply-floor indicator stays bound to the view it already
        // held.
        if (applyFloorIndicator != null) applyFloorIndicator.setImageResource(R.drawable.mx_icon_small_apply_floor);
    }

    @Override
    protected Rect getBorderRect() {
        // The border comes from showAreaView through WidgetUtil.getRectInParent rather than from
        // the whole tile.
        return WidgetUtil.getRectInParent(this, showAreaView, false);
    }



    /**
     * 应用视频转换
     */
    @Override
    void applyVideoTransition(int oldW, int oldH, int w, int h,Rect baseBoxBounds) {
        super.applyVideoTransition(oldW, oldH, w, h,baseBoxBounds);

        if (MHConstants.isTv()){
            // On TV the decoder view is cast to MHTVSurfaceView. Its preferred window size plus
            // the base box bounds size becomes showAreaView's size: for example, 320x180 with 4x4
            // bounds gives 324x184. A null preferred rect leaves the size unchanged.
            MHTVSurfaceView mhtvSurfaceView = (MHTVSurfaceView) decoderView;
            Rect previewWindowRect = mhtvSurfaceView.getPreferWindowRect();
            if (previewWindowRect != null) {
                WidgetUtil.setSize(showAreaView, previewWindowRect.width() + baseBoxBounds.width(), previewWindowRect.height() + baseBoxBounds.height());
            }
        }

    }


}
