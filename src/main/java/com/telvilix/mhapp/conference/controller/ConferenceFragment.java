/*
 * Runs the in-call screen of one conference: a two-page pager (a main video view and a member
 * grid, each backed by its own child fragment), an overlay control bar that hides itself after a
 * delay, and handlers for key presses, button clicks, results from helper activities and
 * conference events posted over EventBus. onCreate builds the conference and control models from
 * the "conferenceId" argument and registers for events and network broadcasts. initView then binds
 * views and creates the child fragments, initListeners wires the pager and frame listeners, and
 * onResume attaches the pager adapter on first use. State shared across these paths includes
 * currentScreen (set only when a page is selected), the pending flag in fullScreenInfo (set by
 * toggleFullScreen, cleared by the layout listener) and the apply-floor blink timer. onDestroy
 * undoes the registrations, releases the model and ends the conference.
 */
package com.telvilix.mhapp.conference.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.conference.fragment.ConferenceCommonDetailFragment;
import cn.com.dormetra.conference.fragment.ConferenceScreenFragment;
import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceControlModel;
import cn.com.dormetra.model.MHConferenceControlModelFactory;
import cn.com.dormetra.model.MHConferenceMainModel;
import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.msg.ConferenceMsg;
import cn.com.dormetra.msg.MessageEventFullScreenInfo;
import cn.com.dormetra.msg.MessageEventShowedConfControls;
import cn.com.dormetra.others.ConferenceScreen;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.ConferenceIdActivity;
import cn.com.dormetra.ui.activity.ContactSelectActivity;
import cn.com.dormetra.ui.activity.GroupContactsToPickActivity;
import cn.com.dormetra.ui.activity.MxControlTranslucentActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.adapter.ConfControlBoxAdapter;
import cn.com.dormetra.ui.fragment.BaseFragment;
import cn.com.dormetra.ui.layout.MxConfFrameLayout;
import cn.com.dormetra.ui.layout.MxViewPager;
import cn.com.dormetra.ui.layout.SelectControlBoxDialog;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.MediaTimeoutUtil;
import cn.com.dormetra.util.PopMeetingTipDialogUtil;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.SystemInfo;
import cn.com.dormetra.util.TvAppMixUtil;
import cn.com.dormetra.util.UserPermissionUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.widget.confMemberView.box.MHMemberGridView;
import cn.com.dormetra.widget.confMemberView.box.MHMemberView;
import cn.com.dormetra.widget.confMemberView.phone.MHPhoneMemberGridView;

import com.google.gson.JsonObject;
import com.telvilix.mhapp.conference.model.MHPhoneConferenceModel;
import com.telvilix.mhapp.conference.others.ConferenceFragmentAdapter;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.ConfUtil;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.config.IMHVideoDevice;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.VideoDeviceAndroid;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * initView, onResume and most handlers dereference conference and conferenceModel, which onCreate
 * assigns, so onCreate must run first. initView must also run before any call that shows the
 * controls, because that path reads detailFragment.
 */
public class ConferenceFragment extends BaseFragment {


    /**
     * Obtained from MHConferenceControlModelFactory by conference ID, so other code asking the
     * factory for the same ID gets this same object until onDestroy removes it.
     */
    private MHConferenceControlModel controlModel;
    /**
     * Created only by the portrait branch of showControlModeSelector; onDestroy dismisses it if it
     * is still showing.
     */
    SelectControlBoxDialog selectControlBoxDialog;
    private ConferenceFragmentAdapter fragmentAdapter;

    private MHPhoneConferenceModel conferenceModel;
    private IMHConference conference;
    /**
     * Taken from the "mIsShowLandscape" argument and forced to false when the autoFullscreenOnJoin
     * preference is off. initView calls toggleFullScreen when it is true, and toggleFullScreen
     * uses it to decide whether the pager stays visible while the orientation changes.
     */
    private boolean showLandscape = false;
    private Dialog meetingTimeOutDialog;
    /**
     * Both child fragments are created in initView; until then any path that reaches
     * detailFragment or mainFragment would find them null.
     */
    ConferencePhoneMainFragment mainFragment;
    ConferencePhoneDetailFragment detailFragment;
    private OnClickLawAdvice lawAdviceListener;
    /**
     * True between onStart and onStop. Several EventBus handlers return early while it is false,
     * so events that arrive while the fragment is stopped leave the UI untouched.
     */
    public boolean isStarted;
    AlphaAnimation hideAnimation;


    /**
     * Not bound by ButterKnife. onCreate looks it up in the host activity through the "viewId"
     * argument, and initListeners exits the conference when it is still null.
     */
    MxConfFrameLayout confFrameLayout;
    @BindView(R.id.conf_screen_fragment_pager)
    MxViewPager confFragmentPager;

    @BindView(R.id.layoutConfControlButtonsContainer)
    ViewGroup layoutConfControl;
    @BindView(R.id.layoutLocalControl)
    ViewGroup layoutLocalControl;
    @BindView(R.id.btnExpandCcBtns)
    CheckBox btnExpandCcBtn;
    @BindView(R.id.btnCcApplyFloor)
    CheckBox btnCcApplyFloor;
    @BindView(R.id.operation_filter_panel)
    ViewGroup mLayoutFilterPanel;
    @BindView(R.id.ivPageIndicatorLeft)
    ImageView ivPageIndicatorLeft;
    @BindView(R.id.ivPageIndicatorRight)
    ImageView ivPageIndicatorRight;

    @BindView(R.id.selfStatus)
    View selfStatus;
    @BindView(R.id.ivMutedByChairmanMyself)
    ImageView ivMutedByChairman;
    @BindView(R.id.ivMutedMicMyself)
    ImageView ivMutedMic;
    @BindView(R.id.btnSerchContact)
    ImageView btnSearchContact;

    /**
     * A single event object reused for every full-screen change. toggleFullScreen sets pending and
     * the target orientation, and layoutListener posts it and clears pending once the frame's
     * position matches that target.
     */
    MessageEventFullScreenInfo fullScreenInfo = new MessageEventFullScreenInfo();

    /**
     * Written only through setControlsShowing: false while a drag is under way on the pager, true
     * again on release or cancel.
     */
    private boolean controlsShowing = true;
    /**
     * Stays null until the pager reports its first selected page; switchScreen compares requests
     * against it and the status icons read it to decide whether the grid is showing.
     */
    private ConferenceScreen.ConferenceScreenEnum currentScreen = null;


    @BindView(R.id.local_box_select_view)
    PercentRelativeLayout localBoxSelectView;

    @BindView(R.id.control_status_text)
    TextView controlStatusText;
    @BindView(R.id.local_control_box_status)
    LinearLayout localControlStatusView;

    @BindView(com.telvilix.mhalarm.R.id.defaultPreviewWindow)
    SurfaceView defaultPreviewWindow;

    @BindView(com.telvilix.mhalarm.R.id.tvVideoState)
    TextView tv_VideoState;

    @BindView(R.id.layoutChairControl)
    ViewGroup layoutChairControl;

    @BindView(R.id.applyFloorLayout)
    ViewGroup applyFloorLayout;
    @BindView(com.telvilix.mhalarm.R.id.ivApplyFloor)
    ImageView ivApplyFloor;
    @BindView(R.id.tvApplyFloorNumber)
    TextView tvApplyFloorNumber;

    @BindView(R.id.tvChairControl)
    TextView tvChairControl;

    @BindView(R.id.btnCcMuteMic)
    CheckBox btnCcMuteMic;
    @BindView(R.id.btnCcMuteVideo)
    CheckBox btnCcMuteVideo;
    @BindView(R.id.btnCcInvite)
    CheckBox btnCcInvite;
    @BindView(R.id.btnConfId)
    CheckBox btnConfId;
    @BindView(R.id.tv_showConfId)
    TextView tvShowConfId;

    @BindView(R.id.btnFullScreen)
    ImageView btnFullScreen;
    @BindView(R.id.btn_sync_layout)
    Button btnSyncLayout;


    AlphaAnimation showAnimation;

    /**
     * Null whenever the apply-floor icon is not blinking; startApplyFloorBlink cancels any
     * existing timer before it creates a new one, so at most one runs.
     */
    Timer applyFloorTimer = null;

    @Override
    protected View inflateContent(LayoutInflater inflater, final ViewGroup parentView) {
        // The view is not attached here (attachToRoot is false); the parent only supplies layout
        // parameters, and the caller adds the view.
        return inflater.inflate(getLayoutId(), parentView, false);
    }

    @Override
    public void initView(View rootView) {

        // Every field annotated with @BindView is null until this call, so all view access below
        // depends on it.
        ButterKnife.bind(this, rootView);

        // The video checkbox reads as checked when the camera is off, so an audio-only conference
        // starts checked; the click handler inverts it again before calling setLocalVideo.
        btnCcMuteVideo.setChecked(!conference.isVideoCall());


        // The preview surface is handed to the conference service again here, now that ButterKnife
        // has bound it.
        MHCore.getInstance().getConferenceService().setDefaultPreviewWindow(defaultPreviewWindow);

        // Swiping between pages is allowed only with conference permission, which matches
        // switchScreen refusing GRID without that permission.
        confFragmentPager.setPagingEnabled(UserPermissionUtil.checkConferencePermission(conference));
        // ViewPager keeps up to this many pages alive on each side of the current one, so the
        // child fragments are not recreated when the user swipes back and forth.
        confFragmentPager.setOffscreenPageLimit(2);

        // Each bringToFront call raises its view above its siblings, so after these three calls
        // the filter panel sits on top, then the local control layout, then the control bar.
        layoutConfControl.bringToFront();
        layoutLocalControl.bringToFront();
        mLayoutFilterPanel.bringToFront();
        // The conference ID label appears only in the development environment; in other builds it
        // is removed from the layout.
        if (TvAppMixUtil.isDevEnvironment()) {
            tvShowConfId.setText(String.format("会议ID:%s", conference.getId()));
        } else {
            tvShowConfId.setVisibility(View.GONE);
        }
        // INVISIBLE keeps the space of the More and Invite buttons, so the remaining buttons do
        // not shift when the conferenceControl preference is off.
        if (!MHAppPreference.getInstance().conferenceControl.get()) {
            rootView.findViewById(R.id.btnCcMore).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.btnCcInvite).setVisibility(View.INVISIBLE);
        }
        // Controls start hidden. This also syncs the expand checkbox through setControlsVisible.
        setControlsVisible(false);

        // Shows the badge with the count of pending floor requests and starts the blinking icon
        // when that count is above zero.
        updateApplyFloor();

        // 主界面和细节界面
        mainFragment = ConferencePhoneMainFragment.newInstance(conference.getId(), conferenceModel);
        // These are created after the setControlsVisible(false) call above. That is fine: with
        // false, setControlsVisible never touches detailFragment, because the filter-panel
        // condition stops at the first operand and the search-button block runs only when visible
        // is true.
        detailFragment = ConferencePhoneDetailFragment.newInstance(conference.getId(), conferenceModel);
        // Without a listener the layout stays unlocked.
        mainFragment.isLayoutLocked = lawAdviceListener != null && lawAdviceListener.canProceed();

        MxLog.error(getClass().getSimpleName(), "initLayout------");

        // On a landscape start the screen switches to full screen as soon as the view exists; the
        // else branch leaves showLandscape false, as it already was.
        if (showLandscape) {
            toggleFullScreen();
        } else {
            showLandscape = false;
        }

        // Members outside the main class and course conferences cannot invite, so the button is
        // removed together with its spacer to avoid leaving a gap.
        if (ConfUtil.imOtherThanMainClass(conference)
                || conference.isCourseConf()) {
            btnCcInvite.setVisibility(View.GONE);
            rootView.findViewById(R.id.spaceAfterCcInvite).setVisibility(View.GONE);
        }

        if (conference != null) {
            // 当前会议已开启举手发言，且我不是主持人，且我已经被静音，那么显示举手按钮；否则不显示
            WidgetUtil.setVisibleOrGone(btnCcApplyFloor, conference.getMyself() != null && conference.isChairControl() && !conference.imChairman() && conference.getMyself().isMute());
            // The apply-floor checkbox mirrors whether the server already records my floor
            // request.
            btnCcApplyFloor.setChecked(conference.getMyself() != null && conference.getMyself().isAppliedFloor());
        }

        if (!UserPermissionUtil.checkConferencePermission(conference)) {
            // 无权限
            ivPageIndicatorLeft.setVisibility(View.GONE);
            ivPageIndicatorRight.setVisibility(View.GONE);
        }

        // In debug mode most control buttons are removed together with the spacer that follows
        // each one, and the conference-ID button and its spacer are shown in their place.
        if (MHAppRuntimeInfo.isDebugMode()) {
            rootView.findViewById(R.id.btnCcMore).setVisibility(View.GONE);
            rootView.findViewById(R.id.spaceAfterMore).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnCcInvite).setVisibility(View.GONE);
            rootView.findViewById(R.id.spaceAfterCcInvite).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnCcApplyFloor).setVisibility(View.GONE);
            rootView.findViewById(R.id.spaceAfterCcApplyFloor).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnCcMuteVideo).setVisibility(View.GONE);
            rootView.findViewById(R.id.spaceAfterMuteVideo).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnConfId).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.spaceAfterConfId).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Matches the literal 111 that openControlActivity passes to startActivityForResult, so
     * results from the control activity reach the REQUEST_DETAIL branch of onActivityResult.
     */
    private static final int REQUEST_DETAIL = 111;

    /**
     * Null until the pager has reported its first selected page.
     */
    public ConferenceScreen.ConferenceScreenEnum getCurrentScreen() {
        return currentScreen;
    }


    /**
     * Stops any running timer first so that repeated refreshes never stack timers. After a 1000 ms
     * delay the timer flips the icon's visibility every 1000 ms: visible at 0 ms, invisible at
     * 1000 ms, visible again at 2000 ms.
     */
    private void startApplyFloorBlink() {
        stopApplyFloorBlink();
        ivApplyFloor.setVisibility(View.VISIBLE);
        applyFloorTimer = new Timer();
        applyFloorTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // java.util.Timer runs its tasks on a background thread, so the visibility change
                // is sent to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isVisible = ivApplyFloor.getVisibility() == View.VISIBLE;
                        ivApplyFloor.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Always leaves the icon invisible, and does nothing more when no timer is running, so
     * updateApplyFloor and onDestroy can call it at any time.
     */
    private void stopApplyFloorBlink() {
        ivApplyFloor.setVisibility(View.INVISIBLE);
        if (applyFloorTimer != null) {
            applyFloorTimer.cancel();
            applyFloorTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MxLog.error("onresume");
        // This only ever checks the mic box; an unmuted state is applied later through
        // updateControlState.
        if (MHCore.getInstance().getConferenceService().isMicMuted())
        {
            MxLog.error("setmic mute");
            btnCcMuteMic.setChecked(true);
        }
        // When the conference is invalid, onCreate has already posted the hide event and skipped
        // its setup, so no pager adapter is attached.
        if (!conferenceModel.isConfValid()) {
            return;
        }
        updateApplyFloor();
        // The adapter is created once. setAdapter does not notify page listeners of the initial
        // page, so onPageSelected(0) is called by hand to set currentScreen and show the fragment
        // at index 0 of ConferenceScreen.getScreens().
        if (fragmentAdapter == null) {
            fragmentAdapter = new ConferenceFragmentAdapter(this, getFragmentManagerCompat());
            confFragmentPager.setAdapter(fragmentAdapter);

            switchScreen(ConferenceScreen.ConferenceScreenEnum.MAIN);
            // switchScreen only posts its page change, so this direct call is what sets
            // currentScreen right away.
            pageChangeListener.onPageSelected(0);
        }
        if (getCurrentScreen() == null) {
            switchScreen(ConferenceScreen.ConferenceScreenEnum.MAIN);
        } else {
            // On later resumes the visible child fragment is told it is showing again.
            if (getCurrentFragment() != null)
                getCurrentFragment().onShow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown steps run in a fixed order: dialogs are dismissed, then the shared control
        // model is removed, then listeners are unregistered, then the model is released and the
        // conference ended.
        MHAppRuntimeInfo.setFeatureEnabled(true);
        MxLog.debug();
        if (selectControlBoxDialog != null && selectControlBoxDialog.isShowing()) {
            selectControlBoxDialog.dismiss();
        }

        if (meetingTimeOutDialog != null && meetingTimeOutDialog.isShowing()) {
            meetingTimeOutDialog.dismiss();
        }
        // Drops the shared control model for this conference, so a later getControlModel with the same
        // ID builds a new one.
        MHConferenceControlModelFactory.remove(conference.getId());
        try {
            // Android throws IllegalArgumentException when the receiver was never registered,
            // which happens when onCreate returned early for an invalid conference.
            getActivity().unregisterReceiver(networkStatusReceiver);
        } catch (IllegalArgumentException e) {
            MxLog.debug();
        }
        EventBus.getDefault().unregister(this);
        conferenceModel.release();
        // Cancels the pending auto-hide callback; a new one is scheduled only if the control bar
        // is still visible and the activity is not finishing.
        restartHideTimer();
        stopApplyFloorBlink();

        // The conference is ended from here whenever the model still holds one, so leaving this
        // screen also leaves the call.
        if (conferenceModel.getConference() != null) {
            conferenceModel.endConf(null, null, null);
        }

        // 延迟停止媒体超时监控
        ThreadUtil.postMainDelayed(2000, new Runnable() {
            @Override
            public void run() {
                MediaTimeoutUtil.unwatchConference(conferenceModel.getConference());
            }
        });
    }

    @OnClick({R.id.btnConfId, R.id.btnCcMuteMic, R.id.btnCcMuteVideo, R.id.btnCcInvite, R.id.btnCcApplyFloor,
            R.id.btnCcMore, R.id.btnCcHangup, R.id.btnSwitchCamera, R.id.btnFullScreen, R.id.btnSerchContact,
            R.id.applyFloorLayout, R.id.pick_from_contact_for_filter, R.id.all_select_for_filter,
            R.id.confirm_for_filter, R.id.cancel_for_filter, R.id.stop_for_filter})
    public void onClick(View view) {
        // Read once for the invite and contact-search cases, the only cases that use it.
        MHIGroup group = conferenceModel.getGroup();

        switch (view.getId()) {
            case R.id.btnCcApplyFloor:
                // By the time a CheckBox click arrives its checked state has already flipped, so
                // isChecked is the state the user asked for.
                onApplyFloorToggled(btnCcApplyFloor.isChecked());
                break;
            case R.id.btnCcMuteMic:
                restartHideTimer();
                // The new mute state comes from the model rather than the checkbox, so the two
                // cannot drift apart when the click toggles the mic.
                conferenceModel.muteMic2(!conferenceModel.isMicMuted(), "BY_USER");
                updateMicIcon();
                setControlsVisible(false);
                break;
            case R.id.btnCcMuteVideo:
                MxLog.info("btnCcMuteVideo.isChecked() : ", btnCcMuteVideo.isChecked());
                // Checked means the camera is off, so the inverted value is passed as the "video
                // on" flag.
                controlModel.setLocalVideo(!btnCcMuteVideo.isChecked());
                break;
            case R.id.btnCcHangup:
                restartHideTimer();
                showLeaveConferenceDialog();
                break;
            case R.id.btnCcInvite:
                restartHideTimer();

                // Invite is blocked when the group reports canModify or isRealname, and a toast
                // explains why.
                if (group != null && group.canModify()) {
                    WidgetUtil.showToast("您不是本" + getResources().getString(R.string.conference_group) + "的正式成员，无法进行此操作");
                    return;
                }

                if (group != null && group.isRealname()) {
                    WidgetUtil.showToast("实名团队不能拉人入会.");
                    return;
                }

                openInviteContacts();

                break;
            case R.id.btnFullScreen:
                setControlsVisible(false);
                localBoxSelectView.setVisibility(View.GONE);
                toggleFullScreen();
                break;
            case R.id.btnCcMore:
                restartHideTimer();
                openControlActivity();
                break;
            case R.id.btnConfId:
                openConferenceInfo();
                break;
            case R.id.applyFloorLayout:
                if (!UserPermissionUtil.checkConferencePermission(conference)) {
                    switchScreen(ConferenceScreen.ConferenceScreenEnum.GRID);
                }
                break;
            case R.id.btnSwitchCamera:
                restartHideTimer();
                // The device returned by checkGroupMemberCount is used only for the toast naming
                // the front or rear camera, and the toast appears only while the service's preview
                // window is still this fragment's surface.
                IMHVideoDevice device = conferenceModel.checkGroupMemberCount();

                if (device != null && MHCore.getInstance().getConferenceService().getDefaultPreviewWindow() == defaultPreviewWindow) {
                    WidgetUtil.showToast("已切为" + (((VideoDeviceAndroid) device).isFrontCamera() ? "前" : "后") + "置摄像头");
                }
                // On these two device types the host SessionActivity is asked to adjust its
                // rotation after the camera action.
                if (MHAppRuntimeInfo.isDsjDevice() || MHAppRuntimeInfo.isGm1910Device()) {
                    Activity hostActivity = getActivity();
                    if (hostActivity != null && hostActivity instanceof SessionActivity) {
                        ((SessionActivity) getActivity()).handleRotationForDSJ();
                    }
                }
                break;
            case R.id.btnSerchContact:
                // Contact search acts only while the grid fragment is showing. Request code 1
                // equals REQUEST_CONTACT_DETAIL, so the picked contact is handled by the
                // speakParticipant branch of onActivityResult.
                if (detailFragment.isShowing()) {
                    Intent intent = new Intent(getActivity(), GroupContactsToPickActivity.class);
                    if (group != null) {
                        intent.putExtra("groupid", group.getId());
                        intent.putExtra("conferenceId", conference.getId());
                    }
                    startActivityForResult(intent, 1);
                }
                break;
            // ---------- 成员过滤相关按钮点击start ----------
            case R.id.pick_from_contact_for_filter:
                // Filter actions are not handled here; they are posted as
                // MessageEventMemberFilterOperation for subscribers. ALL_SELECT keeps the panel
                // open and only restarts the hide timer, while every other action closes the
                // controls.
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType.PICK_FROM_CONTACT));
                setControlsVisible(false);
                break;
            case R.id.all_select_for_filter:
                restartHideTimer();
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType.ALL_SELECT));
                break;
            case R.id.confirm_for_filter:
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType.CONFIRM));
                setControlsVisible(false);
                break;
            case R.id.cancel_for_filter:
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType.CANCEL));
                setControlsVisible(false);
                break;
            case R.id.stop_for_filter:
                EventBus.getDefault().post(new MessageEventMemberFilterOperation(FilterOperationType.STOP));
                setControlsVisible(false);
                break;
            // ---------- 成员过滤相关按钮点击end ----------
        }
    }

    private void applyLayout(int layoutType) {
        // The integer comes from the control activity's "layout" extra and is converted through
        // LayoutType.valueOf before the main fragment switches to it; the pager then returns to
        // MAIN.
        mainFragment.switchLayout(IMHConference.LayoutType.valueOf(layoutType), true);
        switchScreen(ConferenceScreen.ConferenceScreenEnum.MAIN);
    }

    boolean isControlsVisible() {
        // Returns false before views are bound, which lets restartHideTimer run from paths that
        // may precede binding.
        return layoutConfControl != null && layoutConfControl.getVisibility() == View.VISIBLE;
    }


    private void cancelHideControls() {
        // ProgressHandler is the Handler the auto-hide callback is posted on; without one there is
        // nothing to cancel.
        ProgressHandler handler = getProgressHandler();
        if (handler != null) {
            handler.removeCallbacks(hideControlsRunnable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        MxLog.debug(keyCode);
        // Any key press keeps the controls open for another full delay.
        restartHideTimer();
        LinphoneCore core = LinphoneManager.getLc();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (core != null) {
                    LinphoneCall call = core.getCurrentCall();
                    if (call != null) {
                        // Volume up always unmutes the player of the current call, undoing the
                        // mute applied below at low volume.
                        call.mutePlayer(false);
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // 处理音量减弱为零时的提示功能
                AudioManager audioManager = (AudioManager) MHAppRuntimeInfo.getApplication().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    // A voice-call stream volume of 0 or 1 counts as silent: a toast is shown and
                    // the call's player is muted.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) < 2) {
                        WidgetUtil.showToast("当前音量已经减为0");
                        if (core != null) {
                            LinphoneCall call = core.getCurrentCall();
                            if (call != null) {
                                call.mutePlayer(true);
                            }
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_F5:
                // Menu and F5 toggle the control bar and consume the key.
                setControlsVisible(!isControlsVisible());
                localBoxSelectView.setVisibility(View.GONE);
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back is handled in order: hide visible controls, then leave member-filter mode,
                // then offer the leave dialog in debug mode, then leave full screen; only if none
                // applies does the default handling run.
                if (isControlsVisible()) {
                    setControlsVisible(false);
                    localBoxSelectView.setVisibility(View.GONE);
                    return true;
                }

                // Returns the grid view or null; filter mode is detected through its mode.
                MHPhoneMemberGridView gridView = detailFragment.bindGridListeners();
                if (gridView != null && gridView.getMode() == MHMemberGridView.Mode.FilterSelect) {
                    detailFragment.exitFilterMode();
                    return true;
                }

                if (MHAppRuntimeInfo.isDebugMode()) {
                    showLeaveConferenceDialog();
                    return true;
                }

                // A landscape-locked host means full screen is active, so back goes through
                // toggleFullScreen instead of leaving the screen.
                if (getHostActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    toggleFullScreen();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openInviteContacts() {
        Intent intent = new Intent(getActivity(), ContactSelectActivity.class);

        // The array is sized by member count, but members outside the group are skipped, so unused
        // trailing slots stay 0. With 5 members of whom 2 are outside the group, slots 0–2 hold
        // IDs and slots 3–4 hold 0.
        long[] serverValidUserIds = new long[conference.getMemberCount()];
        int index = 0;
        MHIGroup group = conferenceModel.getGroup();
        for (IMHParticipant member : conference.getParticipants()) {
            if (group != null && !group.containsMemberId(member.getContactId())) continue;
            serverValidUserIds[index++] = member.getContactId();
        }
        // The same ID array goes under both the selected key and the fixed key, so existing
        // members arrive preselected in the picker.
        intent.putExtra(Constants.selectedContactIdsKey, serverValidUserIds);
        intent.putExtra(Constants.selectedContactIdsFixedKey, serverValidUserIds);
        intent.putExtra("conferenceId", conferenceModel.getConference().getId());
        // Request code 0 equals REQUEST_INVITE_PEOPLE.
        startActivityForResult(intent, 0);
    }

    private void openControlActivity() {
        // The overlay and the landscape box list are closed before the control activity opens on
        // top.
        setControlsVisible(false);
        localBoxSelectView.setVisibility(View.GONE);
        Intent intent = new Intent(getActivity(), MxControlTranslucentActivity.class);
        int screenType = 0;
        int currentPage;
        // MAIN sets screenType 2 and then falls through into default, so its page is 0; GRID sets
        // 3 and sends the grid member count as the page; any other screen sends type 0 with page
        // 0. currentScreen must be set, because a switch on a null enum throws.
        switch (currentScreen) {
            case MAIN:
                screenType = 2;
                // MAIN 继续走 default，页码为 0
            default:
                currentPage = 0;
                break;
            case GRID:
                screenType = 3;
                currentPage = ((ConferenceCommonDetailFragment) getFragmentForScreen
                        (ConferenceScreen.ConferenceScreenEnum.GRID)).getGridMemberCount();
                break;
        }
        intent.putExtra("screen_type", screenType);
        intent.putExtra("conferenceId", conferenceModel.getConference().getId());
        intent.putExtra("detail_currentPage", currentPage);

        startActivityForResult(intent, 111);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so every branch below can assume data was
        // returned.
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == REQUEST_INVITE_PEOPLE) {
            if (conference == null) return;

            long[] newSelectedIds = data.getLongArrayExtra(Constants.selectedContactIdsKey);
            Set<Long> participantsAdding = new HashSet<>();//要被加入的人
            Set<MHIContact> contacts = new HashSet<>();
            Set<IMHParticipant> existMembers = conference.getParticipants();//原有成员
            // Each picked ID goes into contacts, but it is removed from participantsAdding if it
            // matches an existing member. Picking {1, 2, 3} while 2 is already in the call gives
            // participantsAdding {1, 3}, and contacts keeps all three.
            for (long id : newSelectedIds) {
                participantsAdding.add(id);
                contacts.add(ContactUtil.getContactById(id));
                for (IMHParticipant exist : existMembers) {
                    if (exist.getContactId() == id) {
                        participantsAdding.remove(id);
                        break;
                    }
                }
            }
            // 没有新添加人
            if (participantsAdding.size() == 0) {
                WidgetUtil.showToast("未选择新的" + getResources().getString(R.string.conference_group) + "成员");
                return;
            }

            // 1v1或群组
            if (conference.isTypeP2p()) {
                // 1v1
                getProgressHandler().showProgressMessage("正在添加与会人...");
                conferenceModel.inviteMembers(participantsAdding, new MHOperationCallback.JsonCallback() {
                                    @Override
                                    public void onSuccess(@Nullable JsonObject obj) {
                                        getProgressHandler().clearProgressWithMessage("已发送邀请");
                                    }

                                    @Override
                                    public void onFailure(int code, @Nullable JsonObject obj) {
                                        getProgressHandler().clearProgressWithMessage("添加失败，请重试");
                                    }
                                }
                );
            } else {
                // 群组
                IMHConference conf = conferenceModel.getConference();
                // Members in observer mode cannot invite; a toast explains this.
                if (conf.getMyself() != null && conf.getMyself().isObservedType()) {
                    WidgetUtil.showToast("巡课模式无法操作");
                    return;
                }

                //判断群加人是否需要通知
                MHIGroup g = GroupUtil.getGroupOrWait(conference.getGroupId());
                // Picked contacts are also added to the group unless it is a real-name group.
                if (g != null && !g.isRealname()) {
                    MHCore.getInstance().getGroupService().addMembers(g, new HashSet<>(contacts), null);
                }
                conferenceModel.inviteMembers(participantsAdding, null);
            }

        } else if (requestCode == REQUEST_CONTACT_DETAIL) {
            setControlsVisible(false);
            // A missing "contact_id" extra yields 0, and getMemberByUserId then decides which
            // participant, if any, is passed to speakParticipant.
            long contactId = data.getLongExtra("contact_id", 0L);
            IMHParticipant participant = conference.getMemberByUserId(contactId);
            detailFragment.speakParticipant(participant);

        } else if (requestCode == REQUEST_DETAIL) {

            MHConferenceControlModel controlModelTmp = MHConferenceControlModelFactory
                    .getControlModel(conference.getId());
            // Defaults to RESULT_TYPE_PIP_PLUS when the activity sent no type. isControl picks
            // between the enabling and disabling action of each type.
            int resultType = data.getIntExtra("resultType", RESULT_TYPE_PIP_PLUS);
            boolean isControl = data.getBooleanExtra("isControl", false);
            // PIP_PLUS with control stops the shared screen layout and lets the user pick one box
            // to control remotely; without control it ends remote control and resets the status
            // line.
            if (resultType == RESULT_TYPE_PIP_PLUS) {
                if (isControl) {
                    controlModelTmp.stopScreenLayout();
                    showControlModeSelector();
                } else {
                    controlModelTmp.stopRemoteControl();
                    resetLocalControlUi();
                }
            } else if (resultType == RESULT_TYPE_REGULAR_ROUND) {
                if (isControl) {
                    controlModelTmp.startScreenLayout();
                    controlModelTmp.stopRemoteControl();
                    localControlStatusView.setVisibility(View.VISIBLE);
                    controlStatusText.setText(R.string.conf_layout_control_all);
                } else {
                    controlModelTmp.stopScreenLayout();
                    if (controlModelTmp.isRemoteControlling()) {
                        controlStatusText.setText(R.string.conf_layout_control_local);
                    } else {
                        localControlStatusView.setVisibility(View.GONE);
                    }
                }
            } else if (resultType == RESULT_TYPE_GRIDVIEW) {

                // A grid layout choice first clears all-strict-sync mode and resets control, so
                // the locally chosen layout is not overridden.
                if (conference != null && conference.isAllStrictSync()) {
                    conference.setIsAllStrictSync(false, true);
                    conference.reSetControl();
                }

                applyLayout(data.getIntExtra("layout", IMHConference.LayoutType.PIP.getValue()));
            } else if (resultType == RESULT_TYPE_SYNC) {
                if (isControl) {
                    btnSyncLayout.setVisibility(View.VISIBLE);
                    controlModelTmp.suspendLayout();
                    controlModelTmp.startScreenLayout();
                    controlModelTmp.stopRemoteControl();
                    localControlStatusView.setVisibility(View.VISIBLE);
                    controlStatusText.setText(R.string.conf_layout_manual_control_all);
                } else {
                    btnSyncLayout.setVisibility(View.GONE);
                    controlModelTmp.resumeLayout();
                    controlModelTmp.stopScreenLayout();
                    if (controlModelTmp.isRemoteControlling()) {
                        controlStatusText.setText(R.string.conf_layout_control_local);
                    } else {
                        localControlStatusView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventReservationConfTimeOut event) {
        MxLog.info("MessageEventReservationConfTimeOut");
        // The dialog needs both a host activity and a progress handler; without either, the
        // timeout event is only logged.
        if (getActivity() == null || getProgressHandler() == null) {
            MxLog.info("getActivity() == null || getProgressHandler() != null");
            return;
        }

        // The reference is overwritten for each timeout event, so onDestroy dismisses only the
        // latest dialog.
        meetingTimeOutDialog = PopMeetingTipDialogUtil.createEndConfDialog(getProgressHandler(), getActivity(), conference.getId());
        MxLog.info("meetingTimeOutDialog", meetingTimeOutDialog);
        if (meetingTimeOutDialog != null && !meetingTimeOutDialog.isShowing()) {
            meetingTimeOutDialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventConferenceEnd event) {
        MxLog.debug(event.getConferenceId());

        // 只处理当前会议结束Event
        IMHConference conf = conferenceModel.getConference();
        // End events for other conferences are ignored.
        if (conf == null || !conf.getId().equals(event.getConferenceId())) {
            return;
        }

        // The mic is unmuted, the fragment is asked to hide, and SIP registration stops, in that
        // order.
        conferenceModel.muteMic2(false, "BY_USER");
        EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventFragmentHide());
        LinphoneManager.stopRegisterSip();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventRefreshUI event) {
        if (!isStarted) return;

        // The refresh runs 300 ms later on the main thread.
        ThreadUtil.postDelayed(300, Types.ThreadMode.MAIN_THREAD, refreshUiRunnable);

    }

    /**
     * Shared by the refresh and filter-count handlers; it re-reads the mic state, speak status and
     * floor requests from the model each time it runs.
     */
    private Runnable refreshUiRunnable = new Runnable() {
        @Override
        public void run() {
            updateControlState();
            updateSpeakIcon();
            updateApplyFloor();
            updateMicIcon();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventFilterInConfOfCountChanged messageEvent) {
        if (!isStarted) return;
        ThreadUtil.postDelayed(300, Types.ThreadMode.MAIN_THREAD, refreshUiRunnable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceMainModel.MessageEventSpeakers event) {
        if (!isStarted) return;
        updateSpeakIcon();
    }

    private void resetLocalControlUi() {
        // In landscape the in-layout box list is hidden; portrait uses a separate dialog, which
        // this method does not touch.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            localBoxSelectView.setVisibility(View.GONE);
        }

        // The status line stays, showing "control all", only while the shared screen layout is
        // still active.
        if (controlModel.isScreenLayoutActive()) {
            controlStatusText.setText(R.string.conf_control_control_all);
        } else {
            localControlStatusView.setVisibility(View.GONE);
        }
    }

    private void showControlModeSelector() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        final MHConferenceControlModel controlModelTmp = MHConferenceControlModelFactory.getControlModel(conference.getId());
        // The list holds the in-conference participants from the control model first, followed by
        // every other participant (except myself) whose contact reports isControllable.
        List<IMHParticipant> inConfParticipantList = controlModelTmp.getInConfParticipants();
        int count = inConfParticipantList.size();
        ArrayList<MHIContact> contactList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            contactList.add(ContactUtil.getContactById(inConfParticipantList.get(i).getContactId()));
        }

        for (IMHParticipant member : conference.getParticipants()) {
            if (member.isMyself()) continue;

            MHIContact contact = ContactUtil.getContactById(member.getContactId());
            if (contact != null && contact.isControllable())
                contactList.add(ContactUtil.getContactById(member.getContactId()));
        }

        ConfControlBoxAdapter adapter = new ConfControlBoxAdapter(getActivity(), R.layout.control_mode_select_layout, contactList);
        ConfControlBoxAdapter adapter2 = new ConfControlBoxAdapter(getActivity(), R.layout.control_mode_select_layout_horizontal, contactList);

        // Landscape shows the choices in a list inside this layout; portrait uses a dialog. Both
        // adapters are built, but only the one for the current orientation is used.
        if (isLandscape) {
            final ListView gridView = (ListView) localBoxSelectView.findViewById(R.id.control_mode_gv);
            gridView.setAdapter(adapter2);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MHIContact contact = (MHIContact) gridView.getItemAtPosition(position);
                    // Picking a box starts remote control of that contact, shows the local-control
                    // status and closes the list.
                    controlModelTmp.startRemoteControl(contact);
                    localControlStatusView.setVisibility(View.VISIBLE);
                    controlStatusText.setText(R.string.conf_layout_control_local);
                    localBoxSelectView.setVisibility(View.GONE);
                }
            });
            localBoxSelectView.setVisibility(View.VISIBLE);
        } else {
            selectControlBoxDialog = new SelectControlBoxDialog(getActivity(), adapter, new SelectControlBoxDialog.ISelectControlBoxEventListener() {
                @Override
                public void onContactSelected(long individualId) {
                    controlModelTmp.startRemoteControl(ContactUtil.getContactById(individualId));
                    localControlStatusView.setVisibility(View.VISIBLE);
                    controlStatusText.setText(R.string.conf_layout_control_local);
                }
            });
            WindowManager windowManager = getActivity().getWindowManager();
            Window dialogWindow = selectControlBoxDialog.getWindow();
            Display display = windowManager.getDefaultDisplay();

            // Without a dialog window the dialog cannot be sized, so it is not shown.
            if (dialogWindow == null) {
                return;
            }
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            Point outSize = new Point();
            display.getSize(outSize);
            // The dialog takes 60 % of the display height and the full width; on a 1080×1920
            // display that is 1080×1152.
            lp.height = (int) (outSize.y * 0.6);
            lp.width = outSize.x;
            dialogWindow.setAttributes(lp);

            selectControlBoxDialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferencePhoneDetailFragment.StopLocalControl event) {
        if (!isStarted) {
            return;
        } else {
            // Fetches the factory's model for this conference by ID; the local variable hides the
            // field of the same name.
            MHConferenceControlModel controlModel = MHConferenceControlModelFactory.getControlModel(conference.getId());
            controlModel.stopRemoteControl();
            resetLocalControlUi();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventScreenClick event) {
        MxLog.debug();
        if (!isStarted) return;
        // On MAIN a tap toggles the controls; on GRID the event decides whether a tap may open
        // them or only close them.
        switch (getCurrentScreen()) {
            case MAIN:
                setControlsVisible(!isControlsVisible());
                localBoxSelectView.setVisibility(View.GONE);
                break;
            case GRID:
                if (event.getEnabled()) {
                    setControlsVisible(!isControlsVisible());
                } else {
                    setControlsVisible(false);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceMsg.MessageEventPPTChanged event) {
        MxLog.debug(conference.getPptShower());
        if (!isStarted) return;
        // When someone starts sharing while another screen is shown, a toast names the sharer and
        // the pager moves to MAIN. The sharer is read again inside the runnable, because sharing
        // may have changed by then.
        if (conference.isPPTShared() && conference.getPptShower() != null) {
            final ConferenceScreen.ConferenceScreenEnum screenEnum = ConferenceScreen.ConferenceScreenEnum.MAIN;
            if (getCurrentScreen() != ConferenceScreen.ConferenceScreenEnum.MAIN) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IMHParticipant shower = conferenceModel.getConference().getPptShower();
                        if (shower != null)
                            WidgetUtil.showToast(shower.getName() + " 已开始共享屏幕,为您自动切换");
                        switchScreen(screenEnum);
                    }
                });
            }
        } else {
            // When sharing ends while MAIN is showing, only the toast has a visible effect, since
            // switchScreen ignores a request for the screen already current.
            if (getCurrentScreen() == ConferenceScreen.ConferenceScreenEnum.MAIN) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WidgetUtil.showToast("共享屏幕结束");
                        switchScreen(ConferenceScreen.ConferenceScreenEnum.MAIN);
                    }
                });
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventLocalControl event) {
        // The message carries the contact ID as a string. The shared screen layout is stopped
        // whether or not remote control is enabled.
        if (event.getEnabled()) {
            controlModel.startRemoteControl(ContactUtil.getContactByIdString(event.getMessage()));
            localControlStatusView.setVisibility(View.VISIBLE);
            controlStatusText.setText(R.string.conf_layout_control_local);
        }

        controlModel.stopScreenLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventFullScreenClick event) {
        // Runs whether or not the fragment is started.
        toggleFullScreen();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceMsg.MessageEventMemberFilter event) {
        // A second filter request while filter mode is already on only shows a toast. Otherwise
        // the page change to GRID is posted while filter mode starts at once.
        if (detailFragment.bindGridListeners() != null && detailFragment.bindGridListeners().getMode() == MHMemberGridView.Mode.FilterSelect) {
            WidgetUtil.showToast("当前已经是成员过滤模式");
        } else {
            switchScreen(ConferenceScreen.ConferenceScreenEnum.GRID);
            detailFragment.enterFilterMode();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read by event handlers to ignore events between onStop and the next onStart.
        isStarted = true;
    }

    @Override
    public void onStop() {

        super.onStop();
        isStarted = false;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_conference;
    }

    @Override
    public void initListeners(Activity activity, View view) {
        // If any required view is missing, the conference is exited with cause OTHER and no
        // listeners are attached.
        if (btnExpandCcBtn == null || confFragmentPager == null || confFrameLayout == null) {
            MHCore.getInstance().getConferenceService().exitConf(conference, IMHConference.ReleaseCause.OTHER, null);
            return;
        }

        btnExpandCcBtn.setOnCheckedChangeListener(expandCheckedListener);
        // Removing before adding keeps a single page listener if this method runs more than once.
        confFragmentPager.removeOnPageChangeListener(pageChangeListener);
        confFragmentPager.addOnPageChangeListener(pageChangeListener);

        confFragmentPager.setOnTouchListener(pagerTouchListener);

        confFrameLayout.setOnLayoutListener(layoutListener);
    }

    private void onApplyFloorToggled(boolean checked) {
        IMHParticipant myself = conference.getMyself();
        if (myself == null) return;
        // The checkbox state is read directly. When a toast stops the request, the box stays
        // toggled until updateControlState resets it from isAppliedFloor on the next refresh.
        if (btnCcApplyFloor.isChecked()) {
            if (myself.isAppliedFloor()) {
                WidgetUtil.showToast("已申请发言，待主席同意");
                return;
            }
            if (!myself.isMute()) {
                WidgetUtil.showToast("您未被静音，可直接发言，无需申请");
                return;
            }

            controlModel.applyFloor(true);
        } else {
            if (!myself.isAppliedFloor()) return;

            controlModel.applyFloor(false);
        }
    }

    private void scheduleHideControls() {
        ProgressHandler handler = getProgressHandler();
        if (handler != null) {
            // The controls hide 5000 ms after the latest interaction.
            handler.postDelayed(hideControlsRunnable, 5000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MxLog.error(getClass().getSimpleName(), "onCreate------");

        // Registration happens before the validity check, so even an invalid conference is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);

        String conferenceId = getArguments().getString("conferenceId");
        this.showLandscape = getArguments().getBoolean("mIsShowLandscape");
        if (!AppPreference.getInstance().autoFullscreenOnJoin.get())
            this.showLandscape = false;

        // The phone model wraps the conference with this ID; conference below is taken from it and
        // may be invalid.
        conferenceModel = new MHPhoneConferenceModel(conferenceId);

        controlModel = MHConferenceControlModelFactory.getControlModel(conferenceId);

        conference = conferenceModel.getConference();

        // An invalid conference stops setup here: no media watch, no receiver and no frame layout.
        if (!conferenceModel.isConfValid()) {
            MxLog.debug();
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventFragmentHide());
            return;
        }

        MediaTimeoutUtil.watchConference(conferenceModel.getConference());
        int viewId = getArguments().getInt("viewId");
        confFrameLayout = (MxConfFrameLayout) getActivity().findViewById(viewId);

        // An audio-only conference starts with the local video off.
        if (!conference.isVideoCall()) {
            controlModel.setLocalVideo(false);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.dormetra.network.status");
        getActivity().registerReceiver(networkStatusReceiver, filter);

        applyFrontCamera();

        MHCore.getInstance().getConferenceService().setDefaultPreviewWindow(defaultPreviewWindow);
        if (LinphoneManager.getLc2() != null) {
            LinphoneManager.getLc2().setPreviewWindow(defaultPreviewWindow);
        }
    }

    // 启用第一个前置摄像头
    private void applyFrontCamera() {
        // Applies the first front camera the device lists; if there is none, nothing changes. Each
        // device is assumed to be a VideoDeviceAndroid.
        for (IMHVideoDevice device : MHAppRuntimeInfo.getCurrentDevice().getVideoDevices()) {
            if (((VideoDeviceAndroid) device).isFrontCamera()) {
                device.apply();
                break;
            }
        }
    }


    private BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Status 0 clears the banner; 1 to 3 show an unavailable-network message except in
            // internal builds; other values are ignored.
            switch (PhoneCallApplication.getInstance().getNetStatus()) {
                case 0:
                    onNetworkStatusChanged((String) null);
                    break;
                case 1:
                case 2:
                case 3:
                    if (!Constants.isInternalBuild) {
                        onNetworkStatusChanged("网络不可用，请检查网络连接是否正常");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void onNetworkStatusChanged(String error) {
        showNetworkStatus(error);
    }

    public void showNetworkStatus(@Nullable String message) {
        // Null hides the banner; any other text is shown on the member view's highlight colour.
        if (message == null) {
            tv_VideoState.setVisibility(View.GONE);
        } else {
            tv_VideoState.setText(message);
            tv_VideoState.setBackgroundColor(MHMemberView.highlightColor);
            tv_VideoState.setVisibility(View.VISIBLE);
        }
    }

    private void showLeaveConferenceDialog() {

        // Without a conference object the user leaves at once, without a dialog.
        if (conference == null) {
            conferenceModel.exitConf(null, "主动挂断");
            return;
        }
        MHIGroup group = conferenceModel.getGroup();
        // One-to-one calls and calls without a group also leave without asking.
        if (!conference.isTypeP2p() && group != null) {
            final boolean isAdHoc = group.canModify();
            IMHParticipant chairman = conference.getChairman();
            IMHParticipant me = conference.getMyself();

            boolean shouldPopupDialog = me != null && me.isInConf() && !me.isObservedType() && !isAdHoc
                    && !ConfUtil.imOtherThanMainClass(conference)
                    && (conference.imChairman() || (chairman != null && !chairman.isInConf()) || chairman == null);
            if (shouldPopupDialog) {
                DialogUtil.showButtonsDialogAsync(getActivity(),
                        "退出" + getResources().getString(R.string.conference_group),
                        "您想离开" + getResources().getString(R.string.conference_group) + "还是结束当前" + getResources().getString(R.string.conference_group) + "？",
                        "离开会议", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                conferenceModel.exitConf(null, "主动挂断");
                            }
                        },
                        "结束" + getResources().getString(R.string.conference_group), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chairman check is repeated at click time, because the
                                // chairman may have joined while the dialog was open.
                                IMHParticipant chairman = conference.getChairman();
                                if (conference != null && !conference.imChairman()) {
                                    if (chairman != null && chairman.isInConf()) {
                                        WidgetUtil.showToast("主席已入会，无法结束" + getResources().getString(R.string.conference_group));
                                        return;
                                    }
                                }
                                conferenceModel.endConf(getProgressHandler(), null, "主动挂断");
                            }
                        }
                );
            } else {
                DialogUtil.showConfirmDialogAsync(getActivity(),
                        "退出" + getResources().getString(R.string.conference_group),
                        "您确认要离开当前" + getResources().getString(R.string.conference_group) + "？", null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                conferenceModel.exitConf(null, "主动挂断");
                            }
                        }
                );
            }
        } else {
            conferenceModel.exitConf(null, "主动挂断");
        }
    }

    private void openConferenceInfo() {

        if (conference == null) {
            WidgetUtil.showToast("会议数据获取异常");
            return;
        }

        MHIGroup group = conference.getGroup();
        // The info screen opens only for conferences that belong to a group; the controls close
        // either way.
        if (group != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ConferenceIdActivity.class);
            intent.putExtra("groupid", group.getId());
            intent.putExtra("confid", conference.getId());
            startActivity(intent);
        }
        setControlsVisible(false);
    }

    private void updateControlState() {
        boolean muted = conferenceModel.isMicMuted();
        btnCcMuteMic.setChecked(muted);
        // The label shows whether speaking is chair-controlled or free for everyone.
        tvChairControl.setText(conference.isChairControl() ? "控制发言" : "自由发言");

        // 通过下面的checkbox来驱动申请发言
        if (conference != null) {
            // 当前会议已开启举手发言，且我不是主持人，且我已经被静音，那么显示举手按钮；否则不显示
            WidgetUtil.setVisibleOrGone(btnCcApplyFloor, conference.getMyself() != null && conference.isChairControl() && !conference.imChairman() && conference.getMyself().isMute());
            btnCcApplyFloor.setChecked(conference.getMyself() != null && conference.getMyself().isAppliedFloor());
        }

    }

    public void setControlsVisible(boolean visible) {
        layoutConfControl.setVisibility(visible ? View.VISIBLE : View.GONE);
        layoutLocalControl.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The filter panel shows only when the controls are visible, the grid is in filter-select
        // mode and GRID is the current screen.
        mLayoutFilterPanel.setVisibility(visible && detailFragment.bindGridListeners() != null
                && detailFragment.bindGridListeners().getMode() == MHMemberGridView.Mode.FilterSelect
                && getCurrentScreen() == ConferenceScreen.ConferenceScreenEnum.GRID ? View.VISIBLE : View.GONE);

        updateControlState();

        // expandCheckedListener is passed along because that listener itself calls this method
        // when the box changes.
        WidgetUtil.setCheckedSilently(btnExpandCcBtn, visible, expandCheckedListener);
        if (visible) {
            btnCcMuteMic.requestFocus();
            // The search button appears only on the grid screen of group calls. Hiding the
            // controls leaves its visibility as it was.
            if (detailFragment.isShowing()) {
                if (!conference.isTypeP2p()) {
                    btnSearchContact.setVisibility(View.VISIBLE);
                }
            } else {
                btnSearchContact.setVisibility(View.INVISIBLE);
            }
        }
        // Subscribers learn the new visibility, and the hide timer is re-armed only if the
        // controls are now visible.
        EventBus.getDefault().post(new MessageEventShowedConfControls(visible));
        restartHideTimer();
    }

    private void updateApplyFloor() {
        int applyFloorCount = conferenceModel.getConference().getApplyFloorCount();

        // Zero requests hide the badge and stop the blink. Any other count restarts the blink and
        // shows the number, so 3 requests show "3".
        if (applyFloorCount == 0) {
            applyFloorLayout.setVisibility(View.GONE);

            stopApplyFloorBlink();
        } else {
            startApplyFloorBlink();


            applyFloorLayout.setVisibility(View.VISIBLE);
            tvApplyFloorNumber.setText(String.valueOf(applyFloorCount));
        }
    }

    private void restartHideTimer() {

        cancelHideControls();
        // A finishing activity gets no new hide callback.
        if (isControlsVisible()) {
            if (getActivity().isFinishing()) return;
            scheduleHideControls();
        }
    }

    private void toggleFullScreen() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The icon shows the state being switched to: in landscape it offers shrinking back, in
        // portrait expanding.
        if (isLandscape) {
            btnFullScreen.setImageResource(R.drawable.conf_small2full_screen);
        } else {
            btnFullScreen.setImageResource(R.drawable.conf_full2small_screen);
        }
        // The target orientation is the opposite of the current one; layoutListener waits for a
        // layout that matches it before posting fullScreenInfo.
        fullScreenInfo.pending = true;
        fullScreenInfo.landscape = !isLandscape;
        // Unless showLandscape is set, the pager stays hidden during the change and layoutListener
        // reveals it afterwards. Every child screen hides its view first.
        if (showLandscape) {
            confFragmentPager.setVisibility(View.VISIBLE);
        } else {
            confFragmentPager.setVisibility(View.GONE);
        }
        for (ConferenceScreen.ConferenceScreenEnum screen : ConferenceScreen.getScreens()) {
            getFragmentForScreen(screen).hideView();
        }
        getHostActivity().changeOrientation();

        // On tablets the host also starts listening for orientation changes.
        if (SystemInfo.isTablet(getActivity())) {
            ((SessionActivity) getActivity()).startOrientationListener();
        }
    }

    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            MxLog.debug(position);

            ConferenceScreenFragment fragment;

            // The previous fragment must be read before currentScreen changes, otherwise onHide
            // would go to the new page.
            fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.onHide();
            }

            currentScreen = ConferenceScreen.getScreens().get(position);

            fragment = getFragmentAt(position);
            if (fragment != null) {
                fragment.onShow();
            }

            updatePageIndicators(currentScreen);

            refreshSelfStatus();

            // The chair-control label shows only on MAIN.
            WidgetUtil.setVisibleOrGone(layoutChairControl, currentScreen == ConferenceScreen.ConferenceScreenEnum.MAIN);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void refreshSelfStatus() {
        // Posted to the main thread. On GRID the self-status view loses its animation and is
        // hidden; INVISIBLE keeps its space.
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {

                if (getCurrentScreen() == ConferenceScreen.ConferenceScreenEnum.GRID) {
                    selfStatus.clearAnimation();
                    refreshStatusIcons();
                    selfStatus.setVisibility(View.INVISIBLE);
                } else {
                    selfStatus.setVisibility(View.VISIBLE);
                    refreshStatusIcons();
                }
            }
        });
    }

    private void updateSpeakIcon() {
        // The three speak states map to three icons; any other value leaves the icon unchanged.
        MHConferenceModel.SpeakStatusEnum speakerStatus = conferenceModel.getSpeakStatus(conferenceModel.getConference().getMyself());

        switch (speakerStatus) {
            case HAS_SPEAK_RIGHT:
                ivMutedByChairman.setImageResource(R.drawable.mx_icon_unmuted_by_chairman_myself);
                break;
            case NO_SPEAK_RIGHT:
                ivMutedByChairman.setImageResource(R.drawable.mx_icon_muted_by_chairman_myself);
                break;
            case SPEAKING:
                ivMutedByChairman.setImageResource(R.drawable.mx_icon_unmuted_is_talking_myself);
                break;
        }

        // The icon is hidden only on GRID, so a null currentScreen still shows it.
        if (getCurrentScreen() != ConferenceScreen.ConferenceScreenEnum.GRID) {
            ivMutedByChairman.setVisibility(View.VISIBLE);
        } else {
            ivMutedByChairman.setVisibility(View.INVISIBLE);
        }
    }

    private void updateMicIcon() {

        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                boolean micMuted = conferenceModel.isMicMuted();
                // Here "full screen" means any screen other than GRID; the muted-mic icon shows
                // only when muted on such a screen.
                boolean isFullscreen = getCurrentScreen() != ConferenceScreen.ConferenceScreenEnum.GRID;
                ivMutedMic.setVisibility(micMuted && isFullscreen ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    private void refreshStatusIcons() {
        updateSpeakIcon();
        updateMicIcon();
    }


    void updatePageIndicators(ConferenceScreen.ConferenceScreenEnum val) {
        // Both arrows need conference permission: the left one is hidden on MAIN and the right one
        // on GRID. On MAIN with permission only the right arrow shows.
        boolean hasControlPermission = UserPermissionUtil.checkConferencePermission(conference);
        ivPageIndicatorLeft.setVisibility(val != ConferenceScreen.ConferenceScreenEnum.MAIN &&
                hasControlPermission ? View.VISIBLE : View.GONE);
        ivPageIndicatorRight.setVisibility(val != ConferenceScreen.ConferenceScreenEnum.GRID &&
                hasControlPermission ? View.VISIBLE : View.GONE);

        updateExpandButton();
    }

    private void updateExpandButton() {
        ConferenceScreenFragment fragment = getCurrentFragment();
        // The expand button is hidden only when a current fragment exists and reports no
        // full-screen support.
        if (fragment != null && (!fragment.supportsFullScreen())) {
            btnExpandCcBtn.setVisibility(View.GONE);
        } else {
            btnExpandCcBtn.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferencePhoneMainFragment.MessageEventMainLayoutChanged event) {
        updateExpandButton();
    }

    public int getScreenCount() {
        return ConferenceScreen.getScreens().size();
    }

    public ConferenceScreenFragment getFragmentForScreen(ConferenceScreen.ConferenceScreenEnum s) {
        // Returns null for null and for any screen other than MAIN or GRID.
        if (s == null) return null;
        switch (s) {
            case MAIN:
                return mainFragment;
            case GRID:
                return detailFragment;
        }
        return null;
    }

    public ConferenceScreenFragment getCurrentFragment() {
        return getFragmentForScreen(getCurrentScreen());
    }

    public void switchScreen(final ConferenceScreen.ConferenceScreenEnum val) {
        // Without permission GRID is refused, whichever path asks for it.
        if ((!UserPermissionUtil.checkConferencePermission(conference)) && ConferenceScreen.ConferenceScreenEnum.GRID == val) {
            MxLog.info("IS_ENABLE_UNIFORM_SCREEN is true for retrun");
            // 无权限时不允许切换到GRID
            return;
        }

        // Requests for null or the current screen are ignored. The page change is posted, so
        // currentScreen changes only when the pager later calls onPageSelected.
        if (val != this.currentScreen && val != null) {
            MxLog.info(val);
            ThreadUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    ConferenceFragment.this.confFragmentPager.setCurrentItem(ConferenceScreen.getScreens().indexOf(val));
                    refreshSelfStatus();
                }
            });
        }
    }

    public ConferenceScreenFragment getFragmentAt(int position) {
        MxLog.debug(position);
        // Maps a pager position to its screen through ConferenceScreen.getScreens().
        ConferenceScreen.ConferenceScreenEnum key = ConferenceScreen.getScreens().get(position);
        return getFragmentForScreen(key);
    }

    WidgetUtil.OnLayoutListener layoutListener = new WidgetUtil.OnLayoutListener() {
        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            if (fullScreenInfo.pending) {
                int[] pos = new int[2];
                confFrameLayout.getLocationOnScreen(pos);
                MxLog.debug(true, l, t, r, b, fullScreenInfo.landscape, pos[0], pos[1]);
                MxLog.info("ConferenceFragment", " changed=" + changed + " notifyFullScreenInfo.landscape===" + fullScreenInfo.landscape + " location[0]=" + pos[0] + " location[1]=" + pos[1]);
                // The new layout counts as applied when the frame's top is at screen y 0 for a
                // landscape target, or off 0 for a portrait one. The pager is then shown and the
                // event, carrying the current fragment, is posted once before pending clears.
                if ((fullScreenInfo.landscape && pos[1] == 0) || (!fullScreenInfo.landscape && pos[1] != 0)) {
                    confFragmentPager.setVisibility(View.VISIBLE);
                    fullScreenInfo.screenFragment = getCurrentFragment();
                    EventBus.getDefault().post(fullScreenInfo);
                    fullScreenInfo.pending = false;
                }
            }
        }
    };

    private View.OnTouchListener pagerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // A drag hides the controls and the box list. Returning false leaves the touch to the
            // pager, so swiping still works.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    setControlsVisible(false);
                    localBoxSelectView.setVisibility(View.GONE);
                    setControlsShowing(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setControlsShowing(true);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    CompoundButton.OnCheckedChangeListener expandCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Expand box changes made by the user arrive here; programmatic changes go through
            // setCheckedSilently in setControlsVisible.
            setControlsVisible(isChecked);
        }
    };


    @OnClick(R.id.btn_sync_layout)
    void onClickSyncLayout() {
        // Pushes the current layout to all screens once, while SYNC mode has automatic layout
        // suspended.
        controlModel.syncScreenLayout(true);
    }

    @OnClick(R.id.control_status_text)
    public void onClickRemoteControlStatus() {
        openControlActivity();
    }

    private void setControlsShowing(boolean showing) {
        // Writes the flag only when the value changes.
        if (controlsShowing == showing) return;

        controlsShowing = showing;
    }


    /**
     * REQUEST_INVITE_PEOPLE and REQUEST_CONTACT_DETAIL equal the request codes used by
     * openInviteContacts and the contact search. The RESULT_TYPE values must match the
     * "resultType" extra sent back by the control activity.
     */
    public static final int REQUEST_INVITE_PEOPLE = 0;
    public static final int REQUEST_CONTACT_DETAIL = 1;
    private static final int RESULT_TYPE_PIP_PLUS = 1;
    private static final int RESULT_TYPE_REGULAR_ROUND = 2;
    private static final int RESULT_TYPE_GRIDVIEW = 3;
    private static final int RESULT_TYPE_SYNC = 4;


    /**
     * The operations posted by the filter panel buttons.
     */
    public enum FilterOperationType {
        PICK_FROM_CONTACT,
        ALL_SELECT,
        CONFIRM,
        CANCEL,
        STOP
    }


    /**
     * An inner class, so each event holds a reference to the fragment that posted it.
     */
    public class MessageEventMemberFilterOperation {
        public FilterOperationType type;

        public MessageEventMemberFilterOperation(FilterOperationType type) {
            this.type = type;
        }
    }

    /**
     * initView calls canProceed once to decide whether the main layout starts locked.
     */
    public interface OnClickLawAdvice {
        boolean canProceed();
    }

}
