/*
 * Shows a conference's members on a phone-style grid and gives each member a pop-up icon menu of
 * conference-control actions. It builds on a common detail fragment: it hides that fragment's
 * paging, search and filter widgets and sizes the phone grid from the member count. Which menu
 * entries appear depends on chair-control mode, who is chairman, and the member's presence, mute
 * and lock state. A chosen entry goes through handleMenuAction to the control model, and local-box
 * control first asks the contact service for permission. Filter operations arrive as main-thread
 * EventBus events and are handled only while the active grid is in filter-select mode.
 */
package com.telvilix.mhapp.conference.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import cn.com.dormetra.conference.fragment.ConferenceCommonDetailFragment;
import cn.com.dormetra.conference.fragment.ConferenceScreenFragment;
import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.BaseActivity;
import cn.com.dormetra.ui.activity.ContactSelectActivity;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.widget.confMemberView.box.MHMemberGridView;
import cn.com.dormetra.widget.confMemberView.phone.MHPhoneMemberGridView;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.ConfUtil;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yuku.iconcontextmenu.IconContextMenu;

public class ConferencePhoneDetailFragment<T extends BaseActivity & ConferenceScreenFragment.IFragmentContainer & ConferenceScreenFragment.ISupportFilter>
        extends ConferenceCommonDetailFragment<T> {

    /**
     * Every menu this fragment opens shares this listener. showMemberMenu stores the participant
     * with setInfo, and it comes back here as info, which is why the cast is needed.
     */
    IconContextMenu.IconContextItemSelectedListener iconMenuListener = new IconContextMenu.IconContextItemSelectedListener() {
        @Override
        public void onIconContextItemSelected(MenuItem item, Object info) {
            IMHParticipant participant = (IMHParticipant) info;
            ConferencePhoneDetailFragment.this.handleMenuAction(item, participant);
        }
    };

    /**
     * 工厂方法.
     *
     * @param confId 会议ID
     * @param model  初始参数model
     * @return 返回新的实例
     */
    public static ConferencePhoneDetailFragment newInstance(final String confId, MHConferenceModel model) {
        final Bundle args = new Bundle();
        // The conference id goes into the argument Bundle, while the model is assigned straight to
        // the field on the new instance.
        args.putString("conferenceId", confId);

        ConferencePhoneDetailFragment fragment = new ConferencePhoneDetailFragment();
        fragment.setArguments(args);
        fragment.conferenceModel = model;
        return fragment;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        ButterKnife.bind(this, rootView);
        // Runs before initData wires the grid listeners. updateMemberGrid returns at once if the
        // conference or info model is still null, so this call may draw nothing.
        updateMemberGrid(true, 0);
        // The phone layout hides the inherited page arrows, page text, search, hint image, member
        // menu and the whole filter drawer with its buttons.
        pageUpIndicator.setVisibility(View.GONE);
        pageDownIndicator.setVisibility(View.GONE);
        pageInfoText.setVisibility(View.GONE);

        searchContactView.setVisibility(View.GONE);
        floatSighImage.setVisibility(View.GONE);
        memberMenuView.setVisibility(View.GONE);
        filterContainer.setVisibility(View.GONE);
        filterDrawerKnob.setVisibility(View.GONE);
        filterDrawer.setVisibility(View.GONE);
        filterSelectInfoText.setVisibility(View.GONE);
        filterSelectFromAddressBookView.setVisibility(View.GONE);
        filterApplyButton.setVisibility(View.GONE);
        filterExitButton.setVisibility(View.GONE);
        filterClearButton.setVisibility(View.GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initData(Activity context, View rootView) {
        // A page change posts a screen event with false, while a touch on the enlarge container
        // below posts one with true.
        phoneMemberGrid.setOnPageScrolledListener(pageScrollListener);
        // A tap on a member of the phone grid opens that member's menu, as a cell click does on
        // the box grid.
        phoneMemberGrid.setOnItemClickListener(participant -> {
            if (participant != null) {
                showMemberMenu(participant);
            }
        });
        // Returning false leaves the touch unconsumed, so the container's own children still
        // receive it after the event is posted.
        enlargeLayoutContainer.setOnTouchListener((view, motionEvent) -> {
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventScreenClick(true));
            return false;
        });
    }

    //更新成员Grid
    @Override
    protected void updateMemberGrid(boolean fullUpdate, Integer pageIndex) {
        // Both branches return. The inner check only decides whether to log that the activity is
        // gone; a null model or conference returns silently.
        if (container == null || container.isFinishing() || conferenceInfoModel == null || this.conference == null) {
            if (container == null || container.isFinishing()) {
                MxLog.debug("Activity not visible");
                return;
            }
            return;
        }
        MxLog.debug();
        int participantNum = this.conference.getMemberCount();

        // A self who is a hiding controller is not drawn, so the count drops by one. For example,
        // 5 members with myself hidden gives 4.
        if (this.conference.getMyself() != null && this.conference.getMyself().isHidingController()) {
            participantNum--;
        }
        // 显示画中画时按轮询间隔计算成员数
        if (conferenceInfoModel.isShowingPip()) {
            participantNum = conferenceInfoModel.getPollInterval();
        }

        // The grid type is chosen from the adjusted count before the members are placed into it,
        // and only then are the member views refreshed.
        phoneMemberGrid.setGridType(getPhoneGridType(participantNum));
        phoneMemberGrid.setHiCapMembersCount(this.conference, participantNum, conferenceInfoModel);
        refreshMemberViews();
    }

    @Override
    public void onShow() {
        super.onShow();

        if (this.conference == null || container == null || container.isFinishing()) {
            return;
        }
        // Floor members are refreshed before the grid is rebuilt, so the rebuild uses the current
        // floor list; a layout pass is then scheduled.
        this.conferenceDetailModel.refreshFloorMembers();
        updateMemberGrid(true, 0);
        scheduleLayoutUpdate();
    }

    @Override
    protected void onParticipantStatusChanged(final IMHParticipant participant) {
        // Status changes of a single participant are only logged here; the grid is not redrawn.
        MxLog.info();
    }

    /**
     * 成员点击.
     *
     * @param cellHolder 成员信息
     * @param screenX    X坐标
     * @param screenY    Y坐标
     */
    @Override
    protected void onMemberCellClick(MHMemberGridView.CellHolder cellHolder, int screenX, int screenY) {
        // The tap's screen coordinates are not used; the menu is opened for the cell's
        // participant.
        showMemberMenu(cellHolder.memberView.getParticipant());
    }

    private void showMemberMenu(final IMHParticipant participant) {
        // A new menu is built on every tap, so its visibility state never carries over from the
        // last member.
        final IconContextMenu iconMenu = new IconContextMenu(getActivity(), R.menu.pop_conf_member);
        iconMenu.setOnIconContextItemSelectedListener(iconMenuListener);
        iconMenu.setTitle(participant.getName());
        iconMenu.setInfo(participant);
        // Entry visibility and titles must be set before show, because they depend on the member's
        // state at this moment.
        updateMenuItems(iconMenu, participant);
        iconMenu.show();
    }

    @Override
    protected void showFilteredContacts(long[] contactIds, String name) {

    }

    @Override
    protected void showMemberPicker(Context context) {
    }

    @Override
    protected void showInviteNotice(String name) {
    }

    @Override
    protected void applyFilter() {
        // The grid's selected contact ids are converted to a long array; null and empty are both
        // treated as no selection.
        long[] filterIds = SundryUtil.toLongArray(phoneMemberGrid.getSelectedContactIds());

        if (filterIds == null || (filterIds != null && filterIds.length == 0)) {
            //如果当前没有选择过滤成员，弹出提示框提醒是否停止过滤，按确定才能回退。
            if (container != null) {
                // With nothing selected, Cancel has no listener and only closes the dialog,
                // leaving filter mode on. OK calls refreshMemberGrid, which clears the filter and
                // returns to normal mode.
                DialogUtil.showButtonsDialogAsync(container, "成员过滤", "当前没有选择过滤成员，您想停止过滤吗？",
                        "取消", null, "好的", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refreshMemberGrid();
                            }
                        });
            }
        } else if (filterIds.length > 500) {
            // The grid stays in filter mode so the user can change the selection. For example, 501
            // selected ids shows the toast and applies nothing, while exactly 500 is applied.
            WidgetUtil.showToast("最多选择500方，请调整您的选择");
            return;
        } else {
            // 进入过滤模式
            conferenceInfoModel.setFloorMemberIds(filterIds);
            showFloatSigh();
            setNormalMode();
            WidgetUtil.showToast("成员过滤已经应用");
        }
    }

    /**
     * Empty marker event posted on EventBus when the control entry is chosen while remote control
     * is already running.
     */
    public class StopLocalControl {
    }

    @Override
    protected void updateOnlineCount(int onlineCount) {
    }

    void refreshMemberGrid() {
        // Clears the model's participant list, then re-shows and leaves filter mode. The STOP
        // filter operation and the dialog's OK both come here.
        conferenceInfoModel.clearParticipants();
        showFloatSigh();
        setNormalMode();
    }

    private void showFloatSigh() {
        // onShow is re-run only while the fragment is shown; otherwise the next show rebuilds the
        // grid.
        if (!shown) {
            return;
        }
        onShow();
    }

    private MHPhoneMemberGridView.OnPageScrolledListener pageScrollListener = new MHPhoneMemberGridView.OnPageScrolledListener() {
        @Override
        public void onPageChanged(int page) {
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventScreenClick(false));
        }

        // Schedules a layout pass only when the fragment is shown and a conference is present.
        private void refreshGridIfReady() {
            if (!shown || conference == null) {
                return;
            }
            scheduleLayoutUpdate();
        }

        @Override
        public void onPageLoaded() {
            refreshGridIfReady();
            // Indicators are refreshed after every page load, whether or not a layout pass was
            // scheduled.
            phoneMemberGrid.refreshIndicators();
        }
    };

    public void speakParticipant(IMHParticipant participant) {
        MxLog.debug();
        // Does a partial update for page 0. Focus goes to the box grid only when a participant is
        // given, and a layout pass is scheduled either way.
        updateMemberGrid(false, 0);
        if (participant != null)
            memberGrid.requestFocus();
        scheduleLayoutUpdate();
    }

    private void handleMenuAction(MenuItem item, IMHParticipant participant) {
        if (this.conference == null) return;

        // The menu may have been open while the member left, so membership is checked again when
        // an entry is picked rather than when the menu was built.
        if (participant == null || !this.conference.getParticipants().contains(participant)) {
            WidgetUtil.showToast("此成员已离开会议");
            return;
        }

        switch (item.getItemId()) {
            case R.id.menu_take_floor:
                conferenceControlModel.requestAttendance(participant);
                break;
            case R.id.menu_reject_floor:
                // Rejecting the floor passes null instead of the participant.
                conferenceControlModel.requestAttendance(null);
                break;

            case R.id.menu_unmute:
                conferenceControlModel.muteParticipant(participant, false);
                break;
            case R.id.menu_mute:
                conferenceControlModel.muteParticipant(participant, true);
                break;

            case R.id.menu_call:
                conferenceControlModel.callParticipant(participant);
                break;
            case R.id.menu_hangup:
                conferenceControlModel.checkAndHangup(participant);
                break;

            case R.id.menu_unmute_localmic:
                // 取消静音
                conferenceControlModel.muteSelfMic(false);
                break;
            case R.id.menu_mute_localmic:
                // 静音本地麦克
                conferenceControlModel.muteSelfMic(true);
                break;
            case R.id.menu_control_localbox:
                // This entry toggles: while remote control is running it posts StopLocalControl,
                // otherwise enlargeParticipant checks permission before control starts.
                if (conferenceControlModel != null && conferenceControlModel.isRemoteControlling()) {
                    EventBus.getDefault().post(new StopLocalControl());
                } else {
                    enlargeParticipant(participant);
                }
                break;
            case R.id.menu_lock:
                conferenceControlModel.lockFloorPosition(participant, true);
                break;
            case R.id.menu_unlock:
                conferenceControlModel.lockFloorPosition(participant, false);
                break;
            default:
                break;
        }

    }


    private void updateMenuItems(IconContextMenu iconMenu, IMHParticipant participant) {
        // In these early returns no entry is changed, so the menu keeps the visibility its
        // resource gives.
        if (this.conference == null || conferenceInfoModel == null) return;

        if (this.conference.isTypeP2p()) {
            return;
        }

        final boolean participantInconf = participant.isInConf();
        final boolean isPriority = conferenceInfoModel.isParticipantLocked(participant);
        final boolean imChairman = this.conference.imChairman();
        final boolean isMute = participant.isMute();
        final boolean isChairControlMode = this.conference.isChairControl();


        Menu menu = iconMenu.getMenu();

        // Every entry is hidden first, so only the conditions below can make one visible.
        menu.findItem(R.id.menu_take_floor).setVisible(false);
        menu.findItem(R.id.menu_reject_floor).setVisible(false);
        menu.findItem(com.telvilix.mhalarm.R.id.menu_show_in_main).setVisible(false);
        menu.findItem(R.id.menu_unmute).setVisible(false);
        menu.findItem(R.id.menu_mute).setVisible(false);
        menu.findItem(R.id.menu_lock).setVisible(false);
        menu.findItem(R.id.menu_unlock).setVisible(false);
        menu.findItem(R.id.menu_call).setVisible(false);
        menu.findItem(R.id.menu_hangup).setVisible(false);

        menu.findItem(R.id.menu_unmute_localmic).setVisible(false);
        menu.findItem(R.id.menu_mute_localmic).setVisible(false);
        menu.findItem(R.id.menu_control_localbox).setVisible(false);

        IMHParticipant chairman = this.conference.getChairman();
        boolean chairManOnline = chairman != null && chairman.isInConf();

        boolean canControl = imChairman || !chairManOnline || !isChairControlMode || conferenceControlModel.isChairmanSelf();

        // Mute and unmute exclude each other by the member's mute flag, and both need the member
        // in the conference.
        menu.findItem(R.id.menu_unmute).setVisible(participantInconf && canControl && isMute);
        menu.findItem(R.id.menu_mute).setVisible(participantInconf && canControl && !isMute);

        if (participant.isMyself()) {
            // 自己
            if (isChairControlMode && imChairman && participantInconf) {
                // For myself the take-floor entry is retitled to the chairman-speaks text.
                menu.findItem(R.id.menu_take_floor).setTitle("主席发言");
                menu.findItem(R.id.menu_take_floor).setVisible(true);
            }
            // The local-mic entries follow the detail model's microphone state, not the
            // participant's mute flag.
            boolean isMicMute = conferenceDetailModel.isMicMuted();
            menu.findItem(R.id.menu_unmute_localmic).setVisible(isMicMute);
            menu.findItem(R.id.menu_mute_localmic).setVisible(!isMicMute);
        } else {
            // 别人
            if (isChairControlMode && imChairman && participantInconf) {
                menu.findItem(R.id.menu_take_floor).setVisible(true);
                // Reject floor is offered only when the other member is not muted.
                menu.findItem(R.id.menu_reject_floor).setVisible(!participant.isMute());
            }


            // Lock and unlock follow whether the info model reports this participant as locked.
            menu.findItem(R.id.menu_lock).setVisible(!isPriority);
            menu.findItem(R.id.menu_unlock).setVisible(isPriority);


            menu.findItem(R.id.menu_call).setVisible(this.conference != null && !this.conference.getMyself().isObservedType() && !participantInconf);
            menu.findItem(R.id.menu_hangup).setVisible(participantInconf && canControl && !this.conference.getMyself().isObservedType());

            menu.findItem(R.id.menu_control_localbox).setVisible(!this.conference.getMyself().isObservedType());

            menu.findItem(R.id.menu_control_localbox).setVisible(participantInconf);

            // When a control contact is set, the control entry is shown only for that contact and
            // hidden for all others, replacing the in-conference rule just above.
            if (conferenceControlModel.getControlContact() != null) {
                // 如果当前不是控制的参会人，则不显示控制框
                if (conferenceControlModel.getControlContact().getId() == participant.getContactId()) {
                    menu.findItem(R.id.menu_control_localbox).setVisible(true);
                } else {
                    menu.findItem(R.id.menu_control_localbox).setVisible(false);
                }
            }
        }

        // In the education flavor, when ConfUtil reports me as other than the main class, the
        // floor, mute, call and hang-up entries are hidden. Lock and control are left as set
        // above.
        if (MHAppRuntimeInfo.isEducationFlavor() && ConfUtil.imOtherThanMainClass(this.conference)) {
            menu.findItem(R.id.menu_take_floor).setVisible(false);
            menu.findItem(R.id.menu_reject_floor).setVisible(false);
            menu.findItem(R.id.menu_unmute).setVisible(false);
            menu.findItem(R.id.menu_mute).setVisible(false);
            menu.findItem(R.id.menu_call).setVisible(false);
            menu.findItem(R.id.menu_hangup).setVisible(false);

        }
        // The control entry's title follows the toggle done in handleMenuAction.
        if (conferenceControlModel != null && conferenceControlModel.isRemoteControlling()) {
            menu.findItem(R.id.menu_control_localbox).setTitle("取消控制本地");
        } else {
            menu.findItem(R.id.menu_control_localbox).setTitle("控制本地");
        }
    }

    private void enlargeParticipant(IMHParticipant participant) {
        // Control starts only if the contact service answers true. A null or false answer shows
        // the no-permission toast, and on failure nothing happens.
        MHCore.getInstance().getContactService().fetchLegalReceivers(participant.getContactId(), new MHOperationCallback<Boolean, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable Boolean result) {
                if (result != null && result) {
                    // Control starts with the contact it controls, so updateMenuItems can limit the
                    // control entry to this contact.
                    conferenceControlModel.startRemoteControl(ContactUtil.getContactById(participant.getContactId()));
                    // The event carries the participant's user id, while control itself is started
                    // with the contact looked up by contact id.
                    EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventLocalControl(true, participant.getUserId()));
                } else {
                    WidgetUtil.showToast("您当前无权限控制此终端");
                }
            }

            @Override
            public void onFailure(int code, @Nullable Types.Ignored obj) {

            }
        });

    }

    /**
     * 返回手机端的成员Grid.
     *
     * @return 成员Grid
     */
    public MHPhoneMemberGridView bindGridListeners() {
        // Returns the phone grid field; no listener is bound here.
        return phoneMemberGrid;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceNewFragment.MessageEventMemberFilterOperation event) {
        // On TV the mode check uses the box grid, on other devices the phone grid. A null event or
        // any mode other than FilterSelect is ignored.
        if (MHConstants.isTv()) {
            if (event == null || memberGrid.getMode() != MHMemberGridView.Mode.FilterSelect) {
                return;
            }
        } else {
            if (event == null || phoneMemberGrid.getMode() != MHMemberGridView.Mode.FilterSelect) {
                return;
            }
        }

        ConferenceNewFragment.FilterOperationType operationType = event.type;

        if (operationType == ConferenceNewFragment.FilterOperationType.PICK_FROM_CONTACT) {
            Intent intent = new Intent(getActivity(), ContactSelectActivity.class);
            // Opens contact selection with request code 1.
            startActivityForResult(intent, 1);
        } else if (operationType == ConferenceNewFragment.FilterOperationType.ALL_SELECT) {
            if (MHConstants.isTv()) {
                // For select-all, TV refreshes every checkbox, while the phone only refreshes its
                // page indicators.
                memberGrid.refreshAllCheckboxes();
            } else {
                phoneMemberGrid.refreshIndicators();
            }
        } else if (operationType == ConferenceNewFragment.FilterOperationType.CONFIRM) {
            applyFilter();
        } else if (operationType == ConferenceNewFragment.FilterOperationType.CANCEL) {
            // Cancel leaves filter mode without changing the stored floor ids, whereas STOP clears
            // the filter without asking.
            setNormalMode();
        } else if (operationType == ConferenceNewFragment.FilterOperationType.STOP) {
            refreshMemberGrid();
        }
    }
}
