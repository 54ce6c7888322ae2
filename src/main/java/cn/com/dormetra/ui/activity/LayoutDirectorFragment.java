/*
 * Conference main fragment that takes its default layout from its host activity and reports which
 * participant each member view slot shows.
 */
package cn.com.dormetra.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dormetra.conference.activity.LayoutDirectorBaseActivity;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;

import com.telvilix.mhapp.conference.controller.ConferencePhoneMainFragment;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;

import java.util.ArrayList;
import java.util.List;

public class LayoutDirectorFragment extends ConferencePhoneMainFragment {
    /**
     * Set in onCreate only when the host is a LayoutDirectorBaseActivity; getDefaultLayoutType
     * reads it without a null check.
     */
    private LayoutDirectorBaseActivity layoutDirectorBaseActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity() instanceof LayoutDirectorBaseActivity){
            layoutDirectorBaseActivity = (LayoutDirectorBaseActivity) getActivity();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater,container,savedInstanceState);
    }



    @Override
    public IMHConference.LayoutType getDefaultLayoutType() {
        return layoutDirectorBaseActivity.getLayoutType();
    }



    /**
     * Returns one entry per member view, in the same order, so an index matches a view slot; a
     * null view, a hidden view or a view without a participant yields null. Example: views
     * [visible with A, gone, visible without participant] give [A, null, null].
     */
    @Override
    @NonNull
    public List<IMHParticipant> getDisplayedParticipants() {
        List<IMHParticipant> displayedParticipantList = new ArrayList<>();
        for (MHMemberCommonView memberView : super.getMemberViews()) {
            if (memberView != null && memberView.getVisibility() == View.VISIBLE) {
                if (memberView.getParticipant() != null) {
                    displayedParticipantList.add(memberView.getParticipant());
                } else {
                    displayedParticipantList.add(null);
                }
            } else {
                displayedParticipantList.add(null);
            }
        }
        return displayedParticipantList;
    }

}
