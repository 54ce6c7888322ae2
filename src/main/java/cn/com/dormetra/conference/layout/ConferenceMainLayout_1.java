/*
 * A one-member main layout that inflates conf_main_layout_1 with a single member view, an
 * indicator image and a NinePanelLayout of controls. initViews finds these through the rootView
 * field, and applyLayout then sets device-specific decoder and indicator options. The base class's
 * control hooks are forwarded to the nine-panel layout. The stream level depends only on whether
 * the device is a TV.
 */
package cn.com.dormetra.conference.layout;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import cn.com.dormetra.conference.fragment.ConferenceCommonMainFragment;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;
import cn.com.dormetra.widget.layout.NinePanelLayout;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.MHAppSurfaceView;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.config.MHConstants;

public class ConferenceMainLayout_1 extends ConferenceMainLayout {
    MHMemberCommonView[] memberViews = new MHMemberCommonView[1];
    NinePanelLayout ninePanelLayout;
    ImageView indicatorView;

    public static ConferenceMainLayout_1 newInstance(ConferenceCommonMainFragment mainFragment, IMHConference iMHConference) {
        ConferenceMainLayout_1 fragment = new ConferenceMainLayout_1();
        // This is assigned before the fragment attaches, so the base onAttach can notify it. The
        // conference argument is not kept.
        fragment.mainFragment = mainFragment;
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.conf_main_layout_1;
    }

    @Override
    public void initViews(View view) {
        // Reads the rootView field rather than the view argument; createView sets that field
        // before it calls this.
        indicatorView = (ImageView) rootView.findViewById(R.id.ivShowSmallIndicator);
        memberViews[0] = findMemberView(R.id.confMemberView0);
        ninePanelLayout = (NinePanelLayout) rootView.findViewById(R.id.nine_panel_layout_view);
        applyLayout();
    }

    @Override
    public void initData(Activity context, View rootView) {

    }

    void applyLayout() {
        // Off TV, the decoder view is cast to MHAppSurfaceView and setZOrderMediaOverlay(false) is
        // called on it.
        if(!MHConstants.isTv()) {
            ((MHAppSurfaceView) memberViews[0].getDecoderView()).setZOrderMediaOverlay(false);
        }
        memberViews[0].setFocusable(true);
        memberViews[0].setCoverBorderLineStyle(0, 0, null, null);
        if(MHConstants.isApp()) {
            indicatorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    @NonNull
    public MHMemberCommonView[] getNestedFragmentManager() {
        return memberViews;
    }

    @Override
    public void setControlsVisible(boolean visible) {
        // The null checks let these calls come before initViews. In that case they do nothing, and
        // hasVisibleControls reports false.
        if (ninePanelLayout != null) {
            ninePanelLayout.setPanelVisible(visible);
        }
    }

    @Override
    public boolean hasVisibleControls() {
        return ninePanelLayout != null && ninePanelLayout.isPanelVisible();
    }

    @Override
    public void setButtonsClickable(boolean clickable) {
        if (ninePanelLayout != null) {
            ninePanelLayout.setButtonClickable(clickable);
        }
    }

    @Override
    public MHStreamDescription.LevelEnum getStreamLevel(MHMemberCommonView memberView) {
        if (!MHConstants.isTv()) {
            return MHStreamDescription.LevelEnum.MEDIUM;
        }
        return MHStreamDescription.LevelEnum.HIGH;
    }
}
