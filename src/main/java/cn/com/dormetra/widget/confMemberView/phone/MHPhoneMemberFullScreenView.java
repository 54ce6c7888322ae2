/*
 * Shows a conference member in a full-screen window by reusing all of MHPhoneMemberView and
 * swapping only the layout. The overridden initViewLayout inflates the full-view layout resource.
 */
package cn.com.dormetra.widget.confMemberView.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.telvilix.mhapp.R;

/**
 * 会议成员全屏窗口
 */
public class MHPhoneMemberFullScreenView extends MHPhoneMemberView {

    public MHPhoneMemberFullScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViewLayout(Context context) {
        // Passing this as the root attaches the inflated views directly to this view.
        LayoutInflater.from(context).inflate(R.layout.mx_conf_member_phone_layout_full_view, this);
    }
}
