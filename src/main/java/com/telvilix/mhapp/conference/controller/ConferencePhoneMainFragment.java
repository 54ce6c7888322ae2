/*
 * A phone-screen conference main view built on a shared conference fragment: it binds views with
 * ButterKnife, builds a per-member context menu whose items are shown or hidden by role and
 * participant state, and turns menu choices into calls on the control model. EventBus handlers,
 * all run on the main thread, react to participant-count, layout, screen-share and UI-refresh
 * events by picking a participant list and layout type through ConfLayoutWithRole presets and then
 * calling applyLayout or scheduleRefresh. One shared Runnable restores the lecturer layout; every
 * path that posts it first removes any pending copy, so at most one restore is queued. Taps on the
 * root view are split by a one-second window into screen-click and full-screen events.
 */
package com.telvilix.mhapp.conference.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.base.ModuleBaseActivity;
import cn.com.dormetra.conference.fragment.ConferenceCommonMainFragment;
import cn.com.dormetra.conference.fragment.ConferenceScreenFragment;
import cn.com.dormetra.director.ConfLayoutWithRole;
import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.msg.ConferenceMsg;
import cn.com.dormetra.others.adapter.MxConfTipsAdapter;
import cn.com.dormetra.ui.widget.menu.MyIconContextMenu;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;

import com.telvilix.mhapp.R;
import com.telvilix.mhapp.conference.model.MHPhoneConferenceModel;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.ConfUtil;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * T must be both an Activity and a fragment container, so the inherited container field can be
 * checked with isFinishing and also passed to the tips adapter.
 */
public class ConferencePhoneMainFragment<T extends Activity & ConferenceScreenFragment.IFragmentContainer> extends ConferenceCommonMainFragment<T> {

    /**
     * Bound by ButterKnife in onCreateView and hidden by hideOnlineNum on every show and every
     * shown UI-refresh event; nothing shown here makes it visible again.
     */
    @BindView(R.id.tvConfOnlineNum)
    TextView tvConfOnlineNum;

    boolean isFirstLayoutPending = false;

    boolean isLayoutLocked = false;

    /**
     * Time of the last tap counted as a single click. It starts at 0, so the first tap is always
     * more than 1000 ms later and counts as a single click.
     */
    private long lastClickTime = 0L;

    /**
     * The id goes into the arguments Bundle under "conferenceId", but the model is held only in
     * the field, not in the Bundle.
     */
    public static ConferencePhoneMainFragment newInstance(String id, MHPhoneConferenceModel model) {
        Bundle bundle = new Bundle();
        bundle.putString("conferenceId", id);

        ConferencePhoneMainFragment fragment = new ConferencePhoneMainFragment();
        fragment.setArguments(bundle);
        fragment.conferenceModel = model;

        return fragment;
    }

    @Override
    public void initViews(View view) {
        // The parent call comes first so that tipsGridView, speakersGridView and memberMenuView
        // exist before they are used below.
        super.initViews(view);

        tipsAdapter = new MxConfTipsAdapter(container, confTipsList);
        tipsGridView.setAdapter(tipsAdapter);
        logAudioRouteInfo(getActivity());

        // INVISIBLE hides both views but keeps the space they take in the layout, unlike GONE.
        speakersGridView.setVisibility(View.INVISIBLE);
        memberMenuView.setVisibility(View.INVISIBLE);
    }

    /**
     * Carries no data; subscribers react to the event type alone.
     */
    public static class MessageEventMainLayoutChanged {

    }

    /**
     * Only writes diagnostics to the log: the audio routes (listed only on API 16 and up, where
     * the route calls are used), the selected live-audio route, and the voice-call stream's
     * maximum and current volume. It changes no audio state.
     */
    private void logAudioRouteInfo(Activity activity) {
        MediaRouter router = (MediaRouter) activity.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        if (Build.VERSION.SDK_INT >= 16) {
            int count = router.getRouteCount();
            for (int j = 0; j < count; j++) {
                MediaRouter.RouteInfo info = router.getRouteAt(j);
                MxLog.debug("RouteInfo", info.toString());
            }
            MxLog.debug("当前声音route  ", router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO).getName().toString());
        }
        AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        MxLog.debug("通话音量最大值： " + manager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) + "当前通话音量值： " + manager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    /**
     * Finds the tapped view among the member views by index, then checks that the participant is
     * still visible before showing the menu.
     */
    @Override
    protected void onMemberViewSelected(View view) {
        MHMemberCommonView[] memberViews = getMemberViews();
        MHMemberCommonView memberView = memberViews[SundryUtil.indexOf(memberViews, view)];
        if (memberView == null)
            return;
        final IMHParticipant participant = memberView.getParticipant();
        if (participant == null)
            return;

        // The participant is handed to removeParticipant before the visibility check;
        // menuDismissListener later passes null to the same method when the menu closes.
        conferenceInfoModel.removeParticipant(participant);

        // If the member has gone, a toast is shown and a refresh is scheduled instead of a menu,
        // so no actions are offered on a stale participant.
        if (!isParticipantVisible(participant)) {
            WidgetUtil.showToast("此成员已离开。已为您刷新最新会议成员");
            scheduleRefresh();
            return;
        }

        showMemberMenu((MHMemberCommonView) view, participant);
    }

    /**
     * The data object is the MemberMenuInfo that showMemberMenu stored with setInfo, so the cast
     * holds for menus built there.
     */
    MyIconContextMenu.IconContextItemSelectedListener menuItemSelectedListener = new MyIconContextMenu.IconContextItemSelectedListener() {
        @Override
        public void onIconContextItemSelected(MenuItem menuItem, Object data) {
            onMemberMenuItemSelected(menuItem, (MemberMenuInfo) data);
        }
    };

    DialogInterface.OnDismissListener menuDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            conferenceInfoModel.removeParticipant(null);
        }
    };

    /**
     * Restores the lecturer layout. When a screen-share shower with a member id above 0 exists
     * (say id 7), it uses the PPT lecturer preset with PIP_2; otherwise it uses the lecturer
     * preset with TILE_1. It never uses the preset's own getLayoutType. Each selectParticipants
     * call gets a fresh copy of the participant list, once for the log and once for the model.
     */
    Runnable refreshLayoutRunnable =  new Runnable() {
        @Override
        public void run() {
            IMHConference.LayoutType layoutType = IMHConference.LayoutType.TILE_1;
            if (conference.getPptShower() != null && conference.getPptShower().getMemberId() > 0) {
                layoutType = IMHConference.LayoutType.PIP_2;
                ConfLayoutWithRole conflayout = ConfLayoutWithRole.pipPptLecturerLayout;
                MxLog.debug(conflayout.selectParticipants(conference, new ArrayList<IMHParticipant>(conference.getParticipants())));
                conferenceInfoModel.setParticipantList(conflayout.selectParticipants(conference, new ArrayList<IMHParticipant>(conference.getParticipants())));
            } else {
                ConfLayoutWithRole conflayout2 = ConfLayoutWithRole.lecturerLayout;
                MxLog.debug(conflayout2.selectParticipants(conference, new ArrayList<IMHParticipant>(conference.getParticipants())));
                conferenceInfoModel.setParticipantList(conflayout2.selectParticipants(conference, new ArrayList<IMHParticipant>(conference.getParticipants())));
            }

            applyLayout(layoutType, true, false, false);
        }
    };

    /**
     * 显示菜单
     *
     * @param memberView 成员view
     */
    private void showMemberMenu(MHMemberCommonView memberView, IMHParticipant participant) {
        // Items come from the pop_conf_main menu resource; prepareMenuItems then decides which of
        // them are visible.
        MyIconContextMenu menu = new MyIconContextMenu(getActivity(), cn.com.dormetra.phonecall.R.menu.pop_conf_main);

        menu.setOnIconContextItemSelectedListener(menuItemSelectedListener);

        menu.setOnDismissListener(menuDismissListener);

        menu.setTitle(participant.getName());
        menu.setInfo(new MemberMenuInfo(memberView, participant));

        // The menu is shown only when at least one item stays visible, so a participant with no
        // allowed actions gets no empty popup.
        if (prepareMenuItems(memberView, participant, menu)) {
            menu.show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must follow the parent's inflation, because ButterKnife looks the bound views up
        // inside the returned view.
        View fragView = super.onCreateView(inflater, container, savedInstanceState);

        ButterKnife.bind(this, fragView);

        return fragView;
    }

    @OnClick({R.id.rltConfParent})
    public void onClick(View view) {
        // A tap more than 1000 ms after the last single click posts a screen click and resets the
        // timer. A quicker tap posts a full-screen click without resetting it. Example: taps at
        // 5000, 5400, 5900 and 6100 ms give single, full, full, single, because 5900 is still
        // within 1000 ms of 5000.
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            lastClickTime = System.currentTimeMillis();
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventScreenClick(true));
        } else {
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventFullScreenClick());
        }
    }

    @Override
    public void onMemberViewClick(View memberView) {
        // Member-view taps always post a plain screen click, with no double-tap window.
        EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventScreenClick(true));
    }

    /**
     * 设置菜单项可见性，返回是否有可见的菜单项
     */
    private boolean prepareMenuItems(MHMemberCommonView memberView, IMHParticipant participant, MyIconContextMenu menu) {
        boolean inConf = participant.isInConf();
        boolean isPriority = conferenceInfoModel.isParticipantLocked(participant);
        boolean imChairman = conference.imChairman();
        boolean participantMuted = participant.isMute();
        boolean canChangePriority;

        boolean canControl = conference.isChairControl();

        Menu contextMenu = menu.getMenu();
        contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_take_floor).setVisible(false);
        contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_reject_floor).setVisible(false);
        contextMenu.findItem(com.telvilix.mhalarm.R.id.menu_show_in_main).setVisible(false);
        contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_lock).setVisible(false);
        contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_unlock).setVisible(false);
        contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_call).setVisible(false);
        contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_hangup).setVisible(false);
        contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_mute_localmic).setVisible(false);
        contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_unmute_localmic).setVisible(false);

        IMHParticipant chairman = conference.getChairman();
        boolean findChairman = chairman != null && chairman.isInConf();
        if (imChairman || ((!findChairman || !canControl || controlModel.isChairmanSelf()) && !conference.isCourseConf()))
            canChangePriority = true;
        else
            canChangePriority = false;

        // Exactly one of unmute and mute can show, chosen by the participant's current mute state,
        // and only for in-conference members when control is allowed.
        contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_unmute).setVisible(inConf && canChangePriority && participantMuted);
        contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_mute).setVisible(inConf && canChangePriority && !participantMuted);

        // For my own tile, only take-floor can be added here, and only for a chairman under chair
        // control who is in the conference; lock and unlock stay hidden.
        if (participant.isMyself()) {

            if (conference.isChairControl() && imChairman && inConf) {
                contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_take_floor).setVisible(true);
            }

        } else {
            if (conference.isChairControl() && imChairman && inConf) {
                contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_take_floor).setVisible(true);
                // Reject-floor is offered only for another member who is not muted.
                contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_reject_floor).setVisible(!participant.isMute());
            }
            // Lock and unlock are opposites, so exactly one shows for any other member, based on
            // isParticipantLocked.
            contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_lock).setVisible(!isPriority);
            contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_unlock).setVisible(isPriority);
        }


        // Show-in-main is allowed for members in the conference and also for locked members who
        // are not.
        if ((participant.isInConf() || conferenceInfoModel.isParticipantLocked(participant))) {
            contextMenu.findItem(com.telvilix.mhalarm.R.id.menu_show_in_main).setVisible(true);
        } else {
            contextMenu.findItem(com.telvilix.mhalarm.R.id.menu_show_in_main).setVisible(false);
        }

        // Calling is offered only for other members who are not in the conference.
        boolean showCall = !participant.isMyself() && !participant.isInConf();
        if (showCall) {
            contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_call).setVisible(true);
        }

        // Hang-up needs control rights and another in-conference member, and is never offered in a
        // point-to-point conference.
        if (canChangePriority && !participant.isMyself() && participant.isInConf() && !conference.isTypeP2p()) {
            contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_hangup).setVisible(true);
        }

        if (participant.isMyself()) {

            // Local mic items follow the conference service's mic state, not the participant's
            // isMute value.
            if (MHCore.getInstance().getConferenceService().isMicMuted()) {
                contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_unmute_localmic).setVisible(true);
            } else {
                contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_mute_localmic).setVisible(true);
            }
        }

        // The main layout may change items here; the education rules below run afterwards, so they
        // override it.
        getMainLayout().onPrepareMemberMenu(memberView, participant, contextMenu);

        if (MHAppRuntimeInfo.isEducationFlavor() && ConfUtil.imOtherThanMainClass(conference)) {
            contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_reject_floor).setVisible(false);
            contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_take_floor).setVisible(false);
            contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_call).setVisible(false);
            contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_hangup).setVisible(false);
            contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_unmute).setVisible(false);
            contextMenu.findItem(cn.com.dormetra.phonecall.R.id.menu_mute).setVisible(false);
        }

        int count = countVisibleItems(contextMenu);
        return count > 0;
    }

    /**
     * Counts visible items, skipping null entries; prepareMenuItems uses a count of 0 to decide
     * the menu is not shown.
     */
    private int countVisibleItems(Menu contextMenu) {
        int count = 0;
        for (int i = 0; i < contextMenu.size(); ++i) {
            MenuItem item = contextMenu.getItem(i);
            if (item == null || !item.isVisible()) continue;
            ++count;
        }

        return count;
    }

    /**
     * Pairs the tapped view with its participant so the selection callback knows both; the view is
     * needed only to read its stream level.
     */
    private static class MemberMenuInfo {
        MHMemberCommonView memberView;
        IMHParticipant participant;

        private MemberMenuInfo(MHMemberCommonView view, IMHParticipant participant) {
            this.memberView = view;
            this.participant = participant;
        }
    }

    /**
     * 处理菜单项
     */
    private void onMemberMenuItemSelected(MenuItem menuItem, MemberMenuInfo data) {
        final IMHParticipant selectedParticipant = data.participant;
        switch (menuItem.getItemId()) {
            case cn.com.dormetra.phonecall.R.id.menu_take_floor:
                controlModel.requestAttendance(selectedParticipant);
                break;
            case cn.com.dormetra.phonecall.R.id.menu_reject_floor:
                // Rejecting the floor passes null to requestAttendance rather than the selected
                // participant.
                controlModel.requestAttendance(null);
                break;
            case cn.com.dormetra.phonecall.R.id.menu_mute_localmic:
                controlModel.muteSelfMic(true);
                break;
            case cn.com.dormetra.phonecall.R.id.menu_unmute_localmic:
                controlModel.muteSelfMic(false);
                break;
            case cn.com.dormetra.phonecall.R.id.menu_mute:
                controlModel.muteParticipant(selectedParticipant, true);
                break;
            case cn.com.dormetra.phonecall.R.id.menu_unmute:
                controlModel.muteParticipant(selectedParticipant, false);
                break;
            case cn.com.dormetra.phonecall.R.id.menu_lock:
                controlModel.lockFloorPosition(selectedParticipant, true);
                break;
            case cn.com.dormetra.phonecall.R.id.menu_unlock:
                controlModel.lockFloorPosition(selectedParticipant, false);
                break;
            case cn.com.dormetra.phonecall.R.id.menu_call:
                controlModel.callParticipant(selectedParticipant);
                break;
            case cn.com.dormetra.phonecall.R.id.menu_hangup:
                controlModel.checkAndHangup(selectedParticipant);
                break;
            case com.telvilix.mhalarm.R.id.menu_show_in_main: {
                // PPT-first is set only when the member is speaking and the tapped view is not
                // already showing the PPT stream; bringToMainScreen then moves the member.
                showPptFirst = conferenceInfoModel.isParticipantSpeaking(selectedParticipant)
                        && data.memberView.getLevel() != MHStreamDescription.LevelEnum.PPT;
                bringToMainScreen(selectedParticipant);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Left empty; view setup is done in initViews.
     */
    @Override
    public void initData(Activity activity, View view) {

    }

    @Override
    public void onShow() {
        super.onShow();

        // Stops before any layout work when the host is gone or finishing, the fragment is not
        // showing, or the main model is not ready.
        if (container == null || container.isFinishing() || !isShowing()) {
            return;
        }

        if (mainModel == null) {
            return;
        }

        hideOnlineNum();

        // Only in edu layout mode, running as the app, in a course conference are participants
        // reloaded; every other case falls to scheduleRefresh.
        if (isEduLayoutMode() && MHConstants.isApp() && conference.isCourseConf()) {
            if (conference.isCourseConf()) {//刷新人员列表
                conferenceInfoModel.reloadParticipants();
            } else if (conference != null) {

                ConfLayoutWithRole conflayout;
                ConfLayoutWithRole conflayout2;
                if (conference.getPptShower() != null && conference.getPptShower().getMemberId() > 0) {
                    conflayout = ConfLayoutWithRole.pipPptLecturerLayout;
                    if (conference.isCourseConf() && conference.getTakeAttendance() != null) {//现场课 并且有旁听教室
                        if (conference.getTakeAttendance().getMemberId() == conference.getPptShower().getMemberId()) {
                            conflayout2 = ConfLayoutWithRole.pipPptLecturerLayout;
                            conflayout = conflayout2;
                        } else {
                            conflayout2 = ConfLayoutWithRole.pipAttendeePptLayout;
                            conflayout = conflayout2;
                        }
                    }
                } else {
                    conflayout = ConfLayoutWithRole.lecturerLayout;
                    if (conference.isCourseConf() && conference.getTakeAttendance() != null) {//现场课 并且有旁听教室
                        conflayout = ConfLayoutWithRole.pipAttendTalkingLecturerLayout;
                    }
                }//如果主教室 离开直播

                if (conference.getLecturer(true) != null && conference.getLecturer(true).isInConf()) {//主教室在线
                    conferenceInfoModel.setParticipantList(conflayout.selectParticipants(conference, new ArrayList<IMHParticipant>(conference.getParticipants())));
                    if (!isLayoutChanged()) {
                        applyLayout(conflayout.getLayoutType(), true, false, false);
                    }
                } else {
                    scheduleRefresh();
                }
            }
        } else {
            scheduleRefresh();
        }
    }

    /**
     * For course conferences it posts a non-sharing LayoutChanged4Pc event, which this fragment's
     * own handler turns into a participant reload. Otherwise, while a PPT is shared, it clears the
     * participant list and schedules a refresh.
     */
    @Override
    protected void refreshPptLayout() {
        if (conference.isCourseConf()) {
            ConferenceMsg.MessageEventLayoutChanged4Pc  log = new ConferenceMsg.MessageEventLayoutChanged4Pc(false);
            MxLog.debug("--->>abc sample  打开屏幕共享");
            EventBus.getDefault().post(log);
        } else if (conference != null && conference.isPPTShared()) {
            conferenceInfoModel.setParticipantList(null);
            scheduleRefresh();
            return;
        }
    }

    /**
     * Same course-conference path as refreshPptLayout; for other conferences it clears the list
     * and schedules a refresh whether or not anything is shared.
     */
    @Override
    protected void refreshLayoutNoPpt() {
        if (conference.isCourseConf()) {
            ConferenceMsg.MessageEventLayoutChanged4Pc  log = new ConferenceMsg.MessageEventLayoutChanged4Pc(false);
            MxLog.debug("--->>abc sample  关闭屏幕共享");
            EventBus.getDefault().post(log);
        }else if (conference != null) {
            conferenceInfoModel.setParticipantList(null);
            scheduleRefresh();
        }
    }

    /**
     * PIP is the layout that the count-changed and PPT-changed handlers switch to when
     * shouldAutoSwitchLayout allows it.
     */
    @Override
    protected IMHConference.LayoutType getDefaultLayoutType() {
        return IMHConference.LayoutType.PIP;
    }

    @Override
    protected void onMemberViewCountChanged(int memberViewCount) {
    }

    @Override
    public boolean supportsFullScreen() {
        return true;
    }

    @Override
    protected void onTakeAttendanceTop() {
    }

    /**
     * No placeholder image is supplied for either side.
     */
    @Override
    public Bitmap getPlaceholderBitmapLeft() {
        return null;
    }

    @Override
    public Bitmap getPlaceholderBitmapRight() {
        return null;
    }

    private void hideOnlineNum() {
        tvConfOnlineNum.setVisibility(View.GONE);
    }

    /**
     * Ignored while not shown. Otherwise it may switch to the default layout without its own
     * refresh, and then always schedules one refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventFilterInConfOfCountChanged event) {
        if (!shown) {
            return;
        }

        if (shouldAutoSwitchLayout()) {
            switchLayoutNoRefresh(getDefaultLayoutType(), true, false);
        }
        scheduleRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceMsg.MessageEventLayoutChanged4Pc event) {
        if (conference.isCourseConf()) {
            conferenceInfoModel.reloadParticipants();
        } else if (conference.getLayoutControlType() == null && MHAppRuntimeInfo.isCommonEducationFlavor()) {
            new ArrayList<IMHParticipant>();
            IMHConference.LayoutType layoutType = IMHConference.LayoutType.TILE_1;
            if (conference != null) {
                // When sharing stops, the lecturer layout is applied at once, using the preset's
                // own layout type rather than the fixed types in refreshLayoutRunnable.
                if (!event.isSharing()) {//退出屏幕共享 主教室直播
                    ConfLayoutWithRole conflayout;
                    if (conference.getPptShower() != null && conference.getPptShower().getMemberId() > 0) {
                        conflayout = ConfLayoutWithRole.pipPptLecturerLayout;
                        MxLog.debug(conflayout.selectParticipants(conference, new ArrayList<IMHParticipant>(conference.getParticipants())));
                        conferenceInfoModel.setParticipantList(conflayout.selectParticipants(conference, new ArrayList<IMHParticipant>(conference.getParticipants())));
                        layoutType = conflayout.getLayoutType();
                    } else {
                        conflayout = ConfLayoutWithRole.lecturerLayout;
                        MxLog.debug(conflayout.selectParticipants(conference, new ArrayList<IMHParticipant>(conference.getParticipants())));
                        conferenceInfoModel.setParticipantList(conflayout.selectParticipants(conference, new ArrayList<IMHParticipant>(conference.getParticipants())));
                        layoutType = conflayout.getLayoutType();
                    }
                    applyLayout(layoutType, true, false, false);
                    return;
                } else {


                    //发言成员
                    if (conference.getTakeAttendance() != null) {
                        int currentUserId = conference.getTakeAttendance().getMemberId();
                        // A speaker member id of 0 or below means no valid speaker, so nothing
                        // changes.
                        if (currentUserId <= 0) {
                            return;
                        }
                        if (conference.getChairman() != null && conference.getChairman().getMemberId()
                                == currentUserId) {//主持人layout
                            ThreadUtil.removeMainCallbacks(refreshLayoutRunnable);
                            ThreadUtil.postDelayed(0, Types.ThreadMode.MAIN_THREAD,refreshLayoutRunnable);
                            return;
                        } else if (conference.getMyself() != null && conference.getMyself().getMemberId() == currentUserId) {
                            ThreadUtil.removeMainCallbacks(refreshLayoutRunnable);
                            ThreadUtil.postDelayed(0, Types.ThreadMode.MAIN_THREAD,refreshLayoutRunnable);
                            return;
                        } else {
                            // Another speaker gets the talking layout now, and the restore is
                            // posted for 20000 ms later. Example: speaker 12, chairman 3, me 5
                            // gives the talking layout, then the lecturer layout 20 s later,
                            // unless a new event replaces the pending restore first.
                            ConfLayoutWithRole conflayout = ConfLayoutWithRole.mainTalkingLayout;
                            MxLog.debug(conflayout.selectParticipants(conference, new ArrayList<IMHParticipant>(conference.getParticipants())));
                            conferenceInfoModel.setParticipantList(conflayout.selectParticipants(conference, new ArrayList<IMHParticipant>(conference.getParticipants())));
                            layoutType = conflayout.getLayoutType();
                            applyLayout(layoutType, true, false, false);
                            ThreadUtil.removeMainCallbacks(refreshLayoutRunnable);
                            ThreadUtil.postDelayed(20000, Types.ThreadMode.MAIN_THREAD,refreshLayoutRunnable);
                            //20秒后还原布局
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceMsg.MessageEventLayoutChanged event) {
        // On devices flagged by isDsjDevice, remote layout control is refused with a toast.
        if (MHAppRuntimeInfo.isDsjDevice()) {
            WidgetUtil.showToast("当前设备类型不支持被控制操作");
            return;
        }

        // In the foreground only the member views are refreshed; otherwise the controlled member
        // list, the locked ids and the layout type from the conference are applied.
        if (MHAppRuntimeInfo.isForeground()) {
            refreshMemberViews();
        } else if (conference != null) {
            setLayoutMembers(conference.getLayoutControlMemberList());
            setLayoutMembersByUserIds(conference.getLayoutControlLockedList());
            switchLayout(conference.getLayoutControlType(), true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceMsg.MessageEventPPTChanged event) {
        // On a share, the shower's name is shown in a toast and both refresh paths run, no-PPT
        // first and then PPT; for a course conference this posts two LayoutChanged4Pc events.
        if (conference.isPPTShared() && conference.getPptShower() != null) {
            WidgetUtil.showToast(conference.getPptShower().getName() + " 已经开始共享屏幕");
            refreshLayoutNoPpt();
            refreshPptLayout();
        } else {
            refreshLayoutNoPpt();
        }

        // Education projects skip the automatic switch to the default layout.
        if (MHAppRuntimeInfo.isEducationProject()) {
            return;
        }

        if (shouldAutoSwitchLayout()) {
            switchLayoutNoRefresh(getDefaultLayoutType(), true, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventRefreshUI event) {
        // Only acts while shown, keeping the online count hidden after UI refreshes.
        if (!shown) {
            return;
        }

        hideOnlineNum();
    }
}
