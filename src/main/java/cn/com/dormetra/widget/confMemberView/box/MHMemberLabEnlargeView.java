/*
 * Lab variant of the enlarged tile. Like its parent, it zeroes the padding and runs postRefresh,
 * but its postRefresh replaces the parent's entirely. It hides the bottom info bar, the chairman
 * label, the video-off icon and the full-screen layout, and shows the member name from
 * memberViewModel when both the name view and the model exist.
 */
package cn.com.dormetra.widget.confMemberView.box;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telvilix.mhapp.R;

public class MHMemberLabEnlargeView extends MHMemberEnlargeView{
    public MHMemberLabEnlargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initListeners() {
        //避免出现缝隙
        coverBorderWidth = 0;
        topContainer.setPadding(coverBorderWidth, coverBorderWidth, coverBorderWidth, coverBorderWidth);
        postRefresh();
    }


    /**
     * The parent's postRefresh is not called, so none of its visibility choices, such as showing
     * the bottom info bar, apply here.
     */
    @Override
    protected void postRefresh() {


        if (bottomInfoContainer != null) {
            bottomInfoContainer.setVisibility(GONE);
        }

        if (applyFloorIndicator != null) {
            applyFloorIndicator.setVisibility(GONE);
            applyFloorIndicator = null;
        }

        if (videoStateView != null) {
            videoStateView.setVisibility(GONE);
        }
        videoStateView = (TextView) findViewById(R.id.tvVideoState_fullscreen);

        if (chairmanView != null) {
            chairmanView.setVisibility(GONE);
        }
        chairmanView = (TextView) findViewById(R.id.tvChairmanTopRight);
        chairmanView.setVisibility(GONE);

        videoOffIndicator.setImageResource(R.drawable.mx_icon_conf_member_video_off_indicator_full);
        videoOffIndicator.setVisibility(GONE);

        fullScreenLayout.setVisibility(GONE);

        // If either is null, the name view keeps its previous text and visibility.
        if (memberNameText != null && memberViewModel != null ) {
            //显示成员名称
            memberNameText.setText(memberViewModel.getName());
            memberNameText.setVisibility(VISIBLE);
        }
    }
}
