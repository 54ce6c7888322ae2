/*
 * A fragment that shows one conference participant's video enlarged, full screen. newInstance
 * stores the user id and conference id as arguments; onCreateView reads them, looks up the
 * conference info model and loads that participant into the member view. updateStream chooses a
 * stream level and applies a one-tile stream layout, or clears the layout when the participant is
 * absent or out of the conference. An EventBus subscription, registered in onCreate and removed in
 * onDestroy, re-runs updateStream when this participant's status changes.
 */
package cn.com.dormetra.conference.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.com.dormetra.base.ModuleBaseFragment;
import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceDetailModel;
import cn.com.dormetra.model.MHConferenceModelFactory;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.widget.confMemberView.IMHMemberView;
import cn.com.dormetra.widget.confMemberView.box.MHMemberView;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc   : 会场放大的时候 应该占屏的 Fragment
 */

public class ConferenceEnlargeFragment extends ModuleBaseFragment  {

    /**
     * Assigned in initViews, which the base onCreateView calls before this class's onCreateView
     * code continues.
     */
    MHMemberView memberView;
    IMHConferenceInfoModel conferenceInfo = null;

    protected long userId;

    private IMHParticipant participant = null;
    private IMHConference   conference = null;

    /**
     * Use this instead of the constructor: onCreateView reads both arguments and fails if none
     * were set.
     */
    public static ConferenceEnlargeFragment newInstance(long userId, String confId) {

        Bundle args = new Bundle();
        args.putLong("userId", userId);
        args.putString("conferenceId", confId);

        MxLog.debug("userId:" + userId);

        ConferenceEnlargeFragment fragment = new ConferenceEnlargeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public int getLayoutId() {
        return R.layout.stub_conf_enlarge_screen;
    }

    @Override
    public void initViews(View view) {
        memberView = (MHMemberView) view.findViewById(R.id.conf_enlarge_view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy; until then status events keep
        // reaching this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        // Returning true consumes every touch on the root, so touches do not reach views beneath
        // the enlarged screen.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        memberView.requestFocus();
        // Read after super.onCreateView, so initViews has already set memberView.
        userId = getArguments().getLong("userId");
        String confId = getArguments().getString("conferenceId");
        // May return null for an unknown id, in which case loadParticipant loads nothing.
        conferenceInfo = MHConferenceModelFactory.getInstance().getInfoModel(confId);
        loadParticipant();

        return view;
    }

    @Override
    public void initData(Activity activity, View view) {
    }

    protected void loadParticipant() {
        if (conferenceInfo != null) {
            conference = conferenceInfo.getConference();
        }

        // If conferenceInfo was null, conference is still null here and nothing is loaded.
        if (conference == null) {
            return;
        }
        // A user who is not a member gives a null participant, which updateStream handles by
        // clearing the layout.
        participant = conference.getMemberByUserId(userId);
        updateStream(participant);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void updateStream(IMHParticipant participant) {
        // HIGH is the default; either check below can raise it to PPT, and the second check wins
        // regardless of the first.
        MHStreamDescription.LevelEnum streamLevelType = MHStreamDescription.LevelEnum.HIGH;

        Set<MHStreamDescription> descriptions = new HashSet<>();
        if (participant != null) {
            // Example: product type 1, this participant speaking and a PC PPT share active gives
            // PPT; with product type 2 the level stays HIGH unless the next check applies.
            if (1 == SharePreferenceUtil.getProductType() && conferenceInfo != null && conferenceInfo.isParticipantSpeaking(participant) && conference.isPCPPTShared()) {
                streamLevelType = MHStreamDescription.LevelEnum.PPT;
            }
            // A participant that already has a PPT video stream is always shown at PPT level.
            if (participant.getVideoStream(MHStreamDescription.LevelEnum.PPT) != null) {
                streamLevelType = MHStreamDescription.LevelEnum.PPT;
            }
            memberView.setLevel(streamLevelType);
            memberView.setConfMember(participant, conference, IMHMemberView.RefreshMode.REFRESH_WHEN_STREAM_RUNNING);
            descriptions.add(new MHStreamDescription(participant, streamLevelType, memberView.getDecoderView(), memberView.getPosition()));
        }

        // The list holds the participant even when it is null, though it is only passed on in the
        // in-conference branch.
        List<IMHParticipant> streamList = new ArrayList<>();
        streamList.add(participant);

        // With a present participant still in the conference, one description is applied in a
        // single-tile layout; otherwise the layout is cleared with nulls.
        if (participant != null && participant.isInConf()) {
            conferenceInfo.applyStreamLayout(descriptions, IMHConference.LayoutType.TILE_1, streamList);
        } else {
            conferenceInfo.applyStreamLayout(null, null, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceDetailModel.MessageEventMemberStatusChanged event) {
        if (conference == null) {
            return;
        }

        int eventMemberId = event.getMemberId();
        conference.getMemberByMemberId(eventMemberId);

        // Only events for the participant this fragment shows trigger a refresh; events for other
        // members are ignored.
        if (this.participant != null && this.participant.getMemberId() == eventMemberId) {
            updateStream(this.participant);
        }

    }

}
