/*
 * Shows a picture-in-picture layout: memberViews[0] is the main view and slots 1 to 4 are small
 * windows inside layoutSmallConfMemberContainer. Whether the small windows are shown is kept in
 * mainFragment.conferenceInfoModel. initViews binds the views and then calls refreshLayout. All
 * later show and hide requests go through onFocusModeChanged, whether they come from
 * toggleSmallWindow, the indicator click or a MessageEventShowedPIPSmallWindow event. That method
 * refreshes the member views and posts MessageEventShowPipSmalls. The main view is given a higher
 * stream level than the small windows.
 */
package cn.com.dormetra.conference.layout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.conference.fragment.ConferenceCommonMainFragment;
import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.msg.MessageEventShowedPIPSmallWindow;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.VideoTransBaseUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;
import cn.com.dormetra.widget.confMemberView.box.MHMemberView;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.MHAppSurfaceView;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MxLog;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;

public class ConferenceMainLayout_pip extends ConferenceMainLayout {

    /**
     * Fixed five slots, filled by initViews from confMemberView0 to confMemberView4: slot 0 is the
     * main view and slots 1 to 4 are the small windows.
     */
    MHMemberCommonView[] memberViews = new MHMemberCommonView[5];

    @BindView(R.id.layoutSmallConfMemberContainer)
    ViewGroup layoutSmallConfMemberContainer;

    @BindView(R.id.ivShowSmallIndicator)
    ImageView ivShowSmallIndicator;

    public static ConferenceMainLayout_pip newInstance(ConferenceCommonMainFragment mainFragment,
                                                          IMHConference conference) {
        ConferenceMainLayout_pip fragment = new ConferenceMainLayout_pip();
        fragment.mainFragment = mainFragment;
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return com.telvilix.mhapp.R.layout.conf_main_layout_pip;
    }

    @Override
    public void initData(Activity activity, View contentView) {

    }

    @Override
    public void initViews(View parentView) {
        // Binding must come before refreshLayout, which reads ivShowSmallIndicator.
        ButterKnife.bind(this, rootView);
        memberViews[0] = findMemberView(com.telvilix.mhapp.R.id.confMemberView0);
        memberViews[1] = findMemberView(com.telvilix.mhapp.R.id.confMemberView1);
        memberViews[2] = findMemberView(com.telvilix.mhapp.R.id.confMemberView2);
        memberViews[3] = findMemberView(com.telvilix.mhapp.R.id.confMemberView3);
        memberViews[4] = findMemberView(com.telvilix.mhapp.R.id.confMemberView4);
        refreshLayout();
    }

    void refreshLayout() {
        if (MHConstants.isApp()) {
            MHMemberCommonView firstMemberView = memberViews[0];
            // This cast requires app builds to use MHAppSurfaceView decoders.
            MHAppSurfaceView decoderView = ((MHAppSurfaceView) firstMemberView.getDecoderView());
            decoderView.setZOrderMediaOverlay(false);
            // App builds always start with the small windows marked as shown.
            mainFragment.conferenceInfoModel.setPipSmallsShown(true);
        } else {
            memberViews[0].setFocusable(false);
            setBorderStyles();
        }
        boolean isChairControl = mainFragment.conferenceInfoModel.isPipSmallsShown();
        // The indicator is hidden while the small windows are shown and visible while they are
        // hidden.
        ivShowSmallIndicator.setVisibility(isChairControl ? View.INVISIBLE : View.VISIBLE);
        if (MHAppRuntimeInfo.isM4()) {
            // 为各小窗口设置视频过渡区域
            for (int i = 1; i < memberViews.length; i++) {
                // Slots 1 to 4 get a transition rectangle; a null rectangle is skipped, and each
                // slot must be an MHMemberView for the cast.
                Rect rect = VideoTransBaseUtil.getPipRect(IMHConference.LayoutType.PIP, i);
                if (rect != null) {
                    ((MHMemberView) memberViews[i]).setVideoTransition(rect);
                }
            }
        }
    }


    @Override
    public void setupMemberView(MHMemberCommonView memberView) {

        // The main view stays unfocusable and skips the base setup; every other view goes through
        // the base.
        if (memberView == this.memberViews[0]) {
            memberView.setFocusable(false);
        } else {
            super.setupMemberView(memberView);
        }
    }

    private void setBorderStyles() {
        if (MHConstants.isTv()) {
            // TV only: the main view gets the 0,0 style, and the small windows get 2,4 with white
            // colours.
            memberViews[0].setCoverBorderLineStyle(0, 0, null, null);
            for (int i = 1; i < memberViews.length; i++) {
                memberViews[i].setCoverBorderLineStyle(2, 4, Color.WHITE, Color.WHITE);
            }
        }
    }

    @NonNull
    @Override
    public MHMemberCommonView[] getNestedFragmentManager() {
        // On non-TV DSJ devices only the main view and the first small window are returned, in a
        // 2-element array. Slots 2 to 4 become INVISIBLE, which keeps their space in the layout.
        if (!MHConstants.isTv() && MHAppRuntimeInfo.isDsjDevice()) {
            MHMemberCommonView[] dsjMembers = new MHMemberCommonView[2];
            for (int i = 0; i < memberViews.length; i++) {
                if (i == 0 || i == 1) {
                    dsjMembers[i] = memberViews[i];
                } else {
                    memberViews[i].setVisibility(View.INVISIBLE);
                }
            }
            return dsjMembers;
        }
        return memberViews;
    }


    @Override
    public MHStreamDescription.LevelEnum getStreamLevel(MHMemberCommonView memberView) {

        // Non-TV builds give MEDIUM to the main view and LOW to the rest. On TV, a guide
        // conference gives HIGH to all; otherwise the main view gets HIGH and the small windows
        // follow the appVideoHighDef preference.
        if (!MHConstants.isTv()) {
            return memberView == this.memberViews[0] ? MHStreamDescription.LevelEnum.MEDIUM : MHStreamDescription.LevelEnum.LOW;
        }

        if (getCurrentConference2() != null && getCurrentConference2().isGuide()) {
            return MHStreamDescription.LevelEnum.HIGH;
        }

        if (memberView == this.memberViews[0]) {
            return MHStreamDescription.LevelEnum.HIGH;
        } else {
            boolean isAppVideoHighDef = MHAppPreference.getInstance().appVideoHighDef.get();
            return isAppVideoHighDef ? MHStreamDescription.LevelEnum.MEDIUM : MHStreamDescription.LevelEnum.LOW;
        }
    }

    @Override
    public void updatePreviewLevel(Set<MHStreamDescription> descriptions) {

        // Only descriptions for the local participant count: LOW sets preview level 2 and any
        // other level sets 0. If several match, the last one wins.
        for (MHStreamDescription description : descriptions) {
            if (!description.getParticipant().isMyself()) {
                continue;
            }
            LinphoneCore lc = LinphoneManager.getLc();
            // With no LinphoneCore the whole method returns, so later descriptions are not looked
            // at.
            if (lc == null)
                return;
            if (description.getLevel() == MHStreamDescription.LevelEnum.LOW) {
                lc.setVideoPreviewLevel(2);
            } else {
                lc.setVideoPreviewLevel(0);
            }
        }
    }

    public boolean isSmallWindowShown() {
        // Checks visibility through the view hierarchy, whereas toggleSmallWindow looks only at
        // the container's own flag.
        return WidgetUtil.isVisibleInHierarchy(layoutSmallConfMemberContainer);
    }

    public void toggleSmallWindow() {
        // A container that is GONE or INVISIBLE asks to be shown; a VISIBLE one asks to be hidden.
        onFocusModeChanged(layoutSmallConfMemberContainer.getVisibility() != View.VISIBLE);
    }


    @Override
    public void onFocusModeChanged(boolean focusModeOn) {
        MxLog.debug(focusModeOn);
        // Here true means the small windows are shown. A value equal to the stored state does
        // nothing, so repeated requests neither refresh nor post again.
        if (focusModeOn == mainFragment.conferenceInfoModel.isPipSmallsShown()) {
            return;
        }
        // The model is updated before the refresh and the event post, so both see the new state.
        mainFragment.conferenceInfoModel.setPipSmallsShown(focusModeOn);
        layoutSmallConfMemberContainer.setVisibility(focusModeOn ? View.VISIBLE : View.GONE);
        // The indicator is visible only on non-app builds while the small windows are hidden.
        ivShowSmallIndicator.setVisibility(
                (MHConstants.isApp() || focusModeOn) ?
                        View.INVISIBLE :
                        View.VISIBLE);
        mainFragment.refreshMemberViews();
        EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventShowPipSmalls());
    }


    @OnClick(2131493095)
    public void onClickShowSmallIndicator() {
        // A click on the indicator shows the small windows.
        onFocusModeChanged(true);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventShowedPIPSmallWindow event) {
        // Events are handled on the main thread, because onFocusModeChanged changes views.
        onFocusModeChanged(event.isShown());
    }


    @Override
    public boolean isMemberVisible(int i) {
        // Slots above 0 count as not visible while the small windows are off; the main view, and
        // any slot while they are on, defer to the base.
        if (i > 0 && !mainFragment.conferenceInfoModel.isPipSmallsShown()) {
            return false;
        } else {
            return super.isMemberVisible(i);
        }
    }
}
