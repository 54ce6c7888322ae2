/*
 * Turns the full-screen member tile into an enlarged variant. In place of the parent's listener
 * setup, it zeroes the border padding and runs postRefresh. That method shows the bottom info bar,
 * drops the apply-floor indicator, rebinds the video-state and chairman labels to their
 * full-screen views, and hides the full-screen overlay layout. Subclasses override postRefresh to
 * change that final look.
 */
package cn.com.dormetra.widget.confMemberView.box;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telvilix.mhapp.R;

public class MHMemberEnlargeView extends MHMemberFullScreenView {
    public MHMemberEnlargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initListeners() {
        //避免出现缝隙
        coverBorderWidth = 0;
        topContainer.setPadding(coverBorderWidth, coverBorderWidth, coverBorderWidth, coverBorderWidth);

        postRefresh();
    }

    protected void postRefresh() {

        if (bottomInfoContainer != null) {
            bottomInfoContainer.setVisibility(VISIBLE);
        }


        if (applyFloorIndicator != null) {
            applyFloorIndicator.setVisibility(GONE);
            applyFloorIndicator = null;
        }

        // Each previously bound label is hidden before its field is reassigned, so the old view
        // does not stay on screen once nothing refers to it.
        if (videoStateView != null) {
            videoStateView.setVisibility(GONE);
        }
        videoStateView = (TextView) findViewById(R.id.tvVideoState_fullscreen);

        if (chairmanView != null) {
            chairmanView.setVisibility(GONE);
        }
        chairmanView = (TextView) findViewById(R.id.tvChairmanTopRight);

        videoOffIndicator.setImageResource(R.drawable.mx_icon_conf_member_video_off_indicator_full);
        fullScreenLayout.setVisibility(GONE);
    }
}
