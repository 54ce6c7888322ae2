/*
 * Shows a preview of a conference layout inside a LayoutDirectorBaseActivity, reusing the phone
 * main-screen fragment and adjusting it through overrides. The layout type comes from the
 * container, and the container's benchMemberViews are appended to the member views. Those bench
 * views get low-quality streams. The member menu is moved into the container's layoutRootContainer
 * and kept centred. Tile taps are only logged, so they change nothing during preview.
 */
package com.telvilix.mhapp.conference.controller;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dormetra.conference.activity.LayoutDirectorBaseActivity;
import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.model.MHStreamPptOrNot;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;
import cn.com.dormetra.widget.layout.NinePanelLayout;

import com.telvilix.mhalarm.R;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 布局预览页面
 */

public class LayoutDirectorPreviewFragment extends ConferencePhoneMainFragment<LayoutDirectorBaseActivity> {


    public LayoutDirectorPreviewFragment() {
        super();
    }

    /**
     * Only the conference id goes into the arguments Bundle; the model is assigned straight to the
     * inherited field before the fragment is attached.
     */
    public static LayoutDirectorPreviewFragment newInstance(String conferenceId, MHConferenceModel conferenceModel) {
        Bundle bundle = new Bundle();
        bundle.putString("conferenceId", conferenceId);

        LayoutDirectorPreviewFragment fragment = new LayoutDirectorPreviewFragment();
        fragment.setArguments(bundle);
        fragment.conferenceModel = conferenceModel;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super view is returned unchanged, but the member menu is detached from it and
        // rehosted in the activity's layoutRootContainer, because a view can have only one parent.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // 把 memberMenuView 加到 activity 中
        ((ViewGroup)memberMenuView.getParent()).removeView(memberMenuView);
        // The cast on getParent() assumes the super view has already attached memberMenuView to a
        // parent, so this must run after super.onCreateView.
        this.container.layoutRootContainer.addView(memberMenuView);

        return view;
    }

    void updateMemberViewAlign() {
        //预览时保持成员居中对齐
        memberMenuView.setAlignCenterX(true);
        memberMenuView.setAlignCenterY(true);

    }

    /**
     * Preview follows whatever layout the container currently holds rather than a fixed default.
     */
    @Override
    public IMHConference.LayoutType getDefaultLayoutType() {
        return container.getLayoutType();
    }

    /**
     * Superclass views come first and bench views follow, so indexes from the superclass stay
     * valid; e.g. 9 main views plus 4 bench views give 13, with the bench at 9..12.
     */
    @NonNull
    @Override
    public MHMemberCommonView[] getMemberViews() {
        MHMemberCommonView[] fromSuper = super.getMemberViews();
        MHMemberCommonView[] fromBench = container.benchMemberViews;

        // copyOf pads the new tail with nulls, and the arraycopy below fills that tail with the
        // bench views.
        MHMemberCommonView[] merged = Arrays.copyOf(fromSuper, fromSuper.length + fromBench.length);
        System.arraycopy(fromBench, 0, merged, merged.length - fromBench.length, fromBench.length);
        return merged;
    }

    /**
     * Only the superclass views are read, so bench participants are never reported as displayed.
     */
    @NonNull
    @Override
    public List<IMHParticipant> getDisplayedParticipants() {
        List<IMHParticipant> participants = new ArrayList<>();
        // One entry is added per view, with null for an empty, hidden or absent slot, so list
        // index equals view index; e.g. [A visible, hidden view, null] gives [A, null, null].
        for (MHMemberCommonView memberView : super.getMemberViews()) {
            if (memberView != null
                    && memberView.getVisibility() == View.VISIBLE
                    && memberView.getParticipant() != null) {
                participants.add(memberView.getParticipant());
            } else {
                participants.add(null);
            }
        }
        return participants;
    }

    /**
     * Neither tap handler calls super, so single and double taps on tiles do nothing here beyond
     * the log line.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NinePanelLayout.MessageEventTile1SingleTaped event) {
        if (event == null) {
            return;
        }
        MxLog.info("MessageEventTile1SingleTaped position=" + event.position);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NinePanelLayout.MessageEventTile1DoubleTaped event) {
        if (event == null) {
            return;
        }
        MxLog.info("MessageEventTile1DoubleTaped position=" + event.position);
    }

    /**
     * PPT is checked first, so a bench view showing slides still gets PPT; other bench views
     * (indexOf not -1) get LOW, and the rest fall back to the superclass rule.
     */
    @Override
    protected MHStreamDescription.LevelEnum resolveStreamLevel(MHStreamPptOrNot pptOrNot, MHMemberCommonView memberView) {
        if (pptOrNot.isPpt()) {
            return MHStreamDescription.LevelEnum.PPT;
        } else if (-1 != SundryUtil.indexOf(container.benchMemberViews, memberView)) {
            return MHStreamDescription.LevelEnum.LOW;
        } else {
            return super.resolveStreamLevel(pptOrNot, memberView);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.stub_conf_main_screen;
    }

}
