/*
 * Runs the conference main screen. It picks a multi-view layout for the conference, fills each
 * member view with a participant and a camera or PPT stream, and keeps that picture in step with
 * conference events. onCreateView chooses a layout through applyLayout, which builds a
 * ConferenceMainLayout via createLayout and swaps it into the fragment. refreshMemberViews then
 * filters the model's speaker list with isParticipantVisible, expands it with
 * buildStreamDescriptions, assigns one entry per view, and hands the chosen streams to the info
 * model. Most EventBus handlers and SDK watchers end in scheduleRefresh (500 ms),
 * scheduleDelayedRefresh (automatic layout switch) or refreshMainScreenNow, which queries the main
 * participants first. The member menu, roll call, patrol and poll panels share focusedMemberIndex,
 * the info model's participant list and delayed runnables, which onHide removes.
 */
package cn.com.dormetra.conference.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.dormetra.base.ModuleBaseActivity;
import cn.com.dormetra.conference.layout.ConferenceMainLayout;
import cn.com.dormetra.conference.layout.ConferenceMainLayout_1;
import cn.com.dormetra.conference.layout.ConferenceMainLayout_2;
import cn.com.dormetra.conference.layout.ConferenceMainLayout_2_pip;
import cn.com.dormetra.conference.layout.ConferenceMainLayout_3;
import cn.com.dormetra.conference.layout.ConferenceMainLayout_4;
import cn.com.dormetra.conference.layout.ConferenceMainLayout_NxN;
import cn.com.dormetra.conference.layout.ConferenceMainLayout_pip;
import cn.com.dormetra.conference.layout.ConferenceMainLayout_surround10;
import cn.com.dormetra.conference.layout.ConferenceMainLayout_surround6;
import cn.com.dormetra.conference.layout.ConferenceMainLayout_surround8;
import cn.com.dormetra.director.ConfLayoutWithRole;
import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceControlModel;
import cn.com.dormetra.model.MHConferenceControlModelFactory;
import cn.com.dormetra.model.MHConferenceMainModel;
import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.model.MHConferenceModelFactory;
import cn.com.dormetra.model.MHStreamPptOrNot;
import cn.com.dormetra.msg.MessageEventControl;
import cn.com.dormetra.msg.MessageEventToGoCamera;
import cn.com.dormetra.others.ConferenceScreen;
import cn.com.dormetra.others.adapter.MxConfSpeakersAdapter;
import cn.com.dormetra.others.adapter.MxConfTipsAdapter;
import cn.com.dormetra.phonecall.ConfControlLocal;
import cn.com.dormetra.util.ConfTips;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.widget.MyGridView;
import cn.com.dormetra.widget.confMemberView.IMHMemberView;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;
import cn.com.dormetra.widget.confMemberView.box.MHMemberFullScreenView;
import cn.com.dormetra.widget.layout.NinePanelLayout;
import cn.com.dormetra.widget.menuView.MxConfControlInspectMenuView;
import cn.com.dormetra.widget.menuView.MxConfControlPollMenuView;
import cn.com.dormetra.widget.menuView.MxConfMemberMenuView;
import cn.com.dormetra.widget.menuView.MxMenuView;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.ConfLayoutControl;
import com.telvilix.mhsdk.conf.HdmiOut2PollMember;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.conf.MHWatch4Participant;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.MHLinphonePreference;
import org.linphone.core.LinphoneCore;

/**
 * 会议主屏
 */
public abstract class ConferenceCommonMainFragment<T extends Activity & ConferenceScreenFragment.IFragmentContainer> extends ConferenceScreenFragment<T> {

    /**
     * 布局
     */
    private ConferenceMainLayout mainLayout;
    /**
     * Layout type in effect before a double tap on a surround-10 view switched the screen to
     * TILE_1. A single tap on TILE_1 while controls show switches back to it, or to the default
     * type while it is null.
     */
    private IMHConference.LayoutType layoutTypeBeforeDialog;
    /**
     * The inflater and parent kept here are passed by applyLayout to every new layout's
     * createView. onCreateView assigns both before its super call, so they always come from the
     * latest onCreateView.
     */
    LayoutInflater layoutInflater;
    ViewGroup container2;
    TextView alarmTextView;// 报警提示
    protected MyGridView tipsGridView;
    protected MyGridView speakersGridView;
    protected MxConfMemberMenuView memberMenuView;
    /** 成员详情页; null while none is shown (closed when roll call ends) */
    public Dialog detailPanel;
    protected MxConfTipsAdapter tipsAdapter;
    MxConfSpeakersAdapter speakersAdapter;
    protected IMHConference conference;
    public MHConferenceMainModel mainModel;
    MHMemberCommonView[] memberViews;// 成员视图
    /**
     * Per-conference info model, obtained from the factory by conference id in onCreate. It holds
     * the speaker list, lock state, layout type and poll state that this fragment reads and
     * writes.
     */
    public IMHConferenceInfoModel conferenceInfoModel;
    /**
     * While true, a double tap on a surround-10 view does nothing.
     */
    protected boolean rollCallLocked;// 点名锁定
    protected MHConferenceControlModel controlModel;
    /**
     * Nulled after inflation so inflatePollOneByOne inflates the stub only once.
     */
    protected ViewStub pollOneByOneStub;
    /**
     * Read through isRefreshPending. While true, refreshMemberViews makes member views
     * unfocusable, isLayoutControlledNow can report a controlled layout, and a SwitchLayoutRefresh
     * event redraws the views.
     */
    boolean refreshPending;
    protected ViewStub inspectStub;
    protected List<ConfTips> confTipsList = new ArrayList<>();
    /**
     * Slot of the view whose member menu is open, or -1 for none. memberMenuItemListener reads the
     * participant from this slot, and a focus change, onShow, onHide or syncMenuPosition resets it
     * to -1.
     */
    int focusedMemberIndex = -1;
    /**
     * One-shot flag for the next buildStreamDescriptions call. When the first participant speaks
     * with PC PPT shared outside a course conference, true puts that participant's camera entry
     * (isPpt false) ahead of the PPT-flagged entry. Every build clears it.
     */
    public boolean showPptFirst = false;

    /**
     * Once true, shouldAutoSwitchLayout returns false and isEduLayoutMode's lecturer case no
     * longer applies. applyLayout sets it when called with layoutChangeByCount, lockLayout also
     * sets it, and nothing in this class sets it back to false.
     */
    protected boolean layoutChanged = false;

    /**
     * Resolves the per-conference models from the "conferenceId" argument, so the fragment must be
     * created with that argument. The self participant is marked locked exactly when it is the
     * current PPT shower. On a TV that is not the deputy, once the deputy status has been synced,
     * a conference change is pushed for this id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String conferenceId = getArguments().getString("conferenceId");
        conferenceInfoModel = MHConferenceModelFactory.getInstance().getInfoModel(conferenceId);
        controlModel = MHConferenceControlModelFactory.getControlModel(conferenceId);
        conference = conferenceInfoModel.getConference();
        mainModel = new MHConferenceMainModel(conferenceInfoModel);
        conferenceInfoModel.setParticipantLocked(
                conferenceInfoModel.getSelfParticipant(),
                conferenceInfoModel.getSelfParticipant() == conference.getPptShower()
        );
        if (MHConstants.isTv() && !MHAppRuntimeInfo.isDeputy() && conferenceModel.isDeputyStatusSynced()) {
            MxLog.info("小号主动入会");
            conferenceModel.onConferenceChanged(conferenceId);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.stub_conf_main_screen;
    }

    /**
     * The view is inflated without attaching it to the parent. onCreateView has already assigned
     * layoutInflater and container2 before calling super, so on that path the null check leaves
     * them unchanged.
     */
    @Override
    protected View inflateContent(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(getLayoutId(), container, false);
        if (layoutInflater == null) {
            layoutInflater = inflater;
            container2 = container;
        }
        return contentView;
    }

    /**
     * Looks up the main-screen widgets and the three ViewStubs. The stubs stay uninflated until
     * inflatePollOneByOne or inflateInspectStub runs; pollStub is the field declared further down
     * the class.
     */
    @Override
    public void initViews(View content) {
        alarmTextView = (TextView) content.findViewById(R.id.alarm_tv);
        tipsGridView = (MyGridView) content.findViewById(R.id.mConfTips);
        speakersGridView = (MyGridView) content.findViewById(R.id.mConfSpeakers);
        memberMenuView = (MxConfMemberMenuView) content.findViewById(R.id.confMemberMenuView);
        pollOneByOneStub = (ViewStub) content.findViewById(R.id.poll1by1Stub);
        inspectStub = (ViewStub) content.findViewById(R.id.inspectStub);
        pollStub = (ViewStub) content.findViewById(R.id.pollStub);
    }

    /**
     * Order matters here. The grids are configured only after super.onCreateView has produced the
     * content. A layout is chosen before focusMember is called, and the watchers are registered
     * last because their callbacks redraw member views of the current layout.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        container2 = container;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The adapters receive the host container field, not container2.
        tipsAdapter = new MxConfTipsAdapter(this.container, confTipsList);
        tipsGridView.setAdapter(tipsAdapter);
        tipsGridView.setFocusable(false);
        speakersGridView.setFocusable(false);
        // Seeds the speaker grid with the names of members speaking right now; member ids with no
        // participant are skipped.
        List<String> speakerList = new ArrayList<>();
        if (conference != null) {
            for (int memberId : conference.getSpeakingMembers()) {
                IMHParticipant participant = conference.getMemberByMemberId(memberId);
                if (participant != null) {
                    speakerList.add(participant.getName());
                }
            }
        }
        // The showSpeakers preference defaults to on. With it off, no adapter is created, the grid
        // is hidden, and refreshSpeakers later finds speakersAdapter null and changes nothing.
        if (MHAppPreference.getInstance().showSpeakers.get(true)) {
            speakersAdapter = new MxConfSpeakersAdapter(this.container, speakerList);
            speakersGridView.setAdapter(speakersAdapter);
        } else {
            speakersGridView.setVisibility(View.GONE);
        }
        memberMenuView.setAlignCenterX(true);
        memberMenuView.setAlignCenterY(true);
        memberMenuView.setOnMenuItemClickListener(memberMenuItemListener);
        // If the conference carries a control layout type and the container accepts it, layout
        // choice is left to the container. Otherwise a layout is picked here: PIP when the product
        // type is 1, else the stored preference, using the p2p preference for point-to-point
        // conferences.
        if (conference.getLayoutControlType() != null &&
                ((IFragmentContainer) this.container).onReceivedControlledLayout()) {
            MxLog.debug("controlled layout");
        } else {
            IMHConference.LayoutType layoutType;
            if (isPipLayoutEnabled()) {
                layoutType = IMHConference.LayoutType.PIP;
            } else {
                int layoutTypeValue = MHAppPreference.getInstance().confLayoutType.get();
                IMHConference.LayoutType defaultLayoutType;
                if (conference != null && conference.isTypeP2p()) {
                    defaultLayoutType = IMHConference.LayoutType.valueOf(MHAppPreference.getInstance().p2pLayoutType.get());
                } else {
                    defaultLayoutType = IMHConference.LayoutType.valueOf(layoutTypeValue);
                }
                layoutType = defaultLayoutType;
            }
            // When no layout type resolves, the computed default is applied with isInifitedClass
            // true. That makes applyLayout build a layout even if the model already records that
            // type.
            if (layoutType == null) {
                applyLayout(getDefaultLayoutType(), false, false, true);
            } else {
                // withPoll and layoutChangeByCount are both false, so this first choice does not
                // set layoutChanged and automatic switching stays enabled.
                switchLayoutNoRefresh(layoutType, false, false);
            }
            // Turns on focus mode; only the two PIP layout classes react to it (see
            // setPipEnabled).
            setPipEnabled(true);
        }
        if (getMainLayout() != null) {
            getMainLayout().focusMember(true);
        }
        // Registered after the layout exists because both watchers call refreshMainScreenNow.
        // onDestroy removes them.
        conference.addConfWatcher(confWatcher);
        conference.addParticipantWatcher(participantWatcher, MHThreadModeEnum.POSTING, 0L);
        return view;
    }

    /**
     * Called when a layout's views are ready. Click and focus listeners are bound per view because
     * every new layout brings new views.
     */
    public void onMainLayoutAttached(ConferenceMainLayout layout) {
        MxLog.debug(layout);
        bindMemberViewClicks();
    }

    /**
     * Re-evaluates the roll-call, inspect and poll panels, whose visibility depends on the
     * controls state at the moment the layout resumes.
     */
    public void onLayoutResumed(ConferenceMainLayout layout) {
        MxLog.debug("onLayoutResumed-----" + layout);
        refreshConfPanel();
        refreshInspectPanel();
        refreshPollPanelVisibility();
    }

    /**
     * Number of member slots in the current layout, or 0 without one. It serves as page size for
     * roll-call and patrol progress and in the member-count check.
     */
    private int getLayoutViewCount() {
        ConferenceMainLayout layout = getMainLayout();
        return layout == null ? 0 : layout.getMemberCount();
    }

    /**
     * Never null: without a layout it returns an empty array, so loops over it are simply skipped.
     */
    @NonNull
    public MHMemberCommonView[] getMemberViews() {
        ConferenceMainLayout layout = getMainLayout();
        return layout == null ? new MHMemberCommonView[0] : layout.getNestedFragmentManager();
    }

    @NonNull
    public List<IMHParticipant> getDisplayedParticipants() {
        List<IMHParticipant> members = new ArrayList<>();
        return members;
    }

    /**
     * The index is not checked. Callers must know the slot exists: without a layout the array is
     * empty and even index 0 throws ArrayIndexOutOfBoundsException. getMemberViewAt is the
     * bounds-checked variant.
     */
    @NonNull
    protected MHMemberCommonView getMemberView(int index) {
        return getMemberViews()[index];
    }

    /**
     * Returns null for -1 or for any index past the current layout. This lets callers pass
     * focusedMemberIndex or a slot taken from an older, larger layout.
     */
    @Nullable
    private MHMemberCommonView getMemberViewAt(int index) {
        MHMemberCommonView[] memberViews = getMemberViews();
        if (index < 0 || index >= memberViews.length) {
            return null;
        }
        return memberViews[index];
    }

    /**
     * Tags each view with its slot ("Main-0", "Main-1", ...) and sets its position.
     * refreshMemberViews copies that position into each stream description, so this must run after
     * every layout swap.
     */
    private void updateMemberViewTags() {
        MHMemberCommonView[] memberViews = getMemberViews();
        for (int i = 0; i < memberViews.length; ++i) {
            memberViews[i].setLogTag("Main-" + i);
            memberViews[i].setPosition(i);
        }
    }

    /**
     * On the main display, outside an activity whose class name ends in ConferenceActivity, only
     * SURROUND_10 views get a listener, which posts a click event with the slot index; other
     * layouts get none. Everywhere else, a click opens the member menu unless the view's cover is
     * enabled, and focus changes go to onMemberViewFocusChange.
     */
    protected void bindMemberViewClicks() {
        MHMemberCommonView[] memberViews = getMemberViews();
        int position = 0;
        for (final MHMemberCommonView memberView : memberViews) {
            // Copied into a final local so each listener keeps its own slot index.
            final int position_ = position++;
            if (MHAppRuntimeInfo.isMainDisplayed() && !getActivity().getComponentName().getClassName().endsWith("ConferenceActivity")) {
                if (conferenceInfoModel.getLayoutType() == IMHConference.LayoutType.SURROUND_10) {
                    memberView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            memberView.postClickEvent((IMHMemberView) memberView, position_);
                        }
                    });
                }
            } else {
                memberView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(memberView.isCoverEnabled()) return;
                        onMemberViewClick(v);
                    }
                });
                memberView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        onMemberViewFocusChange(v, hasFocus);
                    }
                });
            }
        }
    }

    /**
     * In PIP the full-screen view ignores clicks, so only the smaller views open the member menu.
     */
    public void onMemberViewClick(View view) {
        if (conferenceInfoModel.getLayoutType() == IMHConference.LayoutType.PIP &&
                (view instanceof MHMemberFullScreenView)) {
            return;
        }
        onMemberViewSelected(view);
    }

    /**
     * Gaining focus clears the menu bookkeeping: the slot index is reset and removeParticipant is
     * called with null. The layout is told about every focus change, gained or lost.
     */
    public void onMemberViewFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            focusedMemberIndex = -1;
            conferenceInfoModel.removeParticipant(null);
        }
        getMainLayout().onMemberFocusChanged((MHMemberCommonView) view, hasFocus);
    }

    /**
     * 参会成员点击处理
     */
    protected void onMemberViewSelected(View view) {
        // TV only. Resolves the clicked view to its slot and records it for
        // memberMenuItemListener. It then sets every menu item's visibility from the conference
        // role and participant state, and shows the menu anchored on that view. A participant who
        // is no longer visible gets a toast and a scheduled refresh instead of a menu.
        if (!MHConstants.isTv()) {
            return;
        }
        MHMemberCommonView[] memberViews = getMemberViews();
        int index = SundryUtil.indexOf(memberViews, view);
        if (index < 0) {
            return;
        }
        MHMemberCommonView memberView = memberViews[index];
        if (memberView == null) {
            return;
        }
        IMHParticipant participant = memberView.getParticipant();
        if (participant == null) {
            return;
        }
        // Stored before the menu is built so that memberMenuItemListener acts on this slot.
        focusedMemberIndex = index;
        conferenceInfoModel.removeParticipant(participant);

        if (!isParticipantVisible(participant)) {
            WidgetUtil.showToast("此成员已离开。已为您刷新最新" + StringResourceUtil.getInstance().getGroupString(R.string.mx_meeting_name, conference.getGroup()) + "成员");
            scheduleRefresh();
            return;
        }
        boolean isInConf = participant.isInConf();
        boolean isLock = conferenceInfoModel.isParticipantLocked(participant);
        boolean isChairMan = conference.imChairman();
        boolean isTakeForce = conference.getTakeAttendance() == participant;
        boolean allowControl = conference.isChairControl();
        boolean chairManInConf = conference.getChairman() != null && conference.getChairman().isInConf();
        // Mute items require control rights. When the chairman is present and the conference is
        // chair-controlled, only the chairman gets them.
        boolean isAllowMenu = true;
        if (!isChairMan && chairManInConf && allowControl) {
            isAllowMenu = false;
        }
        //初始化会议成员菜单
        memberMenuView.resetItems();
        memberMenuView.remoteControlItem.setVisible(MHAppPreference.getInstance().showMirrorControlMenu.get());
        // Roll call and cancel roll call are mutually exclusive. Cancel shows only when this
        // participant is already the roll-call target returned by getTakeAttendance.
        memberMenuView.rollCallItem.setVisible(isChairMan && isInConf && !isTakeForce ? true : false);
        memberMenuView.cancelRollCallItem.setVisible(isChairMan && isInConf && isTakeForce ? true : false);
        memberMenuView.muteItem.setVisible(isInConf && isAllowMenu && !participant.isMute() ? true : false);
        memberMenuView.unmuteItem.setVisible(isInConf && isAllowMenu && participant.isMute() ? true : false);
        if (MHConstants.isTv()) {

            memberMenuView.allowFloorItem.setVisible(false);
            memberMenuView.cancelFloorItem.setVisible(false);

            // In a course conference, a member who has applied for the floor gets allowFloorItem
            // instead of rollCallItem, and the member last granted the floor gets cancelFloorItem
            // instead of cancelRollCallItem. Example: the chairman selects an in-conference member
            // who applied and is not the target, so rollCallItem is hidden and allowFloorItem is
            // shown.
            if (conference.isCourseConf()) {
                boolean isFloor = true;
                Set<Integer> floorMemberIds = conference.getApplyFloorMemberIds();
                if (floorMemberIds != null && floorMemberIds.size() > 0) {
                    if (participant == null || !floorMemberIds.contains(participant.getMemberId())) {
                        isFloor = false;
                    }
                } else {
                    isFloor = false;
                }

                boolean isLastFloor = false;
                if (conference.getLastApplayFloorAndAllowSpeak() != null && conference.getLastApplayFloorAndAllowSpeak().getContactId() == participant.getContactId()) {
                    isLastFloor = true;
                }
                memberMenuView.rollCallItem.setVisible(!isChairMan || !isInConf || isTakeForce || isFloor ? false : true);
                memberMenuView.allowFloorItem.setVisible(!isChairMan || !isInConf || isTakeForce || !isFloor ? false : true);
                memberMenuView.cancelRollCallItem.setVisible(!isChairMan || !isInConf || !isTakeForce || isLastFloor ? false : true);
                memberMenuView.cancelFloorItem.setVisible(!isChairMan || !isInConf || !isTakeForce || !isLastFloor ? false : true);
            }
        }
        if (conferenceInfoModel != null) {
            // memberControlItem's visibility is set in a callback from the info model rather than
            // here.
            conferenceInfoModel.showRemoteControlMenu(participant, new IMHConferenceInfoModel.IsShowRemoteControlMenuView() {
                @Override
                public void onVisibilityChanged(boolean flag) {
                    memberMenuView.memberControlItem.setVisible(flag);
                }
            });
        }

        //锁定
        memberMenuView.lockItem.setVisible(isLock ? false : true);
        memberMenuView.unlockItem.setVisible(isLock ? true : false);

        //hdmi2 直播
        if (MHAppRuntimeInfo.getCurrentDevice().hasHdmi2Output() && MHAppPreference.getInstance().enableHdmi2Poll.get()) {
            boolean isInHdmi2 = conference.isCurrentHdmi2(participant, memberView.getLevel() == MHStreamDescription.LevelEnum.PPT);
            // Because ?: binds looser than &&, this reads isInHdmi2 ? false : isInConf(). The live
            // item therefore shows only for an in-conference member who is not already on HDMI2.
            memberMenuView.hdmi2LiveItem.setVisible(isInHdmi2 ? false : true && participant.isInConf());
            memberMenuView.hdmi2SelfItem.setVisible(isInHdmi2 && conferenceInfoModel.getSelfParticipant() != participant ? true : false);

            //点播
            boolean isInBoard = conferenceInfoModel.isParticipantInList(participant, memberView.getLevel() == MHStreamDescription.LevelEnum.PPT);
            // Add and remove are mutually exclusive. Membership of the HDMI2 poll list is checked
            // per stream, camera or PPT, according to the selected view's level.
            memberMenuView.addHdmi2PollItem.setVisible(!isInBoard);
            memberMenuView.removeHdmi2PollItem.setVisible(isInBoard);
        }
        //移到第一画面
        if (participant.isInConf() || conferenceInfoModel.isParticipantLocked(participant)) {
            memberMenuView.mainScreenItem.setVisible(true);
        } else {
            memberMenuView.mainScreenItem.setVisible(false);
        }
        if (conference != null && conference.isEGov() && !conference.imChairman()) {
            memberMenuView.mainScreenItem.setVisible(false);
        }
        // Invite and remove follow the member's conference state only when the conference is not
        // chair-controlled or this device is chairman. Otherwise both keep the visibility
        // resetItems gave them.
        if (!conference.isChairControl() || isChairMan) {
            memberMenuView.inviteItem.setVisible(isInConf ? false : true);
            memberMenuView.removeItem.setVisible(isInConf ? true : false);
        }

        if (conference.isTypeP2p()) {
            memberMenuView.removeItem.setVisible(false);
        }

        if (conferenceInfoModel.getLayoutType() == IMHConference.LayoutType.TILE_1) {
            memberMenuView.mainScreenItem.setVisible(false);
        }

        //画中画时，非主持人隐藏点名、设主相关功能
        if (isPipLayoutEnabled() && !isChairMan && !conference.imMainClass()) {
            memberMenuView.rollCallItem.setVisible(false);
            memberMenuView.cancelRollCallItem.setVisible(false);
            if (!participant.isMyself()) {
                memberMenuView.muteItem.setVisible(false);
                memberMenuView.unmuteItem.setVisible(false);
            }
            memberMenuView.inviteItem.setVisible(false);
            memberMenuView.removeItem.setVisible(false);
        }

        updateMemberViewAlign();
        // The menu is anchored on the view's content, and the view is set as the next focus
        // target.
        memberMenuView.setLocationBaseView(memberView.getContentView());
        memberMenuView.setNextFocus(memberView);
        memberMenuView.setMenuVisible(true);

        // Restarts the 5000 ms timer that hides the menu; opening the menu again before then
        // pushes the hide back.
        restartPptRefresh();
    }

    /**
     * 单画面布局时，菜单垂直居中
     */
    void updateMemberViewAlign() {
        if (conferenceInfoModel.getLayoutType() == IMHConference.LayoutType.TILE_1) {
            memberMenuView.setAlignCenterY(true);
        } else {
            memberMenuView.setAlignCenterY(false);
        }
    }

    /**
     * 点名，participant 为 null 时取消点名
     */
    void requestSpeakFloor(IMHParticipant participant) {
        // A null participant cancels roll call and skips both the has-left check and the floor
        // bookkeeping. A member who has applied for the floor is recorded as the last applicant
        // granted speech, which onMemberViewSelected uses to offer cancelFloorItem.
        if (participant != null && !participant.isInConf()) {
            WidgetUtil.showToast("操作失败.当前用户已离会.");
            return;
        }
        Set<Integer> floorMemberIds = conference.getApplyFloorMemberIds();
        boolean isFloor = false;
        if (floorMemberIds != null && floorMemberIds.size() > 0) {
            if (participant != null && floorMemberIds.contains(participant.getMemberId())) {
                isFloor = true;
            }
        }
        if (isFloor) {
            conference.setLastApplayFloorAndAllowSpeak(participant);
        }
        conferenceModel.takeAttendance(participant);
    }

    /**
     * 远程控制
     */
    void remoteControlMember(IMHParticipant member) {
        // Applies only to in-conference members. It starts remote control of the member's contact,
        // posts a local-control event carrying their user id, and pushes a layout-members request
        // with empty parameters to that contact.
        if (member != null && member.isInConf()) {
            controlModel.startRemoteControl(ContactUtil.getContactById(member.getContactId()));
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventLocalControl(true, member.getUserId()));
            HashMap<String, String> param = new HashMap<>();
            MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_REMOTE_LAYOUT_MEMBERS_REQUEST, member.getContactId(), param);
        } else {
            WidgetUtil.showToast("无法控制不在线成员");
        }
    }

    /**
     * Does nothing for a virtual group. In a chair-controlled conference with the chairman
     * present, non-chairmen get a toast instead of a mute change.
     */
    private void setMemberSpeakPermission(IMHParticipant member, boolean mute) {
        if (conferenceModel.isGroupVirtual()) {
            return;
        }
        IMHParticipant chairman = conference.getChairman();
        boolean isChairManInConf = chairman != null && chairman.isInConf();
        if (conference.isChairControl() && !conference.imChairman() && isChairManInConf) {
            WidgetUtil.showToast(StringResourceUtil.getInstance().getGroupString(R.string.mx_conference_chairman_in_conf, conference.getGroup()));
            return;
        }
        conferenceModel.muteParticipant(member, mute);
    }

    /**
     * Used by memberControlItem. It calls onHiddenChanged(true) and hands the member id to the
     * subclass, or -1 when member is null.
     */
    private void pinMemberToMain(IMHParticipant member) {
        onHiddenChanged(true);
        onMemberViewCountChanged(member == null ? -1 : member.getMemberId());
    }

    /**
     * 锁定或解锁成员在主屏的显示位
     */
    void addToMainScreen(IMHParticipant member, boolean lock) {
        // tryLockParticipant returns false when the lock cannot be taken, and the toast then asks
        // the user to unlock a member first.
        if (!conferenceInfoModel.tryLockParticipant(member, lock)) {
            WidgetUtil.showToast("主屏显示位已满，请先解锁一位成员");
        }
    }

    /**
     * 移到第一画面
     */
    public void bringToMainScreen(IMHParticipant participant) {
        // A member who has left is still accepted while locked, matching isParticipantVisible,
        // which keeps locked members on screen. With strict sync on, the new order is pushed to
        // all members.
        if (!participant.isInConf() && !conferenceInfoModel.isParticipantLocked(participant)) {
            WidgetUtil.showToast("操作失败.当前用户已离会.");
            return;
        }
        moveParticipantFirst(participant);
        if (conference.isStrictSyncLocal()) {
            mainModel.syncLayoutToAllMembers(null);
        }
    }

    /**
     * Works on a copy of the speaker list and writes it back, so the model only sees the finished
     * order. A member already present swaps places with slot 0: [A,B,C] with C gives [C,B,A],
     * moving A to C's old slot instead of shifting everyone down.
     */
    private void moveParticipantFirst(IMHParticipant participant) {
        LinkedList<IMHParticipant> participantList = Lists.newLinkedList(conferenceInfoModel.getSpeakerList());
        int position = participantList.indexOf(participant);
        // An absent participant (-1) who is not the PPT shower goes in front and the last speaker,
        // if any, is dropped, keeping the list length. Example: [A,B,C] with D gives [D,A,B].
        if (position < 0 && conference.getPptShower() != participant) {
            MxLog.debug("ignore.", position);
            participantList.pollLast();
            participantList.addFirst(participant);
            conferenceInfoModel.setParticipantList(participantList);
            conferenceModel.setBigScreenUid(participant.getContactId());
            refreshMemberViews();
            return;
        }
        // Also reached by an absent member who is the PPT shower, with position -1; the outcome
        // then depends on SundryUtil.swap's result.
        if (!SundryUtil.swap(participantList, 0, position)) {
            MxLog.warn("failed.", position, participant);
            return;
        }
        conferenceInfoModel.setParticipantList(participantList);
        conferenceModel.setBigScreenUid(participant.getContactId());
        refreshMemberViews();
    }

    /**
     * Unlike moveParticipantFirst, an absent participant is inserted without dropping anyone, so
     * the list grows: [A,B] with C gives [C,A,B]. A participant already first returns without
     * touching the model.
     */
    public void promoteToFirst(IMHParticipant participant) {
        if (participant == null) {
            MxLog.info("participant == null");
            return;
        }
        List<IMHParticipant> participantList = new ArrayList<>(conferenceInfoModel.getSpeakerList());
        int position = participantList.indexOf(participant);
        if (position == 0) {
            return;
        } else if (position < 0) {
            participantList.add(0, participant);
        } else if (!SundryUtil.swap(participantList, 0, position)) {
            MxLog.warn("failed.", position, participant);
            return;
        }
        conferenceInfoModel.setParticipantList(participantList);
        conferenceModel.setBigScreenUid(participant.getContactId());
        refreshMemberViews();
    }

    /**
     * Posts refreshMainRunnable on the main thread after 500 ms, giving several quick events time
     * to land before the query runs.
     */
    protected void scheduleRefresh() {
        MxLog.debug();
        ThreadUtil.postDelayed(500L, Types.ThreadMode.MAIN_THREAD, refreshMainRunnable);
    }

    /**
     * Decides who fills the views. If the layout is controlled and not in local strict sync, or
     * the conference is in guide mode, the current list is redrawn as is. Otherwise the conference
     * model is queried for as many participants as there are views, and views are redrawn only
     * when the query reports a change. Does nothing while inactive.
     */
    final void refreshMainScreenNow() {
        if (!active) {
            MxLog.debug("invisible");
            return;
        }
        MxLog.debug();
        // On TV with a main class set, the main class's op number is fetched and pushed to the
        // group service before participants are chosen; a null or empty number is not sent.
        if(MHConstants.isTv() && conference != null && conference.getGroup() != null &&
                conference.getGroup().getMainClassId() > 0) {
            String opNumber = conferenceModel.getOpNumber(conference.getGroup().getMainClassId());
            if (opNumber != null && !opNumber.isEmpty()) {
                MHCore.getInstance().getGroupService().setOpNumber(conference.getGroupId(), opNumber);
            }
        }
        if (isLayoutControlledNow() && !conference.isStrictSyncLocal()) {
            refreshMemberViews();
            MxLog.info("layout controlled, ignore");
            if (controlModel.isRemoteControlling()) {
                updateLocalControlState();
            }
            return;
        }
        if (conference.isGuide()) {
            refreshMemberViews();
            return;
        }
        // The callback can arrive after the fragment was hidden, so container visibility and
        // active are checked again before any view is touched.
        conferenceModel.queryMainParticipants(getMemberViews().length, isEduLayoutMode(), new MHOperationCallback<List<IMHParticipant>, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable List<IMHParticipant> result) {
                // A null or empty result means the main participants did not change.
                if (result == null || result.size() == 0) {
                    MxLog.debug("未发生变化");
                    return;
                }
                if (!container.isVisible() || !active) {
                    return;
                }
                refreshMemberViews();
                // After the redraw, a remote-controlling TV updates the controlled contact, and a
                // TV under strict sync pushes the layout to all members. Other devices resync the
                // screen layout if one is active.
                if (MHConstants.isTv()) {
                    if (controlModel.isRemoteControlling()) {
                        updateLocalControlState();
                    } else if (conference.isStrictSyncLocal()) {
                        mainModel.syncLayoutToAllMembers(null);
                    }
                } else if (controlModel.isScreenLayoutActive()) {
                    controlModel.syncScreenLayout(false);
                }
            }

            @Override
            public void onFailure(int errCode, @Nullable Types.Ignored extra) {
            }
        });
    }

    /**
     * Works in two states. The first call after control is released resets control and clears the
     * released flag. Each later call pushes the current layout, with the inspect flag, to the
     * controlled contact.
     */
    private void updateLocalControlState() {
        MxLog.info("是否首次本地控制", controlModel.isControlReleased());
        if (!controlModel.isControlReleased()) {
            mainModel.syncLayoutToContact(false, true, true, isInspecting());
            return;
        }
        conference.reSetControl();
        controlModel.setControlReleased(false);
    }

    /**
     * Core redraw, run on the main thread. It filters the speaker list through
     * isParticipantVisible and expands it into stream entries; a speaking member may yield both a
     * PPT and a camera entry. Entry i goes to view i, and views with no entry or a hidden one
     * become INVISIBLE. Example: 4 views with entries [A-ppt, A-cam, B] leave view 3 invisible.
     */
    public void refreshMemberViews() {
        if (!active) {
            MxLog.debug("invisible");
            return;
        }
        // Stored for scheduleDelayedRefresh, which aims at refreshDelay (2000 ms) after this time.
        lastRefreshTime = SystemClock.elapsedRealtime();
        List<IMHParticipant> participantList = new ArrayList<>(conferenceInfoModel.getSpeakerList());
        MxLog.debug(this, participantList);
        List<IMHParticipant> visibleParticipantList = new ArrayList<>();
        //Filter the visible participant in main screen
        List<IMHParticipant> removeList = new ArrayList<>();
        // Removals are collected first and applied with removeAll, so the list is not modified
        // while it is iterated.
        for (IMHParticipant participant : participantList) {
            if (!isParticipantVisible(participant)) {
                MxLog.debug("remove:", participant);
                removeList.add(participant);
            }
        }
        participantList.removeAll(removeList);
        // While local control or a pending refresh is active, every view is made unfocusable.
        // Otherwise the layout restores each view's normal setup.
        for(MHMemberCommonView memView : getMemberViews()){
            if (isLocalControlled() || isRefreshPending()) {
                memView.setFocusable(false);
            }else{
                getMainLayout().setupMemberView(memView);
            }
        }

        // Chairman's index in the filtered participant list, or -1 if absent. syncMenuPosition
        // compares it with focusedMemberIndex.
        int chairmanIndex = -1;
        IMHParticipant chairman = conferenceInfoModel.getChairmanParticipant();
        if (chairman != null) {
            chairmanIndex = participantList.indexOf(chairman);
        }
        // One timestamp is shared by every view in this pass for priority and state updates.
        long timeStamp = SystemClock.elapsedRealtime();
        Set<MHStreamDescription> streamDescriptions = new HashSet<>();
        StringBuffer sBuf = new StringBuffer();
        sBuf.append("主屏成员: ");
        MHMemberCommonView[] memberViews = getMemberViews();
        List<MHStreamPptOrNot> streamList = buildStreamDescriptions(participantList);
        for (int position = 0, len = memberViews.length; position < len; ++position) {
            MHMemberCommonView memberView = memberViews[position];
            IMHParticipant participantOfView = null;
            MHStreamPptOrNot streamDescriptionOrNot = null;
            if (position < streamList.size()) {
                streamDescriptionOrNot = streamList.get(position);
                participantOfView = streamDescriptionOrNot.getParticipant();
            }
            sBuf.append("\n").append(position);
            if (participantOfView != null) {
                sBuf.append("--id:")
                        .append(participantOfView.getUserId()).append("/")
                        .append(participantOfView.getMemberId())
                        .append(",name:").append(participantOfView.getName())
                        .append(",inConf:").append(participantOfView.isInConf())
                        .append(",lock:").append(conferenceInfoModel.isParticipantLocked(participantOfView))
                        .append(",mute:").append(participantOfView.isMute())
                        .append(",applyFloor:").append(participantOfView.isAppliedFloor())
                        .append(",videoStatusNormal:").append(participantOfView.isVideoStatusNormal())
                        .append(".");
            } else {
                sBuf.append("--null.");
            }
            if (participantOfView == null || !isParticipantVisible(participantOfView) || !getMainLayout().isMemberVisible(position)) {
                memberView.setVisibility(View.INVISIBLE);
                continue;
            }
            memberView.setVisibility(View.VISIBLE);
            // Slot 0 marks its participant as the priority member.
            if (position == 0) {
                conferenceInfoModel.setPriorityMember(participantOfView, timeStamp);
            }
            MHStreamDescription.LevelEnum streamLevel = resolveStreamLevel(streamDescriptionOrNot, memberView);
            // Until the info model is ready, views refresh when stream loading ends; once it is
            // ready, while the stream is running.
            IMHMemberView.RefreshMode refreshMode = IMHMemberView.RefreshMode.REFRESH_WHEN_STREAM_LOAD_END;
            if (conferenceModel.isInfoModelReady()) {
                refreshMode = IMHMemberView.RefreshMode.REFRESH_WHEN_STREAM_RUNNING;
            }
            memberView.setLevel(streamLevel);
            memberView.setConfMember(participantOfView, conference, refreshMode);
            conferenceInfoModel.updateParticipantState(participantOfView, timeStamp, conferenceInfoModel.isLocalControlOn());
            MHStreamDescription desc = new MHStreamDescription(participantOfView, streamLevel,
                    memberView.getDecoderView(), memberView.getPosition());

            // Only chairman camera streams and speaking members' streams are collected. A
            // chairman's PPT entry fails the first test but still passes the second when the
            // chairman is speaking.
            if (conferenceInfoModel.isChairmanParticipant(participantOfView) && streamLevel != MHStreamDescription.LevelEnum.PPT) {
                streamDescriptions.add(desc);
            } else if (conferenceInfoModel.isParticipantSpeaking(participantOfView)) {
                streamDescriptions.add(desc);
            } else {
                MxLog.debug("video unable or Lock");
            }
            visibleParticipantList.add(participantOfView);
        }
        // The collected streams go to the layout's preview levels and then to the info model,
        // together with the layout type and the members actually shown.
        getMainLayout().updatePreviewLevel(streamDescriptions);
        MxLog.debug(sBuf);
        conferenceInfoModel.applyStreamLayout(streamDescriptions,
                conferenceInfoModel.getLayoutType(),
                visibleParticipantList
        );
        // Moves or closes the member menu if the chairman's slot changed (see syncMenuPosition).
        syncMenuPosition(chairmanIndex);
        if (MHAppRuntimeInfo.isPresenterScreen()) {
            // On presenter screens, the alarm on a full-screen first view is hidden after every
            // redraw.
            showFullScreenMember();
        }
        // Signals that this redraw pass has finished.
        EventBus.getDefault().post(new MessageEventLoadStreamedEnd());
    }

    /**
     * PPT entries always use the PPT level; other entries ask the layout for the slot's level. The
     * entry must be non-null, which refreshMemberViews ensures by calling this only for views that
     * received one.
     */
    protected MHStreamDescription.LevelEnum resolveStreamLevel(
            MHStreamPptOrNot streamDescriptionOrNot, MHMemberCommonView memberView) {
        MHStreamDescription.LevelEnum streamLevel;
        if (streamDescriptionOrNot.isPpt()) {//PPT
            streamLevel = MHStreamDescription.LevelEnum.PPT;
        } else {
            streamLevel = getMainLayout().getStreamLevel(memberView);
        }
        return streamLevel;
    }

    /**
     * true resets control and switches to the default layout through switchLayout, which saves it
     * as the user's choice and sets layoutChanged. false pushes TILE_1 with view 0's participant
     * to all members, which requires a layout.
     */
    public void setLayoutActive(boolean active) {
        if (active) {
            if (conference != null) {
                conference.reSetControl();
            }
            switchLayout(getDefaultLayoutType(), true);
            refreshMemberViews();
        } else {
            List<IMHParticipant> participantList = new ArrayList<>();
            participantList.add(getMemberView(0).getParticipant());
            controlModel.syncLayoutToAll(IMHConference.LayoutType.TILE_1, participantList);
        }
    }

    /**
     * 判断当前成员是否可见
     */
    public boolean isParticipantVisible(IMHParticipant participant) {
        // Checks run in order and the first match decides. Hide-self on one's own view returns
        // false; local mute returns true. On a self-only screen, non-chairmen pass only their own
        // contact. Local control without PIP, or isShouldShow, returns true. Presenter screens
        // pass only the PPT shower, or everyone when there is none. Otherwise the PPT shower,
        // oneself, in-conference members, the chairman and locked members pass, so a member who
        // left and is unlocked returns false.
        boolean isHide = false;
        if (MHAppRuntimeInfo.isHideSelf() && participant.isMyself()) {
            return isHide;
        }
        if (conferenceInfoModel != null && conferenceInfoModel.isLocalMuted()) {
            isHide = true;
            return isHide;
        }
        if (!conference.imChairman() && MHAppRuntimeInfo.isSelfOnlyScreen() && !conference.isUserChangeLayout()) {
            return participant.getContactId() == ContactUtil.getMyId();
        }

        if (conference != null && ((conferenceInfoModel != null && conference.isLocalControl() && !conferenceInfoModel.isShowingPip()) || conference.isShouldShow())) {
            isHide = true;
            return isHide;
        }
        if (participant == null) {
            return isHide;
        } else {
            //仅显示主讲人画面
            if (MHAppRuntimeInfo.isPresenterScreen() && !conference.isUserChangeLayout()) {
                if (conference.getPptShower() == null) {
                    return true;
                }
                return conference.getPptShower() == participant;
            } else {
                if (conference.getPptShower() == participant) {
                    return true;
                }

                if (participant.isMyself()) {
                    return true;
                }

                if (!participant.isInConf() && participant != conferenceInfoModel.getChairmanParticipant()) {
                    if (conferenceInfoModel.isParticipantLocked(participant)) {
                        return true;
                    }
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * 生成成员及PPT视频流
     */
    private List<MHStreamPptOrNot> buildStreamDescriptions(List<IMHParticipant> participantList) {
        // Turns participants into ordered stream entries; the second constructor argument becomes
        // isPpt. Speaking slot 0 yields one entry flagged with isPCPPTShared in course conferences
        // or without PC PPT sharing. With sharing it yields a PPT entry plus, unless the member
        // hides the controller, a camera entry, the camera first when showPptFirst is set.
        // Example: A speaking with PPT shared and B silent, no flag: [A-ppt, A-cam, B-cam].
        List<MHStreamPptOrNot> list = new ArrayList<>();
        for (int position = 0, len = participantList.size(); position < len; ++position) {
            IMHParticipant participant = participantList.get(position);
            if (position == 0) {
                if (conferenceInfoModel.isParticipantSpeaking(participant)) {
                    if (conference.isCourseConf() || !conference.isPCPPTShared()) {
                        list.add(new MHStreamPptOrNot(participant, conference.isPCPPTShared()));
                    } else if (showPptFirst) {//添加PPT优先
                        if (participant != null && !participant.isHidingController()) {
                            list.add(new MHStreamPptOrNot(participant, false));
                        }
                        list.add(new MHStreamPptOrNot(participant, conference.isPCPPTShared()));
                    } else {//非PPT优先
                        list.add(new MHStreamPptOrNot(participant, conference.isPCPPTShared()));
                        if (participant != null && !participant.isHidingController()) {
                            list.add(new MHStreamPptOrNot(participant, false));
                        }
                    }
                } else {
                    // Silent slot 0 yields a single camera entry, except on presenter screens with
                    // PPT shared and no user layout change, where the entry takes the
                    // isPCPPTShared flag.
                    MHStreamPptOrNot detail = new MHStreamPptOrNot(participant, false);
                    if(MHAppRuntimeInfo.isPresenterScreen() && conference.isPPTShared() && !conference.isUserChangeLayout()){
                        detail = new MHStreamPptOrNot(participant, conference.isPCPPTShared());
                    }
                    list.add(detail);
                }
            } else {
                // Later speaking members yield a single entry in course conferences. Otherwise
                // they yield an entry flagged with isPCPPTShared followed by a camera entry,
                // unless the member hides the controller.
                if (conferenceInfoModel.isParticipantSpeaking(participant)) {
                    if (conference.isCourseConf()) {
                        list.add(new MHStreamPptOrNot(participant, conference.isPCPPTShared()));
                    } else {
                        list.add(new MHStreamPptOrNot(participant, conference.isPCPPTShared()));
                        if (participant != null && !participant.isHidingController()) {
                            list.add(new MHStreamPptOrNot(participant, false));
                        }
                    }

                } else {
                    list.add(new MHStreamPptOrNot(participant, false));
                }
            }
        }
        // Cleared on every build, so showPptFirst affects only the first redraw after it was set.
        showPptFirst = false;
        return list;
    }

    /**
     * 同步弹出菜单位置
     */
    void syncMenuPosition(int chairmanIndex) {
        // Keeps the member menu with the chairman after a redraw, and is skipped while savedFocus
        // is held. Only slots above 0 are followed. If the chairman's slot differs and is a
        // visible slot above 0, the menu reopens there; otherwise it is reset, focus goes to
        // visible view 1 and the index is cleared. Example: menu on slot 2 and chairman now
        // visible in slot 3, so the menu moves to 3.
        MHMemberCommonView[] memberViews = getMemberViews();
        if (savedFocus != null) {
            return;
        }

        if (focusedMemberIndex > 0) {
            if (chairmanIndex != focusedMemberIndex) {
                MxLog.debug("弹出菜单位置变化 ", focusedMemberIndex, chairmanIndex);

                if (chairmanIndex > 0 && chairmanIndex < memberViews.length && memberViews[chairmanIndex].getVisibility() == View.VISIBLE) {
                    focusedMemberIndex = chairmanIndex;
                    onMemberViewSelected(memberViews[focusedMemberIndex]);
                } else {
                    memberMenuView.resetItems();
                    if (memberViews.length > 1 && memberViews[1].getVisibility() == View.VISIBLE) {
                        memberViews[1].requestFocus();
                    }
                    focusedMemberIndex = -1;
                }
            } else {
                if (conferenceInfoModel.getChairmanParticipant() == null) {
                    if (focusedMemberIndex < memberViews.length && memberViews[focusedMemberIndex].getVisibility() == View.VISIBLE) {
                        memberViews[focusedMemberIndex].requestFocus();
                        focusedMemberIndex = -1;
                    }
                }
            }
        } else {
            focusedMemberIndex = -1;
        }
    }

    /**
     * Self-rescheduling poll tick. It stops once local control is off, refreshes the main screen
     * unless the member menu is open, then re-arms through schedulePollRefresh(false), which
     * derives the delay from the poll type.
     */
    Runnable pollRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!conferenceInfoModel.isLocalControlOn()) {
                return;
            }
            if (!memberMenuView.isMenuVisible()) {
                scheduleRefresh();
            }
            schedulePollRefresh(false);
        }
    };

    /**
     * Removes any tick pending on the progress handler first. immediately posts the tick to the
     * main thread at once. Otherwise, with local control on, the delay is the poll type's value
     * times 1000 for the four timed types, e.g. a value of 30 gives 30000 ms. Any other type,
     * including null treated as TYPE_NO, posts nothing.
     */
    public void schedulePollRefresh(boolean immediately) {
        ProgressHandler mainHandler = container.getProgressHandler();
        mainHandler.removeCallbacks(pollRefreshRunnable);
        if (immediately) {
            ThreadUtil.postMain(pollRefreshRunnable);
            return;
        } else {
            if (conferenceInfoModel.isLocalControlOn()) {
                IMHConference.PollType pollType = conferenceInfoModel.getPollType();
                if (pollType == null) {
                    pollType = IMHConference.PollType.TYPE_NO;
                }
                long duration = 0;
                switch (pollType) {
                    case TYPE_10S:
                    case TYPE_30S:
                    case TYPE_60S:
                    case TYPE_180S:
                        duration = pollType.getValue() * 1000;
                        break;
                    default:
                        duration = 0;
                        break;
                }
                if (duration > 0) {
                    mainHandler.postDelayed(pollRefreshRunnable, duration);
                }
            }
        }
    }

    /**
     * A fragment already marked shown runs onShow again on resume, restoring views and timers
     * after the activity was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (shown) {
            onShow();
        }
    }

    /**
     * Restores the screen when it becomes visible. It resets focus state, may start an automatic
     * layout switch, refreshes every view on TV, decides how members are chosen, re-arms the poll
     * tick, focuses a member unless focus was saved, and resumes patrol. Returns early while
     * mainModel is null.
     */
    @Override
    public void onShow() {
        super.onShow();
        MxLog.debug();
        if (mainModel == null) {
            return;
        }
        mainModel.refreshApplyFloorIds();
        focusedMemberIndex = -1;

        // Skipped only for a chairman on the main display. Everyone else gets the delayed
        // automatic switch when the default type differs and layoutChanged is false.
        if ((!conference.imChairman() || !MHAppRuntimeInfo.isMainDisplayed()) && shouldAutoSwitchLayout()) {
            scheduleDelayedRefresh();
        }

        if (MHConstants.isTv()) {
            MHMemberCommonView[] memberViews = getMemberViews();
            for (MHMemberCommonView memberView : memberViews) {
                memberView.resetAndRefresh();
            }

            // Branches in priority order. A controlled main display, or a guide conference with
            // speakers, redraws the current list. A controlled layout accepted by the container
            // does nothing. Otherwise the TV prepares the list and runs a fresh query.
            if (MHAppRuntimeInfo.isMainDisplayed() && isLayoutControlledNow()) {
                refreshMemberViews();
            } else if (conference.isGuide() && !conferenceInfoModel.getSpeakerList().isEmpty()) {
                refreshMemberViews();
                MxLog.debug("isGuide");
            } else if (conference.getLayoutControlType() != null &&
                    ((IFragmentContainer) container).onReceivedControlledLayout()) {
                MxLog.debug("controlled layout");
            } else if (MHConstants.isTv()) {
                if (conference != null) {
                    // A course conference with no in-conference list and no user layout change
                    // reloads participants. A take-floor edu conference with a COURSE op number
                    // and a roll-call target switches to the main talking classroom layout. Other
                    // non-edu cases clear the list so the query rebuilds it.
                    if (!conference.isUserChangeLayout() && !conference.isUserChangeLayoutInTakeAttend() && conference.isCourseConf() && conferenceInfoModel.getInConfList().size() == 0) {
                        //加载与会数据
                        conferenceInfoModel.reloadParticipants();
                    } else if (conference.imTakeFoorEdu()) {

                        //会控码包含 COURSE 且有点名成员时，才执行切换动作
                        boolean reserved = !StringUtil.isEmpty(conference.getOpNumber()) && conference.getOpNumber().contains("COURSE");
                        boolean canChange = reserved && conference.getTakeAttendance() != null;
                        if (canChange) {
                            conference.setTakeFoorEdu(true);
                            ConfLayoutWithRole layoutForEdu = ConfLayoutWithRole.mainTalkingClassroomLayout;
                            conferenceInfoModel.setParticipantList(
                                    layoutForEdu.selectParticipants(conference, new ArrayList<>(conference.getParticipants()))
                            );
                            switchLayout(layoutForEdu.getLayoutType(), true);
                        }

                    }else if(!isEduLayoutMode()){
                        conferenceInfoModel.setParticipantList(null);
                    }
                }
                // Runs for all three cases above, after the list was reloaded, set or cleared.
                refreshMainScreenNow();
            }
        }

        // Re-arms the poll tick that onHide removed.
        schedulePollRefresh(false);

        if (savedFocus == null) {
            // Focus goes to a member with controls visible in every screen mode except GRID.
            final boolean controlsVisible = conferenceInfoModel.getScreenMode() != ConferenceScreen.ConferenceScreenEnum.GRID;
            if (getMainLayout() != null) {
                getMainLayout().focusMember(controlsVisible);
            }
        }
        conferenceInfoModel.removeParticipant(null);
        //刷新点名界面
        refreshConfPanel();
        refreshInspectPanel();
        MxLog.debug("onshow-----");
        // Patrol resumes with its current page and, for a timed cycle, a fresh delay of
        // inspectIntervalSeconds, replacing whatever onHide removed.
        if (isInspecting()) {
            loadInspectCurrent();
            if (inspectIntervalSeconds != 0) {
                ThreadUtil.removeMainCallbacks(inspectCycleRunnable);
                ThreadUtil.postMainDelayed(inspectIntervalSeconds * 1000L, inspectCycleRunnable);
            }
        }
    }

    /**
     * Subclass hook called by pinMemberToMain with the member id, or -1 when there is none.
     */
    protected abstract void onMemberViewCountChanged(int memberId);

    protected abstract void onTakeAttendanceTop();

    /**
     * Undoes onShow's timers. It clears menu focus, removes the poll tick and the patrol cycle,
     * and hides every view's surface. On KitKat TVs with a nonzero VOID_FLASH_GREEN_MODE
     * preference, the stream layout is also cleared with nulls.
     */
    @Override
    public void onHide() {
        super.onHide();
        focusedMemberIndex = -1;
        conferenceInfoModel.removeParticipant(null);
        container.getProgressHandler().removeCallbacks(pollRefreshRunnable);
        MxLog.debug("onhide-----");
        if (isInspecting()) {
            ThreadUtil.removeMainCallbacks(inspectCycleRunnable);
        }
        MHMemberCommonView[] memViews = getMemberViews();
        for(MHMemberCommonView memview : memViews){
            memview.hideSurfaceView();
        }
        if (MHConstants.isTv()) {
            int mode = MHLinphonePreference.getInstance().VOID_FLASH_GREEN_MODE.get();
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && mode != 0 && conferenceInfoModel != null) {
                conferenceInfoModel.applyStreamLayout(null, null, null);
            }
        }
    }

    /**
     * Releases in this order: the poll tick, conference watchers, the main model, the participant
     * watcher, the patrol (stopped only while allowed), and the tips adapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        container.getProgressHandler().removeCallbacks(pollRefreshRunnable);
        confWatcher.removeAll();
        mainModel.release();
        conference.removeWatcher(participantWatcher);
        if (mainModel.isPatrolAllowed()) {
            stopInspecting();
        }
        tipsAdapter.release();
    }

    /**
     * Message text of each tip, in list order; empty when there are no tips.
     */
    private List<String> getTipMessages() {
        List<String> messages = new ArrayList<>();
        if (confTipsList.size() > 0) {
            for (ConfTips item : confTipsList) {
                messages.add(item.getMessage());
            }
        }
        return messages;
    }

    /**
     * Same de-duplication as addTip but with its own timestamp, lastTipTime, so missed-call tips
     * and other tips never suppress each other.
     */
    void addMissedCallTip(String name) {
        String message = "未接来电,来自" + name;
        boolean isExist = false;
        final ConfTips conftipsitem = new ConfTips(false, message);
        conftipsitem.setMissedCall(true);
        if (confTipsList.size() > 0) {
            List<String> messages = getTipMessages();
            for (String tipMessage : messages) {
                if (tipMessage.equals(message) && SystemClock.elapsedRealtime() - lastTipTime < 1000) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                confTipsList.add(conftipsitem);
            }
        } else {
            confTipsList.add(conftipsitem);
        }
        lastTipTime = SystemClock.elapsedRealtime();
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                tipsAdapter.setData(confTipsList);
            }
        });
    }

    /**
     * Adds a tip unless the same text is already listed and the previous addTip call was under
     * 1000 ms ago. lastAlarmTime moves on every call, skipped or not: "X" at 0 ms is added, at 600
     * ms skipped, at 1600 ms added again because 1600 - 600 is not below 1000. The adapter gets
     * the whole list on the main thread.
     */
    void addTip(final boolean alarm, final String message) {
        final ConfTips confTips = new ConfTips(alarm, message);
        boolean isExist = false;
        if (confTipsList.size() > 0) {
            List<String> messages = getTipMessages();
            for (String tipMessage : messages) {
                if (tipMessage.equals(message) && SystemClock.elapsedRealtime() - lastAlarmTime < 1000) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                confTipsList.add(confTips);
            }
        } else {
            confTipsList.add(confTips);
        }
        lastAlarmTime = SystemClock.elapsedRealtime();
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                tipsAdapter.setData(confTipsList);
            }
        });
    }

    /**
     * 刷新轮询
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventRefreshPoll event) {
        MxLog.debug();
        // Re-arms the poll tick for the current poll type; ignored while inactive.
        if (!active) {
            return;
        }

        schedulePollRefresh(false);
    }

    /**
     * Requests from elsewhere to show a member first go through the same leave and lock checks as
     * the menu item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventShowInMainScreen event) {
        bringToMainScreen(event.getParticipant());
    }

    /**
     * TV only. Ignored when the conference is missing or ended, or while local control or remote
     * control is on. Otherwise a needSync event pushes the layout to all members under strict
     * sync.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventControl event) {
        MxLog.debug();
        if (!MHConstants.isTv()) {
            return;
        }
        if (conference == null || conference.isEnded()) {
            MxLog.info("conference == null || conference.isEnded()");
            return;
        }
        if (conference.isLocalControl() || controlModel.isRemoteControlling()) {
            return;
        }

        if (event.needSync && conference.isStrictSyncLocal()) {
            mainModel.syncLayoutToAllMembers(null);
        }
    }

    /**
     * Only the two-view PIP layout shares its small view's position. The event's rectangle goes to
     * all members together with the parent's size, or the display size while the parent still
     * measures 0. Both views must exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHMemberView.EventMessageMemberViewLayoutChanged event) {
        MxLog.debug("MemberViewLayoutRect send");
        if (conference == null || conference.isEnded()) {
            MxLog.info("conference == null || conference.isEnded()");
            return;
        }

        ConferenceMainLayout mainLayout = getMainLayout();
        if (mainLayout != null && mainLayout instanceof ConferenceMainLayout_2_pip) {
            MHMemberCommonView[] memberCommonViewArray = mainLayout.getNestedFragmentManager();
            if (memberCommonViewArray[0] == null || memberCommonViewArray[1] == null) {
                return;
            }

            View parentView = (View) memberCommonViewArray[1].getParent();
            int screenWidht = parentView.getWidth();
            int screenHeight = parentView.getHeight();

            if (screenWidht == 0 || screenHeight == 0) {
                Rect rect = MHAppRuntimeInfo.getDisplayRect();
                screenWidht = rect.width();
                screenHeight = rect.height();
            }

            ConfLayoutControl.MemberViewLayoutRect MemberViewLayoutRect = new ConfLayoutControl.MemberViewLayoutRect();
            MemberViewLayoutRect.left = event.left;
            MemberViewLayoutRect.top = event.top;
            MemberViewLayoutRect.right = event.right;
            MemberViewLayoutRect.bottom = event.bottom;
            MemberViewLayoutRect.widthMax = screenWidht;
            MemberViewLayoutRect.heightMax = screenHeight;

            mainModel.syncLayoutToAllMembers(MemberViewLayoutRect);
        }
    }

    /**
     * Shows the inviting indicator on a full-screen first view while no video is running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventIsVideoIng event) {
        MxLog.debug();
        MHMemberCommonView mView = getMemberView(0);
        if (mView != null && mView instanceof MHMemberFullScreenView) {
            ((MHMemberFullScreenView) mView).setInvitingVisible(!event.isVideoing());
        }
    }

    /**
     * Only unlocks schedule a refresh; lock events are ignored, as is everything while inactive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventLockStatus event) {
        if (!active || event.isLocked()) {
            return;
        }
        event.getParticipant();
        scheduleRefresh();
    }

    /**
     * Layout switch requests are obeyed except by a chairman on the main display. They go through
     * switchLayout, so they count as a deliberate choice and end automatic switching.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventSwitchLayout event) {
        if (conference.imChairman() && MHAppRuntimeInfo.isMainDisplayed()) {
            return;
        }
        switchLayout(event.getLayoutType(), event.isWithPoll());
    }

    /**
     * Ignored while inactive, on the main display, or with video polling on. Non-guide course
     * conferences with an empty in-conference list reload participants, unless this device is a
     * master and chairman. Under all-strict sync, an EDU_APPLY_CANCEL event applies the controlled
     * member list instead. All other cases may switch layout automatically and always schedule a
     * refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceMainModel.MessageEventLoadStream event) {
        if(!active) {
            MxLog.debug("invisible");
            return;
        }
        if (MHAppRuntimeInfo.isMainDisplayed()) {
            return;
        }
        if (conferenceInfoModel.isVideoOn()) {
            MxLog.debug("isPollingCandidates");
            return;
        }
        if (!conference.isGuide() && (!conference.imChairman() || !MHAppRuntimeInfo.getCurrentDevice().isMaster())
                && conference.isCourseConf() && conferenceInfoModel.getInConfList().size() == 0) {
            MxLog.debug("isSimpleEduLayoutConf, refreshSimpleEduLayout");
            boolean mhAllStrictSync = conference.isAllStrictSync();
            if (mhAllStrictSync) {
                if (event.getType() != null && event.getType() == MHConferenceMainModel.LoadStreamType.EDU_APPLY_CANCEL) {
                    applyControlledLayoutMembers();
                } else {
                    conferenceInfoModel.reloadParticipants();
                }
            } else {
                conferenceInfoModel.reloadParticipants();
            }
            return;
        }

        if (shouldAutoSwitchLayout()) {
            scheduleDelayedRefresh();
        }
        scheduleRefresh();
    }

    /**
     * Builds the list in control order. For each controlled uid, every participant whose numeric
     * user id matches is appended, so [7,3] yields the member with id 7 and then the one with id
     * 3. Empty ids are skipped, and a non-numeric id makes Long.parseLong throw
     * NumberFormatException. The control layout type is then applied without counting as a
     * deliberate switch.
     */
    void applyControlledLayoutMembers() {
        if (conference == null || conference.isEnded()) {
            return;
        }
        List<IMHParticipant> controlledList = new ArrayList<>();
        for (long uid : conference.getLayoutControlMemberList()) {
            for (IMHParticipant member : conferenceInfoModel.getParticipants()) {
                if (!StringUtil.isEmpty(member.getUserId()) && uid == Long.parseLong(member.getUserId())) {
                    controlledList.add(member);
                }
            }
        }
        conferenceInfoModel.setParticipantList(controlledList);
        switchLayoutNoRefresh(conference.getLayoutControlType(), true, false);
    }

    /**
     * Master chairmen, and anyone with automatic switching off, redraw only when a slot could
     * change. With 4 views all showing and 5 members in conference nothing happens; with 3 in
     * conference a refresh is scheduled. Others take the delayed automatic switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventMemberCountOfInConfChanged event) {
        if (!active) {
            MxLog.debug("invisible");
            return;
        }
        if (conferenceInfoModel.isVideoOn()) {
            MxLog.debug("isPollingCandidates");
            return;
        }
        if ((MHAppRuntimeInfo.getCurrentDevice().isMaster() && conference.imChairman()) || !shouldAutoSwitchLayout()) {
            int viewCount = getLayoutViewCount();
            int inConfCount = conference.getMemberCountOfInConf();
            MHMemberCommonView[] memberViews = getMemberViews();
            int showCount = 0;
            for (MHMemberCommonView memberView : memberViews) {
                if (memberView.getParticipant() != null && memberView.getVisibility() == View.VISIBLE) {
                    ++showCount;
                }
            }
            if (showCount >= viewCount && inConfCount >= viewCount) {
                MxLog.debug("currentCount >= viewsCount && inConfCount >= viewsCount, ignored");
                return;
            }
            scheduleRefresh();
        } else {
            scheduleDelayedRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventFilterCountOfInConfChanged event) {
        if (!active) {
            return;
        }
        // May switch layout automatically, and always schedules a refresh while active.
        if (shouldAutoSwitchLayout()) {
            scheduleDelayedRefresh();
        }
        scheduleRefresh();
    }

    /**
     * Adds an inviting tip for each invited contact still outside the conference; ids with no
     * participant are skipped. Non-TV devices also try the automatic layout switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventInviteFinish event) {
        if (!active) {
            return;
        }
        for (Long userId : event.getContactIds()) {
            IMHParticipant participant = conference.getMemberByUserId(userId);
            if (participant != null && !participant.isInConf()) {
                addTip(false, "正在邀请" + participant.getName() + "入会");
            }
        }
        if (!MHConstants.isTv()) {
            scheduleDelayedRefresh();
        }
    }

    /**
     * Handles PPT start and stop while active and the conference runs. Direct refresh mode queries
     * at once, and non-master devices under layout control ignore the event. Otherwise the list is
     * reset and a refresh scheduled, a toast names a sharer missing from the speaker list,
     * non-course conferences may switch to the default layout, and non-main-display course
     * conferences without user layout changes reload participants.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventPPTShared event) {
        MxLog.info("MessageEventPPTShared, isVisible=" + active);
        if (!active) {
            return;
        }
        if (conference.isEnded()) {
            return;
        }

        if (MHAppRuntimeInfo.isDirectPptRefresh()) {
            refreshMainScreenNow();
            return;
        }

        if (!MHAppRuntimeInfo.getCurrentDevice().isMaster() && isLayoutControlledNow()) {
            MxLog.info("isLayoutControlled");
            return;
        }

        if (conference.isPPTShared() && conference.getPptShower() != null) {
            if (!conferenceInfoModel.getSpeakerList().contains(conference.getPptShower())) {
                WidgetUtil.showToast(conference.getPptShower().getName() + " 已经开始共享屏幕");
            }
            refreshPptLayout();
        } else {
            refreshLayoutNoPpt();
        }

        if (!conference.isCourseConf() && shouldAutoSwitchLayout()) {
            switchLayoutNoRefresh(getDefaultLayoutType(), true, false);
        }

        MxLog.info(MHAppRuntimeInfo.isMainDisplayed(),
                MHConstants.isApp(),
                conference.isUserChangeLayout(),
                conference.isUserChangeLayoutInTakeAttend(),
                conference.isCourseConf()
        );
        if (!MHAppRuntimeInfo.isMainDisplayed()
                && !MHConstants.isApp()
                && !conference.isUserChangeLayout()
                && !conference.isUserChangeLayoutInTakeAttend()
                && conference.isCourseConf()) {
            //加载与会数据
            conferenceInfoModel.reloadParticipants();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceMainModel.MessageEventTakeAttendanceIsTop event) {
        onTakeAttendanceTop();
    }

    /**
     * Both refresh variants clear the participant list outside edu mode, so the next query
     * rebuilds it with the PPT change, then schedule a refresh. refreshPptLayout does nothing
     * unless PPT is shared; refreshLayoutNoPpt runs whenever a conference exists.
     */
    protected void refreshPptLayout() {
        if (conference == null || !conference.isPPTShared()) {
            return;
        }
        if (!isEduLayoutMode()) {
            conferenceInfoModel.setParticipantList(null);
        }
        scheduleRefresh();
    }

    protected void refreshLayoutNoPpt() {
        if (conference == null) {
            return;
        }
        if (!isEduLayoutMode()) {
            conferenceInfoModel.setParticipantList(null);
        }
        scheduleRefresh();
    }

    /**
     * On the app, when a Linphone core exists, its video is muted while the event says disabled
     * and unmuted when enabled, and the info model's flag is set as well. Elsewhere, enabling
     * redraws the views and disabling clears the stream layout with nulls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventVideoEnable event) {
        if (!active) {
            return;
        }
        MxLog.debug(event.isEnabled());
        if (event.isEnabled()) {
            if (MHConstants.isApp()) {
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) {
                    conferenceInfoModel.setVideoEnabled(false);
                    lc.muteVideo(false);
                }
            } else {
                refreshMemberViews();
            }
        } else {
            if (MHConstants.isApp()) {
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) {
                    conferenceInfoModel.setVideoEnabled(true);
                    lc.muteVideo(true);
                }
            } else {
                conferenceInfoModel.applyStreamLayout(null, null, null);
            }
        }
    }

    /**
     * COMMON and ALARM go through addTip with the matching alarm flag; MISS_CALL goes through
     * addMissedCallTip with the message as the caller name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceMainModel.MessageEventNotify event) {
        if (!active) {
            return;
        }
        String message = event.getMessage();
        switch (event.getType()) {
            case COMMON: {
                addTip(false, message);
            }
            break;
            case ALARM: {
                addTip(true, message);
            }
            break;
            case MISS_CALL: {
                addMissedCallTip(message);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceMainModel.MessageEventSpeakers event) {
        if (!active) {
            return;
        }
        refreshSpeakers();
    }

    /**
     * TV only. The key code is parsed as an integer, which throws NumberFormatException if it is
     * not numeric. Codes 29 to 32 and 35 are pushed with type 0 to the participant in view 0, and
     * a notice naming this user and that participant goes to every in-conference member. Code 33
     * moves the group's main class member first, 34 the main lecturer; both stop without a group
     * or with an id of 0 or less. Other codes do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventToGoCamera event) {
        if (!MHConstants.isTv()) {
            return;
        }
        int messageType = Integer.valueOf(event.getKeyCode());
        MHIGroup group = GroupUtil.getGroupOrWait(conference.getGroupId());
        switch (messageType) {
            case 29:
            case 30:
            case 31:
            case 32:
            case 35: {
                HashMap<String, String> param = new HashMap<>();
                param.put("keycode", messageType + "");
                param.put("type", "0");
                // Requires a layout, since getMemberView(0) throws on an empty view array.
                IMHParticipant participant = getMemberView(0).getParticipant();
                if (participant != null) {
                    MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, participant.getContactId(), param);
                }
                //广播提示
                IMHParticipant beOperaParticipant = getMemberView(0).getParticipant();
                HashMap<String, String> broadParam = new HashMap<>();
                broadParam.put("ToastChnagePreset", "ToastChnagePreset");
                broadParam.put("operaName", ContactUtil.getMyContact().getDisplayName());
                broadParam.put("type", "0");
                if (beOperaParticipant != null) {
                    broadParam.put("beOperaName", beOperaParticipant.getName());
                }
                Set<IMHParticipant> participantSet = this.conference.getParticipants();
                if (participantSet != null && participantSet.size() > 0) {
                    for (IMHParticipant iParticipant : participantSet) {
                        if (iParticipant != null && iParticipant.isInConf()) {
                            MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, iParticipant.getContactId(), broadParam);
                        }
                    }
                }
            }
            break;
            case 33: {
                if (group == null) {
                    return;
                }
                if (group.getMainClassId() <= 0) {
                    return;
                }
                IMHParticipant participant = conference.getMemberByUserId(group.getMainClassId());
                if (participant != null) {
                    moveParticipantFirst(participant);
                } else {
                    WidgetUtil.showToast("操作失败.当前用户已离会.");
                }
            }
            break;
            case 34: {
                if (group == null) {
                    return;
                }
                if (group.getMainLecturerId() <= 0) {
                    return;
                }
                IMHParticipant participant = conference.getMemberByUserId(group.getMainLecturerId());
                if (participant != null) {
                    moveParticipantFirst(participant);
                } else {
                    WidgetUtil.showToast("操作失败.当前用户已离会.");
                }
            }
            break;
        }
    }

    /**
     * Rebuilds the speaker names on the main thread from the current speaking ids, skipping ids
     * with no member. It leaves the grid untouched when the speakers preference kept the adapter
     * null.
     */
    void refreshSpeakers() {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                Set<Integer> speakers = conference.getSpeakingMembers();
                List<String> names = new ArrayList<>();
                for (int memberId : speakers) {
                    IMHParticipant participant = conference.getMemberByMemberId(memberId);
                    if (participant != null) {
                        names.add(participant.getName());
                    }
                }
                if (speakersAdapter != null) {
                    speakersAdapter.setData(names);
                }
            }
        });
    }

    /**
     * The alarm text follows visible. A full-screen first view hides its own alarm while the text
     * shows, and always hides it on presenter screens.
     */
    public void setAlarmVisible(boolean visible) {
        alarmTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        MHMemberCommonView mView = getMemberView(0);
        if (mView instanceof MHMemberFullScreenView) {
            if (MHAppRuntimeInfo.isPresenterScreen()) {
                ((MHMemberFullScreenView) mView).setAlarmHidden(true);
            } else {
                ((MHMemberFullScreenView) mView).setAlarmHidden(visible);
            }
        }
    }

    public void showFullScreenMember() {
        MHMemberCommonView mView = getMemberView(0);
        if (mView instanceof MHMemberFullScreenView) {
            ((MHMemberFullScreenView) mView).setAlarmHidden(true);
        }
    }

    /**
     * Keeps the input order and drops ids that match no participant.
     */
    private List<IMHParticipant> resolveParticipants(Collection<Long> layoutMembers) {
        List<IMHParticipant> members = new LinkedList<>();
        for (long m : layoutMembers) {
            IMHParticipant p = conference.getMemberByUserId(m);
            if (p != null) {
                members.add(p);
            }
        }
        return members;
    }

    /**
     * Replaces the model's participant list directly, whereas setLayoutMembersByUserIds only marks
     * the ids as checked in the model.
     */
    public void setLayoutMembers(List<Long> layoutMembers) {
        conferenceInfoModel.setParticipantList(resolveParticipants(layoutMembers));
    }

    public void setLayoutMembersByUserIds(Collection<Long> layoutMembers) {
        conferenceInfoModel.setMemberIdsChecked(layoutMembers, true);
    }

    public ConferenceMainLayout getMainLayout() {
        return mainLayout;
    }

    public abstract Bitmap getPlaceholderBitmapLeft();

    public abstract Bitmap getPlaceholderBitmapRight();

    /**
     * Maps each layout type to its layout class. Tiled and surround types also get the left and
     * right placeholder bitmaps from the subclass, and grids pass their row and column counts. Any
     * other type throws UnsupportedOperationException.
     */
    private ConferenceMainLayout createLayout(IMHConference.LayoutType layoutType) {
        switch (layoutType) {
            case PIP:
                return ConferenceMainLayout_pip.newInstance(this, conference);
            case PIP_2:
                return ConferenceMainLayout_2_pip.newInstance(this, conference);
            case TILE_1:
                return ConferenceMainLayout_1.newInstance(this, conference);
            case TILE_2:
                return ConferenceMainLayout_2.newInstance(this, conference,
                        getPlaceholderBitmapLeft(), getPlaceholderBitmapRight());
            case TILE_3:
                return ConferenceMainLayout_3.newInstance(this, conference,
                        getPlaceholderBitmapLeft(), getPlaceholderBitmapRight());
            case TILE_4:
                return ConferenceMainLayout_4.newInstance(this, conference,
                        getPlaceholderBitmapLeft(), getPlaceholderBitmapRight());
            case SURROUND_6:
                return ConferenceMainLayout_surround6.newInstance(this, conference,
                        getPlaceholderBitmapLeft(), getPlaceholderBitmapRight());
            case SURROUND_8:
                return ConferenceMainLayout_surround8.newInstance(this, conference,
                        getPlaceholderBitmapLeft(), getPlaceholderBitmapRight());
            case SURROUND_10:
                return ConferenceMainLayout_surround10.newInstance(this, conference,
                        getPlaceholderBitmapLeft(), getPlaceholderBitmapRight());
            case GRID_2X2:
                return ConferenceMainLayout_NxN.newInstance(this, conference, 2, 2,
                        getPlaceholderBitmapLeft(), getPlaceholderBitmapRight());
            case GRID_3X3:
                return ConferenceMainLayout_NxN.newInstance(this, conference, 3, 3,
                        getPlaceholderBitmapLeft(), getPlaceholderBitmapRight());
            case GRID_4X4:
                return ConferenceMainLayout_NxN.newInstance(this, conference, 4, 4,
                        getPlaceholderBitmapLeft(), getPlaceholderBitmapRight());
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Entry point for deliberate switches. The type is saved to the layoutUserSet preference, and
     * layoutChangeByCount is passed as true, which sets layoutChanged and ends automatic
     * switching.
     */
    public void switchLayout(IMHConference.LayoutType layoutType, boolean withPoll) {
        MxLog.debug(layoutType, withPoll);
        if (layoutType != null) {
            MHAppPreference.getInstance().layoutUserSet.set(layoutType.getValue());
        }
        switchLayoutNoRefresh(layoutType, withPoll, true);
    }

    /**
     * A single-element array serves as both lock object and flag. It is true while a delayed
     * automatic switch is pending, so scheduleDelayedRefresh queues at most one at a time.
     */
    final boolean[] refreshLock = new boolean[]{false};
    private long lastRefreshTime = 0;

    /**
     * The delay aims at refreshDelay after the last redraw: a last redraw at 10000 ms and now
     * 10500 ms gives 1500 ms, and after more than 2000 ms the computed delay is zero or negative.
     * When the runnable runs it clears the flag and checks shouldAutoSwitchLayout again, since
     * layoutChanged or the default type may have changed during the wait.
     */
    void scheduleDelayedRefresh() {
        MxLog.debug();
        synchronized (refreshLock) {
            if (refreshLock[0]) {
                return;
            }
            refreshLock[0] = true;
        }
        final long currentRefreshTime = SystemClock.elapsedRealtime();
        final long delay = lastRefreshTime + refreshDelay - currentRefreshTime;
        ThreadUtil.postMainDelayed(delay, new Runnable() {
            @Override
            public void run() {
                synchronized (refreshLock) {
                    refreshLock[0] = false;
                }
                if (shouldAutoSwitchLayout()) {
                    switchLayoutNoRefresh(getDefaultLayoutType(), true, false);
                }
            }
        });
    }

    /**
     * Applies a layout without saving a user preference. The layoutChangeByCount flag alone
     * decides whether layoutChanged is set.
     */
    public void switchLayoutNoRefresh(IMHConference.LayoutType layoutType, boolean withPoll, boolean layoutChangeByCount) {
        MxLog.debug(layoutType, withPoll, layoutChangeByCount);
        applyLayout(layoutType, withPoll, layoutChangeByCount, false);
    }

    /**
     * Ignores a null type or a missing or ended conference. A new layout is built only when there
     * is none yet, isInifitedClass is set, the type differs, or control was released; otherwise
     * only withPoll triggers a redraw. The focused slot is restored in the new layout when it
     * exists: focus on slot 2 of GRID_2X2 followed by a switch to TILE_1 finds no slot 2, so
     * nothing is focused.
     */
    protected void applyLayout(IMHConference.LayoutType layoutType, boolean withPoll, boolean layoutChangeByCount, boolean isInifitedClass) {
        MxLog.debug(layoutType, withPoll, layoutChangeByCount, isInifitedClass);
        if (layoutType == null) {
            return;
        }
        if (conference == null || conference.isEnded()) {
            return;
        }

        if (layoutChangeByCount) {
            layoutChanged = true;
        }

        if (mainLayout == null || isInifitedClass ||
                conferenceInfoModel.getLayoutType() != layoutType || controlModel.isControlReleased()) {
            // Captured before the old layout is replaced, since its views are gone afterwards.
            View memberView = container.getCurrentFocus();
            int position = SundryUtil.indexOf(getMemberViews(), memberView);

            final ConferenceMainLayout layout = createLayout(layoutType);
            layout.createView(layoutInflater, container2);

            // The first layout is added and later ones replace it. This separates the initial add
            // from swapping out an existing layout.
            if (mainLayout == null) {
                addFragment(R.id.mainLayoutContainer, layout, false, null);
            } else {
                replaceFragment(R.id.mainLayoutContainer, layout, null);
            }
            // Model type, field and view tags are all updated right after the fragment
            // transaction, before focus and refresh read them.
            conferenceInfoModel.setLayoutType(layoutType);
            mainLayout = layout;
            updateMemberViewTags();
            // With no previous focused slot, or while local control or patrol is on, default focus
            // is applied only when no view has focus at all.
            if (position < 0 || isLocalControlled() || isInspecting()) {
                if (memberView == null) {
                    getMainLayout().focusMember(true);
                }
            } else {
                MHMemberCommonView memberViewOfPosition = getMemberViewAt(position);
                if (memberViewOfPosition != null) {
                    memberViewOfPosition.requestFocus();
                }
            }
            // Handled at the end of this class: it restarts an active patrol for the new view
            // count, or redraws while a refresh is pending.
            EventBus.getDefault().post(new SwitchLayoutRefresh());
            // Course conferences with withPoll set and not layoutChangeByCount redraw at once, as
            // does a chairman on the main display. Everyone else waits for the scheduled query, so
            // the participant set is fetched for the new view count.
            if (conference.isCourseConf() && withPoll && !layoutChangeByCount) {
                refreshMemberViews();
            } else {
                //管理员已进入主界面，推送切换画面执行实际首页刷新
                if (conference.imChairman() && MHAppRuntimeInfo.isMainDisplayed()) {
                    refreshMemberViews();
                } else {
                    scheduleRefresh();
                }
            }
        } else if (withPoll) {
            refreshMemberViews();
        }
    }

    public boolean isLayoutLocked() {
        return this.layoutChanged;
    }

    /**
     * Stops automatic layout switching for the rest of the fragment's life (see layoutChanged).
     */
    public void lockLayout() {
        this.layoutChanged = true;
    }

    /**
     * True only when no deliberate switch happened and the default type differs from the current
     * one, so repeated calls with an unchanged count do nothing.
     */
    protected boolean shouldAutoSwitchLayout() {
        return !layoutChanged && getDefaultLayoutType() != conferenceInfoModel.getLayoutType();
    }

    /**
     * PIP mode is a product setting: it holds when getProductType() equals 1.
     */
    private boolean isPipLayoutEnabled() {
        return 1 == SharePreferenceUtil.getProductType();
    }

    private boolean isLabRecording(){
        return conference.isLabRecord();
    }

    /**
     * Picks a layout for the current state. TILE_1 is forced for self-only or presenter screens of
     * non-chairmen, single-screen publishing lessons and lab recording. E-gov non-chairmen get the
     * control type, and course conferences always get PIP. Otherwise the number of slots needed
     * chooses the type.
     */
    protected IMHConference.LayoutType getDefaultLayoutType() {
        if (conference == null) {
            return IMHConference.LayoutType.TILE_1;
        }

        if (!conference.imChairman() && !conference.isUserChangeLayout() && (MHAppRuntimeInfo.isSelfOnlyScreen() || MHAppRuntimeInfo.isPresenterScreen())) {
            return IMHConference.LayoutType.TILE_1;
        }
        boolean singleScreenPublish = conference.getGroup() != null && conference.isCourseConf() && MHAppRuntimeInfo.isSingleScreenPublish() && conference.isLessonClass();
        if (singleScreenPublish && !conference.isUserChangeLayout()) {
            return IMHConference.LayoutType.TILE_1;
        }
        if(isLabRecording()){
            return IMHConference.LayoutType.TILE_1;
        }
        if (conference.getLayoutControlType() != null && conference.isEGov() && !conference.imChairman()) {
            MxLog.info("已全局控，直接返回全局控的布局");
            return conference.getLayoutControlType();
        }
        //教务会议直接返回画中画布局
        if (conference.isCourseConf()) {
            return IMHConference.LayoutType.PIP;
        }

        // The slot count starts from the PIP layout count plus one while PIP is showing, or else
        // from the in-conference member count, and is then adjusted below.
        int onlineMemberCount;
        if (conferenceInfoModel.isShowingPip()) {
            onlineMemberCount = conferenceInfoModel.getLayoutCount() + 1;
            MxLog.debug("filtering:", onlineMemberCount);
        } else {
            onlineMemberCount = conference.getMemberCountOfInConf();
            MxLog.debug(onlineMemberCount);
        }
        // Listed members who are not in conference add a slot, and so do members whose contact is
        // absent while PIP is showing.
        for (IMHParticipant participant : conferenceInfoModel.getInConfList()) {
            if (!participant.isInConf()) {
                ++onlineMemberCount;
                continue;
            }
            if (conferenceInfoModel.isShowingPip() && !conferenceInfoModel.isContactInConf(participant.getContactId())) {
                ++onlineMemberCount;
            }
        }
        // Together with the next check, a shared PPT with a known shower adds exactly one slot
        // whether or not the shower hides the controller, because course conferences have already
        // returned PIP.
        if (!conference.isCourseConf() && conference.isPPTShared() && conference.getPptShower() != null && !conference.getPptShower().isHidingController()) {//PPT添加为单独画面
            ++onlineMemberCount;
        }
        if (conference.isPPTShared() && conference.getPptShower() != null && conference.getPptShower().isHidingController()) {
            onlineMemberCount = onlineMemberCount + 1;
        }
        MxLog.debug(onlineMemberCount);
        // Up to 2 slots give PIP, 3 TILE_3, 4 GRID_2X2, 5 or 6 SURROUND_6, 7 or 8 SURROUND_8, and
        // 9 or more SURROUND_10; the app build stops at SURROUND_6. Example: 3 members in
        // conference, one listed member outside it and a shared PPT give 5 slots and SURROUND_6.
        switch (onlineMemberCount) {
            case 0:
            case 1:
                return conference.isCourseConf() ? IMHConference.LayoutType.PIP_2 : IMHConference.LayoutType.PIP;
            case 2:
                return conference.isCourseConf() ? IMHConference.LayoutType.PIP_2 : IMHConference.LayoutType.PIP;
            case 3:
                return IMHConference.LayoutType.TILE_3;
            case 4:
                return IMHConference.LayoutType.GRID_2X2;
            case 5:
            case 6:
                return IMHConference.LayoutType.SURROUND_6;
            case 7:
            case 8:
                return MHConstants.isApp() ? IMHConference.LayoutType.SURROUND_6 : IMHConference.LayoutType.SURROUND_8;
            case 9:
            case 10:
                return MHConstants.isApp() ? IMHConference.LayoutType.SURROUND_6 : IMHConference.LayoutType.SURROUND_10;
            default:
                return MHConstants.isApp() ? IMHConference.LayoutType.SURROUND_6 : IMHConference.LayoutType.SURROUND_10;
        }
    }


    /**
     * Only the two PIP layout classes have a focus mode; with any other layout the call does
     * nothing.
     */
    public void setPipEnabled(boolean enabled) {
        ConferenceMainLayout layout = getMainLayout();
        if (layout instanceof ConferenceMainLayout_pip) {
            ((ConferenceMainLayout_pip) layout).onFocusModeChanged(enabled);
        } else if (layout instanceof ConferenceMainLayout_2_pip) {
            ((ConferenceMainLayout_2_pip) layout).onFocusModeChanged(enabled);
        }
    }

    /**
     * A ViewStub inflates only once, so the field is nulled to make later calls no-ops.
     * confPollViews is rebuilt from the fragment's view, replacing the empty holder created with a
     * null parent.
     */
    final void inflatePollOneByOne() {
        if (pollOneByOneStub != null) {
            pollOneByOneStub.inflate();
            pollOneByOneStub = null;
            confPollViews = new ConfPollViews(getView());
        }
    }

    /**
     * True while the conference model reports a contact queue; roll-call panel actions and
     * refreshConfPanel depend on it.
     */
    public boolean isLocalControlled() {
        return conferenceModel.hasContactQueue();
    }

    /**
     * Chooses the smallest surround layout that fits the group: up to 6 members SURROUND_6, 7 or 8
     * SURROUND_8, more SURROUND_10. A missing group counts as 0 members.
     */
    final IMHConference.LayoutType getSurroundLayoutForGroup() {
        MHIGroup group = conference.getGroup();
        int count = (group == null ? 0 : group.getMemberCount());
        if (count <= 6) {
            return IMHConference.LayoutType.SURROUND_6;
        }
        if (count <= 8) {
            return IMHConference.LayoutType.SURROUND_8;
        }
        return IMHConference.LayoutType.SURROUND_10;
    }

    /**
     * Ends roll call. It mutes everyone except this device, clears the participant list, schedules
     * a refresh, updates the panel and sends a null layout type to the screen sync.
     */
    public void resetRollCall() {
        MxLog.debug();
        conferenceModel.muteAllExceptMyself();
        conferenceInfoModel.setParticipantList(null);
        scheduleRefresh();
        refreshConfPanel();
        conferenceModel.syncScreenLayout((IMHConference.LayoutType) null, false);
    }

    /**
     * Shows progress and advances the model to the next contact. On failure with at most two
     * speakers including this device, a dialog reports roll call finished and its button resets
     * roll call. On success, a remote-controlling device queries anew while others redraw, and the
     * layout is synced.
     */
    public void startRollCall() {
        MxLog.debug();
        container.getProgressHandler().showProgress();
        conferenceModel.nextContact(new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onFailure(int errCode) {
                container.getProgressHandler().clearProgress();
                List<IMHParticipant> participants = conferenceInfoModel.getSpeakerList();
                if (participants.size() <= 2 && participants.contains(conference.getMyself())) {
                    DialogUtil.showConfirmDialog(getActivity(), null, "点名完成", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetRollCall();
                        }
                    });
                }
            }

            @Override
            protected void onSuccess() {
                container.getProgressHandler().clearProgress();
                if (controlModel.isRemoteControlling()) {
                    refreshMainScreenNow();
                } else {
                    refreshMemberViews();
                }
                conferenceModel.syncScreenLayout(conferenceInfoModel.getLayoutType(), true);
            }
        });
    }

    /**
     * Steps back to the previous contact; a failure only clears the progress indicator.
     */
    public void stopRollCall() {
        MxLog.debug();
        container.getProgressHandler().showProgress();
        conferenceModel.previousContact(new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onFailure(int errCode) {
                container.getProgressHandler().clearProgress();
            }

            @Override
            protected void onSuccess() {
                container.getProgressHandler().clearProgress();
                refreshMemberViews();
                conferenceModel.syncScreenLayout(conferenceInfoModel.getLayoutType(), true);
            }
        });
    }

    public void onRollCallRestart() {
        MxLog.debug();
        resetRollCall();
    }

    protected ViewStub pollStub;
    /**
     * Empty holder until inflatePollOneByOne runs; its null container makes refreshConfPanel
     * return early.
     */
    ConfPollViews confPollViews = new ConfPollViews(null);

    /**
     * The roll-call panel shows only while local control is on and the container's conference
     * controls are hidden. Focus moves to the finish button only when the panel was hidden before,
     * so an already open panel keeps the user's focus. Progress is updated with the view count as
     * page size.
     */
    final void refreshConfPanel() {
        if (confPollViews == null || confPollViews.container == null) {
            return;
        }
        boolean visible = (confPollViews.container.getVisibility() == View.VISIBLE);
        if (!((IFragmentContainer) container).isShowingConfControls() && isLocalControlled()) {
            confPollViews.container.setVisibility(View.VISIBLE);
            if (!visible) {
                confPollViews.finishView.requestFocus();
            }
        } else {
            confPollViews.container.setVisibility(View.GONE);
        }
        if (isLocalControlled()) {
            conferenceModel.updateRollProgress(confPollViews.progressBar, getLayoutViewCount());
        }
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    /**
     * Empty holder until inflateInspectStub runs; the panel methods test its container for null
     * first.
     */
    InspectViews inspectViews = new InspectViews(null);

    final void inflateInspectStub() {
        if (inspectStub != null) {
            inspectStub.inflate();
            inspectStub = null;
            inspectViews = new InspectViews(getView());
        }
    }

    /**
     * Patrol state lives in mainModel; the rest of the fragment reads it through this method.
     */
    public boolean isInspecting() {
        return mainModel.isPatrolAllowed();
    }

    /**
     * Asks mainModel to start a patrol sized to the view count. On success, the layout is locked
     * in the info model, the inspect panel is inflated and refreshed, and views are re-queried
     * under remote control or redrawn otherwise. Failure shows a toast.
     */
    public void startInspecting() {
        MxLog.debug();
        container.getProgressHandler().showProgressMessage("巡视数据加载中...");
        mainModel.startPatrol(getMemberViews().length, new MHOperationCallback.SimpleCallback() {

            @Override
            protected void onFailure(int errCode) {
                container.getProgressHandler().clearProgress();
                WidgetUtil.showToast("当前会议状态异常，请稍后再试");
            }

            @Override
            protected void onSuccess() {
                container.getProgressHandler().clearProgress();
                conferenceInfoModel.setLayoutLocked(true);
                inflateInspectStub();
                refreshInspectPanel();

                if (controlModel.isRemoteControlling()) {
                    refreshMainScreenNow();
                } else {
                    refreshMemberViews();
                }
            }
        });
    }

    /**
     * Clears patrol in the conference and the model and resets the cycle to 0. It then clears the
     * participant list, schedules a refresh, hides the panel and resets the button. Because the
     * interval is zeroed here, the SwitchLayoutRefresh handler saves it first.
     */
    public void stopInspecting() {
        MxLog.debug();
        conference.setIsInspecting(false);
        mainModel.stopPatrol();
        inspectIntervalSeconds = 0;
        conferenceInfoModel.setParticipantList(null);
        scheduleRefresh();
        refreshInspectPanel();
        resetInspectButton();
    }

    /**
     * Reloads the current patrol page (used by onShow) and refreshes the panel on success.
     */
    private void loadInspectCurrent() {
        container.getProgressHandler().showProgressMessage("加载中...");
        mainModel.refreshPatrol(getMemberViews().length, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onFailure(int errCode) {
                container.getProgressHandler().clearProgress();
            }

            @Override
            protected void onSuccess() {
                container.getProgressHandler().clearProgress();
                refreshMemberViews();
                refreshInspectPanel();
            }
        });
    }

    /**
     * Pages the patrol backward; the automatic cycle uses this as well. On success only the
     * progress display is updated.
     */
    public void loadPrevInspectPage() {
        MxLog.debug();
        container.getProgressHandler().showProgressMessage("加载中...");
        mainModel.patrolBackward(getMemberViews().length, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onFailure(int errCode) {
                container.getProgressHandler().clearProgress();
            }

            @Override
            protected void onSuccess() {
                container.getProgressHandler().clearProgress();
                if (controlModel.isRemoteControlling()) {
                    refreshMainScreenNow();
                } else {
                    refreshMemberViews();
                }
                updateInspectTimeDisplay();
            }
        });
    }

    /**
     * Pages the patrol forward. Unlike backward paging, success re-evaluates the whole inspect
     * panel.
     */
    public void loadNextInspectPage() {
        MxLog.debug();
        container.getProgressHandler().showProgressMessage("加载中...");
        mainModel.patrolForward(getMemberViews().length, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onFailure(int errCode) {
                container.getProgressHandler().clearProgress();
            }

            @Override
            protected void onSuccess() {
                container.getProgressHandler().clearProgress();
                if (controlModel.isRemoteControlling()) {
                    refreshMainScreenNow();
                } else {
                    refreshMemberViews();
                }
                refreshInspectPanel();
            }
        });
    }

    /**
     * Does nothing until the inspect stub has been inflated.
     */
    final void refreshInspectPanel() {
        if (inspectViews == null || inspectViews.container == null) {
            return;
        }
        refreshInspectContainer(true);
        updateInspectTimeDisplay();
    }

    /**
     * With the inspectShowProgress preference off, the bar stays hidden. While inspecting, the bar
     * is updated and hidden 2000 ms after the latest update; the pending hide is removed first, so
     * each update restarts the timer.
     */
    private void updateInspectTimeDisplay() {
        if (!MHAppPreference.getInstance().inspectShowProgress.get()) {
            inspectViews.progressBar.setVisibility(View.GONE);
        } else if (isInspecting()) {
            mainModel.updatePatrolProgress(inspectViews.progressBar, getLayoutViewCount());
            if (container != null) {
                ProgressHandler mainHandler = container.getProgressHandler();
                if (mainHandler != null) {
                    mainHandler.removeCallbacks(hideInspectProgressRunnable);
                    mainHandler.postDelayed(hideInspectProgressRunnable, 2000L);
                }
            }
        }
    }

    private Runnable hideInspectProgressRunnable = new Runnable() {
        @Override
        public void run() {
            inspectViews.progressBar.setVisibility(View.GONE);
        }
    };

    private void resetInspectButton() {
        if (inspectViews == null || inspectViews.moreButton == null) {
            return;
        }
        inspectViews.moreButton.setText("");
        inspectViews.moreButton.setBackgroundResource(R.drawable.conf_inspect_more_selector);
    }

    /**
     * Showing is delayed 200 ms and dropped if the fragment became inactive in the meantime. The
     * panel is hidden instead while not inspecting or while the container shows its conference
     * controls.
     */
    private void refreshInspectContainer(boolean isShow) {
        MxLog.debug("refreshConfInspectingContainerIsShow-----entry" + "---visibleState=" + isShow);
        if (isShow) {
            if (!isInspecting()) {
                hideInspectContainer();
            } else if (((IFragmentContainer) container).isShowingConfControls()) {
                hideInspectContainer();
            } else {
                container.getProgressHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (active) {
                            showInspectContainer();
                        }
                    }
                }, 200L);
            }
        } else {
            hideInspectContainer();
        }
    }

    /**
     * Makes the more button focusable and focuses it; hideInspectContainer makes it unfocusable
     * again.
     */
    private void showInspectContainer() {
        if (inspectViews == null || inspectViews.container == null) {
            return;
        }
        inspectViews.container.setVisibility(View.VISIBLE);
        if (inspectViews.moreButton != null) {
            inspectViews.moreButton.setFocusable(true);
            inspectViews.moreButton.requestFocus();
        }
    }

    private void hideInspectContainer() {
        if (inspectViews == null || inspectViews.container == null) {
            return;
        }
        inspectViews.container.setVisibility(View.GONE);
        if (inspectViews.moreButton != null) {
            inspectViews.moreButton.setFocusable(false);
        }
    }

    /**
     * Patrol cycle length in seconds; 0 means no automatic cycle.
     */
    private long inspectIntervalSeconds = 0;

    /**
     * Replaces any pending cycle tick. Seconds above 0 post a new tick after seconds * 1000 ms (5
     * gives 5000 ms); 0 or less only cancels.
     */
    public void scheduleInspectCycle(long seconds) {
        inspectIntervalSeconds = seconds;
        if (seconds <= 0) {
            ThreadUtil.removeMainCallbacks(inspectCycleRunnable);
        } else {
            ThreadUtil.removeMainCallbacks(inspectCycleRunnable);
            ThreadUtil.postMainDelayed(seconds * 1000, inspectCycleRunnable);
        }
    }

    /**
     * Cycle tick: it stops once patrol ends, pages backward unless the member menu is open, and
     * re-arms with the current interval. Setting the interval to 0 therefore ends the loop at the
     * next tick.
     */
    private Runnable inspectCycleRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isInspecting()) {
                return;
            }
            if (!memberMenuView.isMenuVisible()) {
                loadPrevInspectPage();
            }
            scheduleInspectCycle(inspectIntervalSeconds);
        }
    };

    /**
     * 点名轮询
     */
    PollViews pollViews = new PollViews(null);

    /**
     * Shows the pause label and background on the poll more button while a timed poll runs;
     * resetPollPauseButton restores the idle look.
     */
    public void showPausedPoll() {
        if (pollViews == null || pollViews.moreButton == null) {
            return;
        }
        pollViews.moreButton.setText("暂停");
        pollViews.moreButton.setBackgroundResource(R.drawable.conf_inspect_pause_selector);
    }

    private void resetPollPauseButton() {
        if (pollViews == null || pollViews.moreButton == null) {
            return;
        }
        pollViews.moreButton.setText("");
        pollViews.moreButton.setBackgroundResource(R.drawable.conf_inspect_more_selector);
    }

    /**
     * Event posted by applyLayout after each layout swap and handled at the end of this class.
     */
    class SwitchLayoutRefresh {
    }


    private void refreshPollPanelVisibility() {
        if (pollViews == null || pollViews.container == null) {
            return;
        }
        setPollPanelVisible(true);
    }

    /**
     * Follows the same rule as the inspect panel: shown after 200 ms if still active, and only
     * with local control on and conference controls hidden.
     */
    private void setPollPanelVisible(boolean visibleState) {
        MxLog.debug("refreshConfPollContainerIsShow-----entry" + "---visibleState---" + visibleState);
        if (visibleState) {
            if (!conferenceInfoModel.isLocalControlOn()) {
                hidePollPanel();
            } else if (((IFragmentContainer) container).isShowingConfControls()) {
                hidePollPanel();
            } else {
                container.getProgressHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (active) {
                            showPollPanel();
                        }
                    }
                }, 200L);
            }
        } else {
            hidePollPanel();
        }
    }

    private void showPollPanel() {
        if (pollViews == null || pollViews.container == null) {
            return;
        }
        pollViews.container.setVisibility(View.VISIBLE);
        if (pollViews.moreButton != null) {
            pollViews.moreButton.setFocusable(true);
            pollViews.moreButton.requestFocus();
        }
    }

    private void hidePollPanel() {
        if (pollViews == null || pollViews.container == null) {
            return;
        }
        pollViews.container.setVisibility(View.GONE);
        if (pollViews.moreButton != null) {
            pollViews.moreButton.setFocusable(false);
        }
    }

    /**
     * Stopping means starting a TYPE_NO poll with no uids, followed by resetting the panel and
     * button.
     */
    public void onPollStop() {
        MxLog.info("pollStop---");
        startPoll(IMHConference.PollType.TYPE_NO, null, false);
        refreshPollPanelVisibility();
        resetPollPauseButton();
    }

    /**
     * Polling itself is run by the container; this only forwards the type, uid list and force
     * flag.
     */
    public void startPoll(IMHConference.PollType pollType, List<Long> uids, boolean isTakeForce) {
        MxLog.info("startPoll---pollType=" + pollType.getValue());
        ((IFragmentContainer) container).startPolling(pollType, uids, isTakeForce);
    }

    /**
     * Advances at once by running the poll tick immediately, then re-evaluates the panel.
     */
    public void onPollNext() {
        schedulePollRefresh(true);
        refreshPollPanelVisibility();
    }

    private Runnable confPollPrevBgRunnable = new Runnable() {
        @Override
        public void run() {
            confPollViews.prevView.setBackgroundResource(R.drawable.conf_inspect_prev);
        }
    };
    private Runnable confPollNextBgRunnable = new Runnable() {
        @Override
        public void run() {
            confPollViews.nextView.setBackgroundResource(R.drawable.conf_inspect_next);
        }
    };

    /**
     * Course conferences are always in edu mode. Otherwise the app build on the lecturer layout is
     * in edu mode while the lecturer is in conference, the layout is not controlled and no
     * deliberate switch happened. Edu mode keeps the participant list across PPT changes and is
     * passed to the main participant query.
     */
    protected boolean isEduLayoutMode() {
        if( conference.isCourseConf() ){
            MxLog.info("isSimpleEduLayoutConf return true");
            return true ;
        }

        boolean singleScreenPublish = conference.getLecturer(true) != null && conference.getLecturer(true).isInConf() && MHConstants.isApp() &&MHAppRuntimeInfo.isLecturerLayout() ;
        if ( singleScreenPublish && !isLayoutControlledNow() && !layoutChanged ) {
            return true;
        }
        return false;
    }

    /**
     * The layout counts as controlled only when the conference deals with all control events and
     * at least one holds: local control, a pending refresh, patrol, all-strict sync, or a
     * take-floor edu state the user has not overridden during roll call.
     */
    protected boolean isLayoutControlledNow(){

        if(conference == null){
            return false;
        }

        boolean reserved = !StringUtil.isEmpty( conference.getOpNumber() ) && conference.getOpNumber().contains("COURSE") ;
        boolean stated = conference.imTakeFoorEdu() && !conference.isUserChangeLayoutInTakeAttend() ? true : false ;

        boolean isLayoutControlled = conference.isDealAllControlEvent() &&
                (isLocalControlled() || isRefreshPending() || isInspecting() || conference.isAllStrictSync() || stated );

        return isLayoutControlled;
    }

    public boolean isLayoutChanged(){
        return layoutChanged ;
    }

    private Runnable inspectPrevBgRunnable = new Runnable() {
        @Override
        public void run() {
            inspectViews.prevView.setBackgroundResource(R.drawable.conf_inspect_prev);
        }
    };
    private Runnable inspectNextBgRunnable = new Runnable() {
        @Override
        public void run() {
            inspectViews.nextView.setBackgroundResource(R.drawable.conf_inspect_next);
        }
    };

    private Runnable pollPrevBgRunnable = new Runnable() {
        @Override
        public void run() {
            pollViews.prevView.setBackgroundResource(R.drawable.conf_inspect_prev);
        }
    };

    private Runnable pollNextBgRunnable = new Runnable() {
        @Override
        public void run() {
            pollViews.nextView.setBackgroundResource(R.drawable.conf_inspect_next);
        }
    };

    /**
     * Acts on the participant in the slot recorded by onMemberViewSelected. A stale or -1 index,
     * or an empty slot, does nothing.
     */
    private MxMenuView.OnMenuItemClickListener memberMenuItemListener = new MxMenuView.OnMenuItemClickListener() {

        @Override
        public void onMenuItemClick(MxMenuView.MxMenuItem item) {
            MxLog.debug(item);
            if (conference == null) {
                return;
            }
            MHMemberCommonView memberView = getMemberViewAt(focusedMemberIndex);
            if (memberView == null) {
                return;
            }
            IMHParticipant participant = memberView.getParticipant();
            if (participant == null) {
                return;
            }
            // Roll call and allow floor share one action; both cancel items pass null to
            // requestSpeakFloor.
            if (item == memberMenuView.rollCallItem || item == memberMenuView.allowFloorItem) {//点名&申请发言
                requestSpeakFloor(participant);
            } else if (item == memberMenuView.remoteControlItem) {//远程控制
                // Remote control waits for the info model's permission answer in the callback; a
                // refusal shows a toast.
                conferenceInfoModel.hideRemoteControlMenu(participant, new IMHConferenceInfoModel.IsShowRemoteControlMenuView() {
                    @Override
                    public void onVisibilityChanged(boolean remoteControlable) {
                        if (remoteControlable) {
                            remoteControlMember(participant);
                        } else {
                            WidgetUtil.showToast("您的权限较低，无法控制设备");
                        }
                    }
                });
            } else if (item == memberMenuView.cancelRollCallItem || item == memberMenuView.cancelFloorItem) {//取消点名
                requestSpeakFloor(null);
            } else if (item == memberMenuView.unmuteItem) {//解除静音
                setMemberSpeakPermission(participant, false);
            } else if (item == memberMenuView.muteItem) {//静音
                setMemberSpeakPermission(participant, true);
            } else if (item == memberMenuView.memberControlItem) {
                pinMemberToMain(participant);
            } else if (item == memberMenuView.lockItem) {//锁定
                addToMainScreen(participant, true);
            } else if (item == memberMenuView.unlockItem) {//解锁
                addToMainScreen(participant, false);
            } else if (item == memberMenuView.hdmi2LiveItem) {//直播
                // Both HDMI2 items turn recording on and lock a participant, either the selected
                // member or this device, with the selected view's PPT level.
                conferenceInfoModel.setRecording(true);
                conferenceInfoModel.setParticipantLocked(participant,
                        memberView.getLevel() == MHStreamDescription.LevelEnum.PPT);
            } else if (item == memberMenuView.hdmi2SelfItem) {
                IMHParticipant selfParticipant = conferenceInfoModel.getSelfParticipant();
                conferenceInfoModel.setRecording(true);
                conferenceInfoModel.setParticipantLocked(selfParticipant,
                        memberView.getLevel() == MHStreamDescription.LevelEnum.PPT);
            } else if (item == memberMenuView.addHdmi2PollItem) { //添加到点播
                // Poll list entries pair a participant with a PPT flag taken from the view's
                // level, and a change event is posted after each add or remove.
                HdmiOut2PollMember item_ = new HdmiOut2PollMember(participant, memberView.getLevel() == MHStreamDescription.LevelEnum.PPT);
                conferenceInfoModel.addHdmiPollMember(item_);
                EventBus.getDefault().post(new HdmiOut2PollMember.MessageEventHdmiOut2Change());
                WidgetUtil.showToast("添加成功");
            } else if (item == memberMenuView.removeHdmi2PollItem) { //从点播中移除
                HdmiOut2PollMember item_ = new HdmiOut2PollMember(participant, memberView.getLevel() == MHStreamDescription.LevelEnum.PPT);
                conferenceInfoModel.removeHdmiPollMember(item_);
                EventBus.getDefault().post(new HdmiOut2PollMember.MessageEventHdmiOut2Change());
                WidgetUtil.showToast("移除成功");
            } else if (item == memberMenuView.mainScreenItem) {//移到第一画面
                // The next redraw lists the camera entry first (showPptFirst) only for a speaking
                // participant whose selected view is not the PPT stream.
                showPptFirst = !conferenceInfoModel.isParticipantSpeaking(participant)
                        || memberView.getLevel() == MHStreamDescription.LevelEnum.PPT
                        ? false : true;
                bringToMainScreen(participant);
            } else if (item == memberMenuView.inviteItem) {
                conferenceModel.callParticipant(participant);
            } else if (item == memberMenuView.removeItem) {
                conferenceModel.removeParticipant(participant);
            }
        }
    };

    private Runnable refreshMainRunnable = new Runnable() {
        @Override
        public void run() {
            refreshMainScreenNow();
        }
    };

    /**
     * Changes to the conference's children or to its own label refresh the model's conference
     * state; a strict sync change queries and redraws at once. onDestroy clears it with removeAll.
     */
    private MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.TAKE_ATTENDANCE_CHANGED event) {
        }

        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.CONF_CHILDREN_CHANGE event) {
            conferenceInfoModel.refreshConfState();
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONF_MYSELF_LABEL_CHANGED event) {
            conferenceInfoModel.refreshConfState();
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.STRICTSYNC_STATE_CHANGED event) {
            super.onEvent(conference, event);
            refreshMainScreenNow();
        }
    };

    /**
     * Hiding the controller changes which camera entries buildStreamDescriptions emits, so it
     * queries and redraws at once; an observed-type change does the same.
     */
    private final MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher() {
        @Override
        public void onEvent(@NonNull IMHParticipant hider, @NonNull MHWatch4Participant.HIDING_CONTROLLER event) {
            refreshMainScreenNow();
        }

        @Override
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.OBSERVED_TYPE event) {
            refreshMainScreenNow();
        }
    };
    long lastTipTime = 0;
    //定时隐藏成员菜单
    private Runnable delayedPptRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            memberMenuView.setMenuVisible(false);
        }
    };

    private void schedulePptRefresh() {
        if (container != null) {
            container.getProgressHandler().postDelayed(delayedPptRefreshRunnable, 5000L);
        }
    }

    private void cancelPptRefresh() {
        if (container != null) {
            container.getProgressHandler().removeCallbacks(delayedPptRefreshRunnable);
        }
    }

    private void restartPptRefresh() {
        cancelPptRefresh();
        schedulePptRefresh();
    }

    long lastAlarmTime = 0;
    /**
     * Minimum spacing in ms between a redraw and a delayed automatic switch (see
     * scheduleDelayedRefresh).
     */
    private final long refreshDelay = 2000;


    public IMHConferenceInfoModel getConferenceInfoModel() {
        return conferenceInfoModel;
    }

    public MHConferenceControlModel getConferenceControlModel() {
        return controlModel;
    }

    @Override
    public void initData(Activity activity, View view) {
    }

    /**
     * Roll-call panel views. A null parent leaves every field null, which refreshConfPanel treats
     * as not yet inflated. The panel starts hidden, and each button's action re-evaluates the
     * panel after it runs.
     */
    class ConfPollViews {
        LinearLayout container;
        ImageView prevView;
        ImageView finishView;
        ImageView nextView;
        ProgressBar progressBar;

        ConfPollViews(View parent) {
            if (parent == null) {
                return;
            }
            this.container = (LinearLayout) parent.findViewById(R.id.confPollContainer);
            this.container.setVisibility(View.GONE);
            this.prevView = (ImageView) parent.findViewById(R.id.confPollPrev);
            this.finishView = (ImageView) parent.findViewById(R.id.confPollFinish);
            this.nextView = (ImageView) parent.findViewById(R.id.confPollNext);
            progressBar = (ProgressBar) parent.findViewById(R.id.confPollProgress);

            parent.findViewById(R.id.confPollNext).setOnClickListener(view -> onConfPollNextClick(view));
            parent.findViewById(R.id.confPollPrev).setOnClickListener(view -> onConfPollPrevClick(view));
            parent.findViewById(R.id.confPollFinish).setOnClickListener(view -> onConfPollFinishClick(view));
        }

        /**
         * The action names are crossed relative to what they do: confPollPrevAction moves on to the
         * next contact (startRollCall), confPollNextAction back to the previous one (stopRollCall).
         */
        final void onConfPollNextClick(View view) {
            confPollPrevAction();
        }

        final void onConfPollPrevClick(View view) {
            confPollNextAction();
        }

        final void onConfPollFinishClick(View view) {
            confPollFinishAction();
        }

        public void confPollPrevAction() {
            if (isLocalControlled()) {
                startRollCall();
            }
            refreshConfPanel();
        }

        public void confPollNextAction() {
            if (isLocalControlled()) {
                stopRollCall();
            }
            refreshConfPanel();
        }

        public void confPollFinishAction() {
            if (isLocalControlled()) {
                onRollCallRestart();
            }
            refreshConfPanel();
        }
    }

    /**
     * Patrol panel views and their interval menu, built only once the stub is inflated. Prev and
     * next page the patrol while inspecting, and more toggles between the interval menu and
     * stopping a timed cycle. The panel starts hidden and the manual item is never shown.
     */
    class InspectViews {

        LinearLayout container;
        ImageView prevView;
        ImageView nextView;
        Button moreButton;
        ProgressBar progressBar;
        MxConfControlInspectMenuView menuView;

        InspectViews(View parent) {
            if (parent == null) {
                return;
            }
            container = (LinearLayout) parent.findViewById(R.id.confInspectContainer);
            prevView = (ImageView) parent.findViewById(R.id.confInspectPrev);
            nextView = (ImageView) parent.findViewById(R.id.confInspectNext);
            moreButton = (Button) parent.findViewById(R.id.confInspectMore);
            progressBar = (ProgressBar) parent.findViewById(R.id.confInspectProgress);
            menuView = (MxConfControlInspectMenuView) parent.findViewById(R.id.inspectMenuView);

            parent.findViewById(R.id.confInspectNext).setOnClickListener(view -> onInspectNextClick(view));
            parent.findViewById(R.id.confInspectPrev).setOnClickListener(view -> onInspectPrevClick(view));
            parent.findViewById(R.id.confInspectMore).setOnClickListener(view -> onInspectMoreClick(view));

            parent.findViewById(R.id.inspectMenuView);

            container.setVisibility(View.GONE);

            menuView.setAlignCenterX(true);
            menuView.setNextFocus(moreButton);
            menuView.setOnMenuItemClickListener(menuItemListener);
            menuView.manualItem.setVisible(false);

            moreButton.requestFocus();
        }

        final void onInspectPrevClick(View view) {
            inspectPrevAction();
        }

        final void onInspectNextClick(View view) {
            inspectNextAction();
        }

        final void onInspectMoreClick(View view) {
            inspectMoreAction();
        }

        public void inspectPrevAction() {
            if (isInspecting()) {
                loadPrevInspectPage();
            }
        }

        public void inspectNextAction() {
            if (isInspecting()) {
                loadNextInspectPage();
            }
        }

        /**
         * While patrol is allowed, a running cycle is stopped and the button reset, and an open
         * menu with no cycle is closed. In every other case the interval menu opens on the more
         * button.
         */
        public void inspectMoreAction() {
            if (mainModel.isPatrolAllowed()) {
                if (inspectIntervalSeconds > 0) {
                    scheduleInspectCycle(0);
                    resetInspectButton();
                    return;
                }
                if (inspectIntervalSeconds == 0 && menuView.isMenuVisible()) {
                    menuView.setMenuVisible(false);
                    return;
                }
            }
            menuView.setLocationBaseView(moreButton);
            menuView.setMenuVisible(true);
        }

        /**
         * Interval items start a timed cycle of 5, 10 or 30 s and switch the more button to its
         * pause look; stopItem ends the patrol.
         */
        private final MxMenuView.OnMenuItemClickListener menuItemListener = new MxMenuView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MxMenuView.MxMenuItem item) {
                if (item == menuView.interval5sItem) {
                    scheduleInspectCycle(5L);
                } else if (item == menuView.interval10sItem) {
                    scheduleInspectCycle(10L);
                } else if (item == menuView.interval30sItem) {
                    scheduleInspectCycle(30L);
                } else if (item == menuView.manualItem) {
                    scheduleInspectCycle(0L);
                } else if (item == menuView.stopItem) {
                    stopInspecting();
                }
                if (item == menuView.interval5sItem || item == menuView.interval10sItem || item == menuView.interval30sItem) {
                    showPausedInspect();
                }
            }
        };

        public void showPausedInspect() {
            if (inspectViews == null || inspectViews.moreButton == null) {
                return;
            }
            inspectViews.moreButton.setText("暂停");
            inspectViews.moreButton.setBackgroundResource(R.drawable.conf_inspect_pause_selector);
        }
    }

    /**
     * Poll panel views. The Next and Prev arrows both reach onPollButtonClick, which advances the
     * poll for either id, and the More button runs pollNextOrStart. The panel starts hidden and
     * the manual item is never shown.
     */
    class PollViews {
        LinearLayout container;
        ImageView prevView;
        ImageView nextView;
        Button moreButton;
        MxConfControlPollMenuView menuView;

        PollViews(View parent) {
            if (parent == null) {
                return;
            }
            ButterKnife.bind(this, parent);
            container = (LinearLayout) parent.findViewById(R.id.confPoll_Container);
            prevView = (ImageView) parent.findViewById(R.id.confPoll_Prev);
            nextView = (ImageView) parent.findViewById(R.id.confPoll_Next);
            moreButton = (Button) parent.findViewById(R.id.confPoll_More);
            menuView = (MxConfControlPollMenuView) parent.findViewById(R.id.pollMenuView);
            parent.findViewById(R.id.confPoll_Next).setOnClickListener(view -> onPollMoreClick(view));
            parent.findViewById(R.id.confPoll_Prev).setOnClickListener(view -> onPollNextClick(view));
            parent.findViewById(R.id.confPoll_More).setOnClickListener(view -> onPollPrevClick(view));
            container.setVisibility(View.GONE);

            menuView.setAlignCenterX(true);
            menuView.setNextFocus(moreButton);
            menuView.setOnMenuItemClickListener(menuItemListener);
            menuView.manualItem.setVisible(false);
        }

        final void onPollMoreClick(View view) {
            onPollButtonClick(view);
        }

        final void onPollNextClick(View view) {
            onPollButtonClick(view);
        }

        final void onPollPrevClick(View view) {
            pollNextOrStart();
        }

        public void onPollButtonClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.confPoll_Next || viewId == R.id.confPoll_Prev) {
                onPollNext();
            }
        }

        /**
         * With local control on, any poll that is not manual is switched to manual and the button
         * reset, and a manual poll with the menu open closes the menu. In every other case the
         * poll menu opens on the more button.
         */
        public void pollNextOrStart() {
            if (conferenceInfoModel.isLocalControlOn()) {
                if (IMHConference.PollType.TYPE_manually != conferenceInfoModel.getPollType()) {
                    startPoll(IMHConference.PollType.TYPE_manually, null, false);
                    resetPollPauseButton();
                    return;
                } else if (IMHConference.PollType.TYPE_manually == conferenceInfoModel.getPollType() && menuView.isMenuVisible()) {
                    menuView.setMenuVisible(false);
                    return;
                }
            }
            menuView.setLocationBaseView(moreButton);
            menuView.setMenuVisible(true);
        }

        /**
         * Maps the chosen item to a poll type, using TYPE_NO for stop or any unmatched item,
         * starts it through the container, and shows the pause look for the four timed types.
         */
        private final MxMenuView.OnMenuItemClickListener menuItemListener = new MxMenuView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MxMenuView.MxMenuItem item) {
                IMHConference.PollType pollType = IMHConference.PollType.TYPE_NO;
                if (item == menuView.interval10sItem) {
                    pollType = IMHConference.PollType.TYPE_10S;
                } else if (item == menuView.interval30sItem) {
                    pollType = IMHConference.PollType.TYPE_30S;
                } else if (item == menuView.interval60sItem) {
                    pollType = IMHConference.PollType.TYPE_60S;
                } else if (item == menuView.interval180sItem) {
                    pollType = IMHConference.PollType.TYPE_180S;
                } else if (item == menuView.manualItem) {
                    pollType = IMHConference.PollType.TYPE_manually;
                } else if (item == menuView.stopItem) {
                    pollType = IMHConference.PollType.TYPE_NO;
                }
                startPoll(pollType, null, false);
                refreshPollPanelVisibility();
                if (item == menuView.interval10sItem || item == menuView.interval30sItem || item == menuView.interval60sItem || item == menuView.interval180sItem) {
                    showPausedPoll();
                }
            }
        };
    }

    public static class RecordState {
        public int state;
        public RecordState(int state) {
            this.state = state;
        }
    }

    /**
     * Posted at the end of every refreshMemberViews pass.
     */
    public class MessageEventLoadStreamedEnd {
    }

    class MessageEventConfControlsShowed {
    }

    class MessageEventConfControlsVisibileChange {
    }

    /**
     * Re-evaluates the inspect panel when the conference controls appear, since it stays hidden
     * while they show.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventConfControlsShowed event) {
        refreshInspectPanel();
    }

    /**
     * Applies a received small-view rectangle when the two-view PIP layout is current.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConfLayoutControl.MemberViewLayoutRect rect) {
        if (getMainLayout() instanceof ConferenceMainLayout_2_pip) {
            MxLog.info("MemberViewLayoutRect receive");
            getMainLayout().onMemberRectChanged(rect);
        }
    }

    /**
     * 同步本地会控（巡视、轮询）开关
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceControlModel.MessageEventStopAndContinueAction event) {
        // For a positive contact id, forwards the running patrol cycle, or a poll type with a
        // positive value, to that contact as a START command; then CONF_CONTROL_STOP is always
        // sent. Example: a patrol cycling every 10 s sends CONF_INSPECT with cycle 10.
        if (isInspecting()) {
            if (event.getContactId() > 0 && inspectIntervalSeconds > 0) {
                JsonObject params = new JsonObject();
                params.addProperty(ConfControlLocal.EventKey.CYCLE_TIME.getKey(), inspectIntervalSeconds);
                params.addProperty(ConfControlLocal.EventKey.EVENT_TYPE.getKey(), ConfControlLocal.EventType.START.getValue());
                controlModel.sendControlCommandTo(event.getContactId(), ConfControlLocal.Command.CONF_INSPECT, params);
            }
        } else if (conferenceModel.isInfoModelReady()) {
            IMHConference.PollType pollType = conferenceInfoModel.getPollType();
            if (event.getContactId() > 0 && pollType != null && pollType.getValue() > 0) {
                JsonObject params = new JsonObject();
                params.addProperty(ConfControlLocal.EventKey.CYCLE_TIME.getKey(), pollType.getValue());
                params.addProperty(ConfControlLocal.EventKey.EVENT_TYPE.getKey(), ConfControlLocal.EventType.START.getValue());
                controlModel.sendControlCommandTo(event.getContactId(), ConfControlLocal.Command.CONF_POLL, params);
            }
        }

        controlModel.sendControlCommand(ConfControlLocal.Command.CONF_CONTROL_STOP, null);
    }

    /**
     * 顶部会控隐藏显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventConfControlsVisibileChange event) {
        // After the top controls toggle, re-evaluates whichever panel is active: inspect while
        // patrolling, otherwise poll while local control is on.
        if (isInspecting()) {
            refreshInspectContainer(true);
        } else if (conferenceInfoModel.isLocalControlOn()) {
            setPollPanelVisible(true);
        }
    }

    /**
     * Queries and redraws at once when this event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBeingCallRollToUnCallRoll event) {
        refreshMainScreenNow();
    }

    class MessageEventBeingCallRollToUnCallRoll {
    }

    /**
     * 十分屏单击事件,点击大屏参会人
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventSurround10SingleTaped event) {
        // On the main display, unless taps are disabled, a single tap brings the tapped member
        // first. The camera entry is listed first when that member is speaking.
        if (event == null || event.participant == null) return;
        MxLog.info("十分屏单击事件--" + event.participant.getName());
        if (MHAppRuntimeInfo.isTapDisabled()) {
            return;
        }
        if (!MHAppRuntimeInfo.isMainDisplayed()) {
            return;
        }
        IMHParticipant participant = event.participant;
        showPptFirst = conferenceInfoModel.isParticipantSpeaking(participant);
        bringToMainScreen(participant);
    }

    class MessageEventSurround10SingleTaped {
        IMHParticipant participant;
    }

    /**
     * 十分屏双击事件,双击大屏参会人
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventSurround10DoubleTaped event) {
        // Ignored when taps are disabled, off the main display, while roll call is locked, or when
        // the member is this device. Otherwise the member is moved first and called on, the
        // current layout is remembered, and the screen switches to TILE_1 with controls shown. A
        // single tap on TILE_1 reverses this.
        if (event == null || event.participant == null) return;
        MxLog.info("十分屏双击事件--" + event.participant.getName());
        if (MHAppRuntimeInfo.isTapDisabled()) {
            return;
        }
        if (!MHAppRuntimeInfo.isMainDisplayed()) {
            return;
        }
        if (rollCallLocked) {
            return;
        }

        if (conference.getMyself() != null && event.participant.getMemberId() == conference.getMyself().getMemberId()) {
            WidgetUtil.showToast("不允许点名课件发言");
            return;
        }

        IMHParticipant participant = event.participant;
        moveParticipantFirst(participant);
        requestSpeakFloor(participant);
        layoutTypeBeforeDialog = conferenceInfoModel.getLayoutType();
        switchLayout(IMHConference.LayoutType.TILE_1, true);
        if (getMainLayout() != null) {
            getMainLayout().setControlsVisible(true);
        }

    }

    class MessageEventSurround10DoubleTaped {
        IMHParticipant participant;
    }


    /**
     * 大屏单画面单击事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NinePanelLayout.MessageEventTile1SingleTaped event) {

        // On TILE_1 with controls showing, a single tap clears the big-screen uid (-1), cancels
        // roll call and restores the remembered layout or the default. Without controls, it pushes
        // the key value mapped from index 0 to the first view's participant and shows the
        // controls.
        if (event == null) return;
        if (MHAppRuntimeInfo.isTapDisabled()) {
            return;
        }
        if (!MHAppRuntimeInfo.isMainDisplayed()) {
            return;
        }

        MxLog.info("单击大屏单画面位置：" + event.position);
        if (conferenceInfoModel.getLayoutType() == IMHConference.LayoutType.TILE_1) {
            if (getMainLayout().hasVisibleControls()) {
                conferenceModel.setBigScreenUid(-1L);
                requestSpeakFloor(null);
                switchLayout(layoutTypeBeforeDialog != null ? layoutTypeBeforeDialog : getDefaultLayoutType(), true);
            } else {
                MHMemberCommonView[] memberViews = getMemberViews();
                if (memberViews != null && memberViews.length > 0) {
                    IMHParticipant participant = memberViews[0].getParticipant();
                    if (participant != null) {
                        String position = WidgetUtil.mapIndexToValue(0);
                        HashMap<String, String> param = new HashMap<>();
                        param.put("keycode", String.valueOf(position));
                        MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, participant.getContactId(), param);
                        getMainLayout().setControlsVisible(true);
                    }
                }
            }
        }
    }

    /**
     * 大屏单画面双击事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NinePanelLayout.MessageEventTile1DoubleTaped event) {

        // On TILE_1 with controls showing, the tapped position is mapped to a key value and pushed
        // to the first view's participant, and the controls are hidden; without controls nothing
        // happens.
        if (event == null) return;
        if (MHAppRuntimeInfo.isTapDisabled()) {
            return;
        }
        if (!MHAppRuntimeInfo.isMainDisplayed()) {
            return;
        }
        MxLog.info("双击大屏单画面位置：" + event.position);
        if (conferenceInfoModel.getLayoutType() == IMHConference.LayoutType.TILE_1) {
            MHMemberCommonView[] memberViews = getMemberViews();
            if (memberViews.length > 0) {
                IMHParticipant participant = memberViews[0].getParticipant();
                if (participant != null) {
                    //显示controls时，向对方发送按键并隐藏controls
                    if (getMainLayout().hasVisibleControls()) {
                        String positionVckey = WidgetUtil.mapIndexToValue(event.position);
                        HashMap<String, String> param = new HashMap<>();
                        param.put("keycode", String.valueOf(positionVckey));
                        MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, participant.getContactId(), param);
                        getMainLayout().setControlsVisible(false);
                    }
                }
            }
        }
    }

    /**
     * After a layout swap, an active patrol is restarted for the new view count. stopInspecting
     * zeroes the interval, so it is saved first and the cycle and pause look are restored
     * afterwards. Otherwise a pending refresh redraws the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SwitchLayoutRefresh event) {
        if (isInspecting()) {
            long seconds = inspectIntervalSeconds;
            stopInspecting();
            startInspecting();
            if (seconds > 0) {
                scheduleInspectCycle(seconds);
                inspectViews.showPausedInspect();
            }
        } else if (isRefreshPending()) {
            refreshMemberViews();
        }
    }

}
