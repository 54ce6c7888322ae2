/*
 * Shows two member views as picture-in-picture: slot 0 is the full picture and slot 1 the small
 * one on top, with a checkbox that toggles focus mode. initViews binds the checkbox, fetches both
 * member views and styles them. Toggling the checkbox calls onFocusModeChanged, which writes the
 * fragment's conferenceInfoModel focus flag and asks the fragment to refresh its member views.
 * isMemberVisible reads that same flag and hides slot 1 while focus mode is off.
 * onMemberRectChanged places slot 1 inside its parent, and onDestroyView releases the binding made
 * in initViews.
 */
package cn.com.dormetra.conference.layout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.Unbinder;

import cn.com.dormetra.conference.fragment.ConferenceCommonMainFragment;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.VideoTransBaseUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;
import cn.com.dormetra.widget.confMemberView.box.MHMemberView;

import com.telvilix.mhsdk.conf.ConfLayoutControl;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.MHAppSurfaceView;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MxLog;

public class ConferenceMainLayout_2_pip extends ConferenceMainLayout {
    /**
     * Index 0 is the main picture and index 1 the small picture; both are filled in initViews, so
     * every other method assumes initViews has run.
     */
    MHMemberCommonView[] memberViews = new MHMemberCommonView[2];
    @BindView(R.id.btnShowSmallIndicator)
    CheckBox btnShowSmallIndicator;
    /**
     * Set by ButterKnife.bind in initViews and released in onDestroyView; null before initViews.
     */
    Unbinder unbinder;

    /**
     * The fragment is stored straight on the field, and the arguments Bundle stays empty.
     */
    public static ConferenceMainLayout_2_pip newInstance(ConferenceCommonMainFragment fragment, IMHConference conference) {
        Bundle arguments = new Bundle();
        ConferenceMainLayout_2_pip layout_2_pip = new ConferenceMainLayout_2_pip();
        layout_2_pip.mainFragment = fragment;
        layout_2_pip.setArguments(arguments);
        return layout_2_pip;
    }

    @Override
    public int getLayoutId() {
        return com.telvilix.mhapp.R.layout.conf_main_layout_2_pip;
    }

    @Override
    public void initViews(View rootView) {
        // Binding must come first, since btnShowSmallIndicator is read just below.
        unbinder = ButterKnife.bind(this, rootView);
        memberViews[0] = findMemberView(com.telvilix.mhapp.R.id.confMemberView0);
        memberViews[1] = findMemberView(com.telvilix.mhapp.R.id.confMemberView1);
        setupMembers();

        // The checkbox is shown only to the chairman, and only when the main picture is displayed
        // or PiP control is allowed; any missing fragment, model or conference hides it.
        WidgetUtil.setVisibleOrGone(btnShowSmallIndicator,
                (MHAppRuntimeInfo.isMainDisplayed() || MHAppRuntimeInfo.isPipControlAllowed())
                        && mainFragment != null && mainFragment.conferenceModel != null
                        && mainFragment.conferenceModel.getConference() != null
                        && mainFragment.conferenceModel.getConference().imChairman()
        );

        // A missing fragment or model counts as focus mode off. The binding has already attached
        // the listener, so setChecked may fire onCheckChange, but onFocusModeChanged then finds
        // the flag unchanged and returns without a refresh.
        boolean isFocusMode = mainFragment != null && mainFragment.conferenceInfoModel != null && mainFragment.conferenceInfoModel.isFocusMode();
        btnShowSmallIndicator.setChecked(!isFocusMode);
        // The same two positions as in onCheckChange: bias 0.70 while focus mode is on, 0.95 while
        // it is off. setLayoutParams is needed for the changed bias to take effect.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) btnShowSmallIndicator.getLayoutParams();
        if (isFocusMode) {
            params.verticalBias = 0.70f;
            btnShowSmallIndicator.setLayoutParams(params);
        } else {
            params.verticalBias = 0.95f;
            btnShowSmallIndicator.setLayoutParams(params);
        }
    }

    /**
     * Checked means focus mode off. Unchecking calls onFocusModeChanged(true) and moves the button
     * up to bias 0.7.
     */
    @OnCheckedChanged(R.id.btnShowSmallIndicator)
    void onCheckChange(CompoundButton buttonView, boolean isChecked) {
        onFocusModeChanged(!isChecked);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) btnShowSmallIndicator.getLayoutParams();
        if (!isChecked) {
            params.verticalBias = (0.7f);
            btnShowSmallIndicator.setLayoutParams(params);
        } else {
            params.verticalBias = (0.95f);
            btnShowSmallIndicator.setLayoutParams(params);
        }
    }

    /**
     * On non-TV builds, slot 0's decoder view is cast to MHAppSurfaceView and kept out of the
     * media-overlay layer. Slot 0 is made non-focusable, so key navigation skips the main picture.
     * On M4, slot 1 gets the transition rect for PIP_2 index 1, and a null rect leaves it
     * unchanged.
     */
    @RequiresApi
    void setupMembers() {
        if (!MHConstants.isTv()) {
            ((MHAppSurfaceView) memberViews[0].getDecoderView()).setZOrderMediaOverlay(false);
        }
        memberViews[0].setFocusable(false);

        setBorderStyles();
        if (MHAppRuntimeInfo.isM4()) {
            Rect pipRect = VideoTransBaseUtil.getPipRect(IMHConference.LayoutType.PIP_2, 1);
            if (pipRect != null) {
                ((MHMemberView) memberViews[1]).setVideoTransition(pipRect);
            }
        }
    }

    /**
     * Slot 0 only loses focusability and skips the base setup entirely; all other slots get the
     * base setup.
     */
    @Override
    public void setupMemberView(MHMemberCommonView memberView) {
        if (memberView == memberViews[0]) {
            memberView.setFocusable(false);
        } else {
            super.setupMemberView(memberView);
        }
    }

    /**
     * Slot 0 gets zero-sized borders with null colours. Every later slot, which here is only slot
     * 1, gets a white border.
     */
    private void setBorderStyles() {
        memberViews[0].setCoverBorderLineStyle(0, 0, null, null);
        for (int i = 1; i < memberViews.length; i++) {
            memberViews[i].setCoverBorderLineStyle(2, 4, Color.WHITE, Color.WHITE);
        }
    }

    /**
     * Returns the array itself, not a copy.
     */
    @NonNull
    @Override
    public MHMemberCommonView[] getNestedFragmentManager() {
        return memberViews;
    }

    /**
     * Reads mainFragment.conferenceInfoModel without null checks, so both must be set. Slot 0, and
     * slot 1 while focus mode is on, fall through to the base rule.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public boolean isMemberVisible(int indexInLayout) {
        boolean focusMode = mainFragment.conferenceInfoModel.isFocusMode();
        // the small picture is hidden unless focus mode is on
        if (indexInLayout == 1 && !focusMode) {
            return false;
        }
        return super.isMemberVisible(indexInLayout);
    }

    /**
     * Off TV, the main picture gets MEDIUM and the small one LOW. On TV, a guide conference gives
     * HIGH to both. Otherwise the main picture gets HIGH and the small one MEDIUM.
     */
    @Override
    public MHStreamDescription.LevelEnum getStreamLevel(MHMemberCommonView view) {
        if (!MHConstants.isTv()) {
            return view == memberViews[0] ? MHStreamDescription.LevelEnum.MEDIUM : MHStreamDescription.LevelEnum.LOW;
        }
        if (getCurrentConference2() != null && getCurrentConference2().isGuide()) {
            return MHStreamDescription.LevelEnum.HIGH;
        }
        return view == memberViews[0] ? MHStreamDescription.LevelEnum.HIGH : MHStreamDescription.LevelEnum.MEDIUM;
    }

    @Override
    public void onMemberRectChanged(@NonNull ConfLayoutControl.MemberViewLayoutRect rect) {
        // The transition rect is refreshed here as well, so slot 1 follows each rect change.
        if (MHAppRuntimeInfo.isM4()) {
            Rect pipRect = VideoTransBaseUtil.getPipRect(IMHConference.LayoutType.PIP_2, 1);
            if (pipRect != null) {
                ((MHMemberView) memberViews[1]).setVideoTransition(pipRect);
            }
        }
        View parent = (View) memberViews[1].getParent();
        // A parent that has not been laid out yet reports 0. In that case the full display rect is
        // used, e.g. a 1920×1080 display gives width 1920 and height 1080.
        int width = parent.getWidth(), height = parent.getHeight();
        if (width == 0 || height == 0) {
            Rect displayRect = MHAppRuntimeInfo.getDisplayRect();
            width = displayRect.width();
            height = displayRect.height();
        }
        memberViews[1].layoutMember(rect, width, height);
    }

    /**
     * mainDisplayed is the requested focus-mode value.
     */
    @Override
    public void onFocusModeChanged(boolean mainDisplayed) {
        MxLog.debug(new Object[]{mainDisplayed});
        // A chairman with the main picture displayed cannot change focus mode while the checkbox
        // exists but is not visible.
        if (getCurrentConference2() != null && getCurrentConference2().imChairman() && MHAppRuntimeInfo.isMainDisplayed() && btnShowSmallIndicator != null && btnShowSmallIndicator.getVisibility() != View.VISIBLE) {
            return;
        }
        // Nothing happens if the value is unchanged, which avoids needless refreshes. Otherwise
        // the flag is stored before the refresh, so isMemberVisible sees the new value during it.
        if (mainDisplayed == mainFragment.conferenceInfoModel.isFocusMode()) {
            return;
        }
        mainFragment.conferenceInfoModel.setFocusMode(mainDisplayed);
        mainFragment.refreshMemberViews();
    }

    /**
     * Nothing to load; all setup happens in initViews.
     */
    @Override
    public void initData(Activity activity, View rootView) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding's unbind throws if it is called a second time.
        unbinder.unbind();
    }
}
