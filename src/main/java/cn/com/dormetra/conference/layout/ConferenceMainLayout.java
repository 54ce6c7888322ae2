/*
 * Abstract base for conference main-screen layouts that hold a fixed set of member views. The root
 * view can be built early through createView or by the fragment's own onCreateView, and it is kept
 * and reused by later onCreateView calls. When an owning ConferenceCommonMainFragment is set, the
 * fragment reports attach, resume and focus-mode changes to it. Subclasses supply the member
 * array, the stream level for each member, and optional control hooks. Focus moves between members
 * by scanning that array from either end for the first visible, focusable entry.
 */
package cn.com.dormetra.conference.layout;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dormetra.base.ModuleBaseFragment;
import cn.com.dormetra.conference.fragment.ConferenceCommonMainFragment;
import cn.com.dormetra.msg.MessageEventShowedConfControls;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.ConfLayoutControl;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.util.MxLog;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;

public abstract class ConferenceMainLayout extends ModuleBaseFragment {

    protected View rootView;
    public ConferenceCommonMainFragment mainFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view built earlier by createView or a previous call is reused rather than inflated
        // again.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        // Registered at most once across onCreateView calls and unregistered only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    /**
     * Builds the view outside the fragment lifecycle. rootView is assigned before initViews, so
     * subclasses can read the field there. Once a view exists, this does nothing.
     */
    public void createView(LayoutInflater inflater, ViewGroup container) {
        if (rootView == null) {
            rootView = inflateContent(inflater, container);
            initViews(rootView);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // mainFragment is a public field that subclass factories set. When it is null, the attach
        // and resume notifications are skipped.
        if (mainFragment != null) {
            mainFragment.onMainLayoutAttached(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainFragment != null) {
            mainFragment.onLayoutResumed(this);
        }
    }

    @NonNull
    public abstract MHMemberCommonView[] getNestedFragmentManager();

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setupMemberView(MHMemberCommonView memberView) {
        memberView.setFocusable(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventShowedConfControls messageEvent) {

    }

    protected MHMemberCommonView findMemberView(int id) {
        return (MHMemberCommonView) rootView.findViewById(id);
    }


    public int getMemberCount() {
        // This counts every slot of the subclass array, visible or not.
        return getNestedFragmentManager().length;
    }

    public MHMemberCommonView findFocusableMember(boolean direction) {
        MHMemberCommonView[] memberViews = getNestedFragmentManager();
        // Example with three members: forward scans 0, 1, 2. Backward sets start 2, end 0 and step
        // -1, scans 2, 1, 0, and stops when index reaches -1. An empty array gives no iterations
        // in either direction and returns null.
        int end = memberViews.length - 1;
        int start = 0;
        int step = 1;
        if (!direction) {
            end = 0;
            start = memberViews.length - 1;
            step = -1;
        }
        // The stop test is != end + step, so the member at end is checked as well.
        for (int index = start; index != end + step; index += step) {
            MHMemberCommonView memberCommonView = memberViews[index];
            // A member is picked only if it is both VISIBLE and focusable; the first match in scan
            // order wins.
            if (memberCommonView.getVisibility() == View.VISIBLE && memberCommonView.isFocusable()) {
                return memberCommonView;
            }
        }
        return null;
    }

    protected IMHConference getCurrentConference2() {
        return MHCore.getInstance().getConferenceService().getCurrentConference();
    }

    /*
    * direction : true -> forward
    * direction : false -> backward
    * */
    public void focusMember(boolean direction) {
        View memView = findFocusableMember(direction);
        if (memView != null) {
            // When no member qualifies, focus stays where it is.
            memView.requestFocus();
        }
    }

    /*焦点模式状态改变 回调*/
    public void onFocusModeChanged(boolean focusMode) {
        MxLog.debug(focusMode);
        if (mainFragment != null) {
            // The shared info model and the layout-active flag both take the same value.
            mainFragment.conferenceInfoModel.setFocusMode(focusMode);
            mainFragment.setLayoutActive(focusMode);
        }
    }

    /*焦点成员状态改变 回调*/
    public void onMemberFocusChanged(MHMemberCommonView memberView, boolean focus) {
        MxLog.debug(memberView, focus);
    }

    public abstract MHStreamDescription.LevelEnum getStreamLevel(MHMemberCommonView memberView);

    public void setControlsVisible(boolean b) {
    }

    public boolean isMemberVisible(int index) {
        return true;
    }

    public void updatePreviewLevel(Set<MHStreamDescription> streams) {
        for (MHStreamDescription stream : streams) {
            // Each stream of the local participant sets the preview level to 0. If no LinphoneCore
            // is available, the method returns at once and skips any streams not yet checked.
            if (stream.getParticipant().isMyself()) {
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc == null) {
                    return;
                }
                lc.setVideoPreviewLevel(0);
            }
        }
    }

    public void onPrepareMemberMenu(MHMemberCommonView selectedView, IMHParticipant participant, Menu menu) {
    }

    public boolean hasVisibleControls() {
        return false;
    }

    public void setButtonsClickable(boolean b) {
    }

    public void onMemberRectChanged(ConfLayoutControl.MemberViewLayoutRect memberViewLayoutRect) {

    }
}
