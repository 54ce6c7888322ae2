/*
 * PTZ variant of the enlarged tile. It runs the parent's postRefresh, then hides the top-right
 * background, the top-left block and the member-state strip. It also makes the bottom info
 * container and the name label non-focusable, and sets the name to a fixed text built from a
 * string resource. Each optional view is looked up by id and skipped when absent.
 */
package cn.com.dormetra.widget.confMemberView.box;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvilix.mhapp.R;

public class MHMemberPtzView extends MHMemberEnlargeView {
    public MHMemberPtzView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void postRefresh() {
        super.postRefresh();

        topRightBg.setVisibility(GONE);
        leftTopLayout.setVisibility(GONE);
        // Clearing focusability keeps these views from taking focus.
        LinearLayout layoutBottomInfoContainer = (LinearLayout) findViewById(R.id.layoutBottomInfoContainer);
        if (layoutBottomInfoContainer != null) {
            layoutBottomInfoContainer.setFocusable(false);
        }
        TextView name = (TextView) findViewById(R.id.tvName);
        if (name != null) {
            name.setFocusable(false);
            // The label gets a string resource followed by a fixed suffix, not the member's name.
            name.setText(getResources().getString(R.string.co_name_chinese)+"科技");
        }
        LinearLayout stateTipLayout = (LinearLayout) findViewById(R.id.linearlayout_member_state);
        if (stateTipLayout != null) {
            stateTipLayout.setVisibility(GONE);
        }

    }

}
