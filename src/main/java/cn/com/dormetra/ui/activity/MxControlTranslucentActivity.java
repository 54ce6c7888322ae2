/*
 * Shows a translucent overlay of in-conference controls and turns each tap into a control-model
 * call, a new screen, or a result for the calling screen. onCreate reads the conference id from
 * the intent and resolves the control model, the info model and the conference. If any of these is
 * missing it finishes at once; otherwise initControls sets each button's visibility and checked
 * state from the user's role, the conference type and runtime flags. Taps either act directly
 * through the control model, open another activity, or return a result whose "resultType" extra is
 * 1, 2, 3 or 4, and most then close the overlay. EventBus registration in onCreate is paired with
 * unregistration in onDestroy, and a conference-end event for this conference closes the screen.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceControlModel;
import cn.com.dormetra.model.MHConferenceControlModelFactory;
import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.model.MHConferenceModelFactory;
import cn.com.dormetra.phonecall.ConfControlLocal;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.ConfUtil;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.group.GroupPoll;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yuku.iconcontextmenu.IconContextMenu;

/**
 * Handlers below use conference, controlModel and infoModel without null checks, relying on
 * onCreate having set them and passed its validity check before initControls runs.
 */
public class MxControlTranslucentActivity extends BaseActivity {

    /**
     * Keys both model factories and is passed on unchanged to the network-status and screenshot
     * screens.
     */
    String conferenceId;
    private IMHConference conference;
    private MHConferenceControlModel controlModel;
    private IMHConferenceInfoModel infoModel;
    /**
     * Android toggles a CheckBox before its click handlers run, so isChecked() read inside onClick
     * already holds the state the user just selected.
     */
    @BindView(R.id.btnCcEnableVideo)
    CheckBox btnCcEnableVideo;
    @BindView(R.id.btnCcSwitchCamera)
    CheckBox btnCcSwitchCamera;
    @BindView(R.id.btnCcControlMap)
    CheckBox btnCcControlMap;
    @BindView(R.id.btnCcChairControl)
    CheckBox btnCcChairControl;
    @BindView(R.id.btnCallNotInConf)
    CheckBox btnCallNotInConf;
    @BindView(R.id.btnCcControlAllBox)
    CheckBox btnControlAllBox;
    @BindView(R.id.btnCcControlLocalBox)
    CheckBox btnControlLocalBox;
    @BindView(R.id.btnCcControlGroupPoll)
    CheckBox btnCcControlGroupPoll;
    @BindView(R.id.fl_control_localBox)
    View flControlLocalBox;
    @BindView(R.id.btnSetLayout)
    CheckBox btnSetLayout;
    @BindView(R.id.btnCcControlManualAllBox)
    CheckBox btnControlManualAllBox;
    @BindView(R.id.btnRemoteControl)
    CheckBox btnRemoteControl;
    @BindView(R.id.btnRemoteControlNetStatus)
    CheckBox btnRemoteControlNetStatus;
    @BindView(R.id.btnRemoteControlVideo)
    CheckBox btnRemoteControlVideo;
    @BindView(R.id.btnRemoteControlEnableVideo)
    CheckBox btnRemoteControlEnableVideo;
    @BindView(R.id.btnCcScreenShot)
    CheckBox mBtnScreenShot;
    @BindView(R.id.btnCcApplyFloor)
    CheckBox btnCcApplyFloor;
    @BindView(R.id.btnRemoteControlLiveVideo)
    CheckBox btnRemoteControlLiveVideo;
    @BindView(R.id.btnRemoteControlMic)
    CheckBox btnRemoteControlMic;
    @BindView(R.id.btnRemoteControlMap)
    CheckBox btnRemoteControlMap;
    @BindView(R.id.btnRemoteControlPosition)
    CheckBox btnRemoteControlPosition;
    @BindView(R.id.btnRemoteControlPoll)
    CheckBox btnRemoteControlPoll;
    @BindView(R.id.btn_filter_equal_sreen_sync)
    CheckBox mBtnFilterEqualScreenSync;
    @BindView(R.id.btnCcControlMemberFilter)
    CheckBox mBtnCcControlMemberFilter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read before anything else because both model factories are looked up by it.
        conferenceId = getIntent().getStringExtra("conferenceId");
        // Registration happens before the validity check, so an early finish still reaches
        // onDestroy, which unregisters it.
        EventBus.getDefault().register(this);
        // Binding must come before initControls, which reads every @BindView field.
        ButterKnife.bind(this);
        controlModel = MHConferenceControlModelFactory.getControlModel(conferenceId);
        infoModel = MHConferenceModelFactory.getInstance().getInfoModel(conferenceId);
        // The conference object comes from the control model, and every later conference query in
        // this class goes through it.
        conference = controlModel.getConference();

        // When the id or conference is missing, initControls is skipped, so the buttons keep their
        // layout defaults until the screen closes.
        if (conferenceId == null || conference == null) {
            finish();
            return;
        }

        initControls();
    }

    /**
     * Rules run in order and later ones override earlier ones on the same button. For example, a
     * chairman in a non-P2P course conference in observer mode has the all-box button hidden by
     * the observer block and then shown again by the course-conference block.
     */
    private void initControls() {
        // 设置发言权状态
        btnCcChairControl.setVisibility(
                conference.isTypeP2p() || !conference.imChairman() ? View.GONE
                        : View.VISIBLE);
        // Checked means chair control is on, so the label then offers the opposite action.
        btnCcChairControl.setChecked(conference.isChairControl());
        // Mirrors the flag that groupPollListener writes after each toggle, so reopening the
        // overlay shows the last poll state.
        btnCcControlGroupPoll.setChecked(controlModel.isLocalControlOn());
        btnCcChairControl.setText(btnCcChairControl.isChecked() ? "自由发言" : "控制发言");
        // 设置摄像头
        IMHParticipant me = conference.getMyself();
        // The switch shows on only when the participant exists, has a camera and has video
        // enabled; a missing participant reads as off.
        btnCcEnableVideo.setChecked(me != null && me.isCameraExists() && me.isVideoEnabled());
        btnCcEnableVideo.setText(btnCcEnableVideo.isChecked() ? "关闭视频" : "打开视频");
        // 设置申请发言状态
        if (conference.isCourseConf()
                || MHAppRuntimeInfo.isObserverMode()) {
            WidgetUtil.setVisibleOrGone(btnCcApplyFloor, false);
        } else {
            // Shown only to a muted non-chairman while chair control is on, the only case in which
            // applying makes sense.
            WidgetUtil.setVisibleOrGone(btnCcApplyFloor, me != null
                    && conference.isChairControl()
                    && !conference.imChairman()
                    && me.isMute());
            btnCcApplyFloor.setChecked(me != null && me.isAppliedFloor());
            btnCcApplyFloor.setText(btnCcApplyFloor.isChecked() ? "取消申请" : "申请发言");
        }
        // 设置投屏不在会议中操作按钮
        WidgetUtil.setVisibleOrGone(btnCallNotInConf, !conference.isTypeP2p()
                && conference.imChairman());
        WidgetUtil.setVisibleOrGone(mBtnScreenShot, MHAppRuntimeInfo.isScreenControlSupported());

        // Always hidden at this point; no rule below makes it visible again.
        WidgetUtil.setVisibleOrGone(btnCcControlMap, false);

        // 控制中
        if (controlModel.getControlContact() != null) {
            flControlLocalBox.setVisibility(View.VISIBLE);
            btnControlLocalBox.setVisibility(View.VISIBLE);
            btnControlLocalBox.setChecked(true);
            btnControlLocalBox.setText(R.string.conf_control_quit_control);
        } else {
            btnControlLocalBox.setVisibility(View.GONE);
            flControlLocalBox.setVisibility(View.GONE);
        }

        // Restores the all-box toggle to "on" with the quit label when a screen layout is active.
        if (controlModel.isScreenLayoutActive()) {
            btnControlAllBox.setChecked(true);
            btnControlAllBox.setText(R.string.conf_control_quit_control);
        }
        if (controlModel.isLayoutSuspended()) {
            btnControlManualAllBox.setChecked(true);
            btnControlManualAllBox.setText(R.string.conf_control_quit_control);
        }

        btnCcControlGroupPoll.setText(btnCcControlGroupPoll.isChecked() ? "关闭轮播" : "分组轮播");
        // The listener is attached only after setChecked above, so restoring the saved state does
        // not fire it, resend poll lists or close the screen.
        btnCcControlGroupPoll.setOnCheckedChangeListener(groupPollListener);
        // With a chairman and screen control supported: layout active and not suspended shows only
        // the all-box button; active and suspended shows only the manual button; no active layout
        // shows only the all-box button if suspended is false plus the manual button.
        WidgetUtil.setVisibleOrGone(btnControlAllBox, controlModel.isChairmanSelf() && !controlModel.isLayoutSuspended());
        WidgetUtil.setVisibleOrGone(btnControlManualAllBox, controlModel.isChairmanSelf() && (!controlModel.isScreenLayoutActive() || controlModel.isLayoutSuspended()) && MHAppRuntimeInfo.isScreenControlSupported());
        WidgetUtil.setVisibleOrGone(btnCcSwitchCamera, controlModel.isChairmanSelf() && MHAppRuntimeInfo.isScreenControlSupported());
        // Encoder devices lose the local-box, member-filter, group-poll, not-in-conf and both
        // all-box controls whatever the earlier rules decided.
        if (MHAppRuntimeInfo.isEncoderDevice()) {
            // 编码器不需要展示的按钮
            WidgetUtil.setVisibleOrGone(flControlLocalBox, false);
            WidgetUtil.setVisibleOrGone(mBtnCcControlMemberFilter, false);
            WidgetUtil.setVisibleOrGone(btnCcControlGroupPoll, false);
            WidgetUtil.setVisibleOrGone(btnCallNotInConf, false);
            WidgetUtil.setVisibleOrGone(btnControlAllBox, false);
            WidgetUtil.setVisibleOrGone(btnControlManualAllBox, false);
        }
        // Participants outside the main class and observers lose all chairman-level controls,
        // overriding the role checks above.
        if (ConfUtil.imOtherThanMainClass(conference)
                || MHAppRuntimeInfo.isObserverMode()) {
            btnCcChairControl.setVisibility(View.GONE);
            btnCallNotInConf.setVisibility(View.GONE);
            btnControlAllBox.setVisibility(View.GONE);
            btnControlManualAllBox.setVisibility(View.GONE);
            btnCcControlMap.setVisibility(View.GONE);
            btnCcControlGroupPoll.setVisibility(View.GONE);
            btnSetLayout.setVisibility(View.GONE);
            mBtnCcControlMemberFilter.setVisibility(View.GONE);
        }
        // Runs last, so in course conferences the two all-box buttons depend only on being a
        // non-P2P chairman, even after the encoder or observer blocks hid them.
        if (conference.isCourseConf()) {
            WidgetUtil.setVisibleOrGone(btnControlAllBox, !conference.isTypeP2p() && conference.imChairman());
            WidgetUtil.setVisibleOrGone(btnControlManualAllBox, !conference.isTypeP2p() && conference.imChairman());
        }

    }

    /**
     * Forwards the chosen layout menu item to handleLayoutSelected, which sets the result and
     * closes the screen.
     */
    IconContextMenu.IconContextItemSelectedListener layoutMenuListener =
            new IconContextMenu.IconContextItemSelectedListener() {
                @Override
                public void onIconContextItemSelected(final MenuItem item,
                              final Object tag) {
                    handleLayoutSelected(item);
                }
            };
    /**
     * Sends one poll list per group poll. Checking sends each poll with its stored poll type, and
     * unchecking sends the same layout with PollType.valueOf(0) in its place. One toast appears
     * per poll sent, so a group with three polls shows three toasts. The local-control flag is
     * saved and the screen closed even when no group or no polls are found.
     */
    CompoundButton.OnCheckedChangeListener groupPollListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            MHIGroup group = GroupUtil.getGroupOrWait(controlModel.getConference().getGroupId());
            if (group != null) {
                List<GroupPoll> groupPollList = GroupPoll.fromGroup(group);
                if (groupPollList != null && groupPollList.size() > 0) {
                    for (GroupPoll groupPoll : groupPollList) {
                        List<Long> list = new ArrayList<>();
                        // Member ids are copied only when both the members text and the id list
                        // are non-empty; otherwise an empty list is sent for that poll.
                        if (!TextUtils.isEmpty(groupPoll.getMembersText()) && groupPoll.getMemberIds() != null && groupPoll.getMemberIds().size() > 0) {
                            for (Long lon : groupPoll.getMemberIds()) {
                                list.add(lon.longValue());
                            }
                        }
                        if (checked) {
                            controlModel.sendPollList(groupPoll.getPollId(), IMHConference.LayoutType.valueOf(groupPoll.getLayoutType()),IMHConference.PollType.valueOf(groupPoll.getPollType()), list);
                            WidgetUtil.showToast("分组轮播成功");
                        } else {
                            controlModel.sendPollList(groupPoll.getPollId(), IMHConference.LayoutType.valueOf(groupPoll.getLayoutType()), IMHConference.PollType.valueOf(0), list);
                            WidgetUtil.showToast("关闭轮播成功");
                        }
                    }

                }

            }
            // Saved after sending, so initControls restores this checked state the next time the
            // overlay opens.
            controlModel.setLocalControlOn(checked);
            btnCcControlGroupPoll.setText(btnCcControlGroupPoll.isChecked() ? "关闭轮播" : "分组轮播");
            finish();
        }
    };
    /**
     * Every known layout id returns resultType 3 with that layout's value for the caller to apply.
     * An unknown id sets no result but still closes the screen.
     */
    private void handleLayoutSelected(MenuItem item) {
        if (conference.isCourseConf()) {
            // In course conferences this marks the layout as chosen by the user before the result
            // is returned.
            conference.setUserChangeLayout(true);
        }
        switch (item.getItemId()) {

            case R.id.layout_select_pip:
                Intent intent = new Intent();
                intent.putExtra("resultType", 3);
                intent.putExtra("layout", IMHConference.LayoutType.PIP.getValue());
                setResult(RESULT_OK, intent);
                break;

            case R.id.layout_select_2p:
                Intent intent1 = new Intent();
                intent1.putExtra("resultType", 3);
                intent1.putExtra("layout", IMHConference.LayoutType.TILE_2.getValue());
                setResult(RESULT_OK, intent1);
                break;

            case R.id.layout_select_3p:
                Intent intent2 = new Intent();
                intent2.putExtra("resultType", 3);
                intent2.putExtra("layout", IMHConference.LayoutType.TILE_3.getValue());
                setResult(RESULT_OK, intent2);
                break;

            case R.id.layout_select_4p:
                Intent intent3 = new Intent();
                intent3.putExtra("resultType", 3);
                intent3.putExtra("layout", IMHConference.LayoutType.GRID_2X2.getValue());
                setResult(RESULT_OK, intent3);
                break;

            case R.id.layout_select_6p:
                Intent intent4 = new Intent();
                intent4.putExtra("resultType", 3);
                intent4.putExtra("layout", IMHConference.LayoutType.SURROUND_6.getValue());
                setResult(RESULT_OK, intent4);
                break;

            case R.id.layout_select_8p:
                Intent intent5 = new Intent();
                intent5.putExtra("resultType", 3);
                intent5.putExtra("layout", IMHConference.LayoutType.SURROUND_8.getValue());
                setResult(RESULT_OK, intent5);
                break;

            case R.id.layout_select_9p:
                Intent intent6 = new Intent();
                intent6.putExtra("resultType", 3);
                intent6.putExtra("layout", IMHConference.LayoutType.GRID_3X3.getValue());
                setResult(RESULT_OK, intent6);
                break;

            case R.id.layout_select_10p:
                Intent intent7 = new Intent();
                intent7.putExtra("resultType", 3);
                intent7.putExtra("layout", IMHConference.LayoutType.SURROUND_10.getValue());
                setResult(RESULT_OK, intent7);
                break;

            case R.id.layout_select_16p:
                Intent intent8 = new Intent();
                intent8.putExtra("resultType", 3);
                intent8.putExtra("layout", IMHConference.LayoutType.GRID_4X4.getValue());
                setResult(RESULT_OK, intent8);
                break;

            default:
                break;
        }
        // Runs for every branch, including default, so a layout choice always ends the overlay.
        finish();
    }

    @OnClick({R.id.btnCcChairControl, R.id.btnSetLayout,
            R.id.btnCcApplyFloor,
            R.id.btnCcEnableVideo, R.id.btnCallNotInConf,
            R.id.btnCcControlAllBox, R.id.btnCcControlLocalBox,
            R.id.btnCcControlManualAllBox, R.id.btnCcControlMap,
            R.id.btnRemoteControl, R.id.btnCcScreenShot,
            R.id.btnCcShowNetworkStatus, R.id.dismissLayout,
            R.id.btnRemoteControlNetStatus, R.id.btnRemoteControlVideo, R.id.btnRemoteControlEnableVideo, R.id.btn_filter_equal_sreen_sync,
            R.id.btnCcControlMemberFilter, R.id.btnRemoteControlLiveVideo, R.id.btnRemoteControlMic,
            R.id.btnRemoteControlMap, R.id.btnRemoteControlPosition, R.id.btnRemoteControlPoll})
    public void onClick(View v) {
        // Defaults to closing after a tap. Menu, map and remote-command buttons clear the flag so
        // the overlay stays open for further actions.
        boolean needFinish = true;
        switch (v.getId()) {


            case R.id.btnCcChairControl:
                toggleChairControl();
                break;

            case R.id.btnSetLayout:
                showLayoutMenu();
                needFinish = false;
                break;

            case R.id.btnCcApplyFloor:
                // Passes the toggled state, although applyForFloor decides from the button and
                // participant state itself.
                applyForFloor(btnCcApplyFloor.isChecked());
                break;

            case R.id.btnCcEnableVideo:
                setVideoEnabled(btnCcEnableVideo.isChecked());
                break;

            case R.id.btnCallNotInConf:
                // Calls callAll(false) on the control model.
                stopLocalControl();
                break;

            case R.id.btnCcControlMap:
                // Opens the fence map for this conference and its group with type 2 and keeps the
                // overlay open.
                Intent intent = new Intent(MxControlTranslucentActivity.this, FenceMapActivity.class);
                intent.putExtra("cid", controlModel.getConference().getId());
                intent.putExtra("gid", controlModel.getConference().getGroupId());
                intent.putExtra("type", 2);
                startActivity(intent);
                needFinish = false;
                break;

            case R.id.btnCcControlAllBox:
                // resultType 2 tells the caller to start or stop the all-box layout according to
                // the new checked state; the labels change just before the screen closes.
                Intent intent2 = new Intent();
                intent2.putExtra("resultType", 2);
                intent2.putExtra("isControl", btnControlAllBox.isChecked());
                setResult(RESULT_OK, intent2);
                if (btnControlAllBox.isChecked()) {

                    btnControlAllBox.setText(R.string.conf_control_quit_control);
                    btnControlLocalBox.setText(R.string.conf_control_control_local);
                } else {
                    btnControlAllBox.setText(R.string.conf_control_control_all);
                    btnControlLocalBox.setText(R.string.conf_control_control_local);
                }
                break;

            case R.id.btnCcControlLocalBox:
                // Hidden first so a second tap cannot fire before finish runs.
                btnControlLocalBox.setVisibility(View.GONE);

                Intent intent3 = new Intent();
                intent3.putExtra("resultType", 1);
                intent3.putExtra("isControl", btnControlLocalBox.isChecked());
                setResult(RESULT_OK, intent3);
                // Taking local control also stops the active screen layout here, before the caller
                // receives resultType 1.
                if (btnControlLocalBox.isChecked()) {
                    controlModel.stopScreenLayout();
                    btnControlLocalBox.setText(R.string.conf_control_quit_control);
                    btnControlAllBox.setText(R.string.conf_control_control_all);
                } else {
                    btnControlAllBox.setText(R.string.conf_control_control_all);
                    btnControlLocalBox.setText(R.string.conf_control_control_local);
                }
                break;

            case R.id.btnCcControlManualAllBox:
                // resultType 4 carries the manual all-box toggle to the caller.
                Intent intent6 = new Intent();
                intent6.putExtra("resultType", 4);
                intent6.putExtra("isControl", btnControlManualAllBox.isChecked());
                setResult(RESULT_OK, intent6);
                if (btnControlManualAllBox.isChecked()) {
                    btnControlAllBox.setText(R.string.conf_control_manual_control_all);
                    btnControlAllBox.setText(R.string.conf_control_control_all);
                    btnControlLocalBox.setText(R.string.conf_control_control_local);
                } else {
                    btnControlManualAllBox.setText(R.string.conf_control_manual_control_all);
                    btnControlAllBox.setText(R.string.conf_control_control_all);
                    btnControlLocalBox.setText(R.string.conf_control_control_local);
                }
                break;

            case R.id.btnCcControlMemberFilter:
                toggleMemberFilter();
                break;

            // A tap on the background area closes the overlay without any other action.
            case R.id.dismissLayout:
                break;

            case R.id.btnCcScreenShot:
                startScreenShot();
                break;

            case R.id.btnRemoteControl:
                // Without a controlled contact nothing opens, but the overlay still closes.
                if (controlModel.getControlContact() != null) {
                    Intent intent1 = new Intent(MxControlTranslucentActivity.this, MxRemoteActivity.class);
                    intent1.putExtra("contact_id", controlModel.getControlContact().getId());
                    intent1.putExtra("scaned_box", false);
                    // NEW_TASK is added to this launch only; the other screens opened here start
                    // without it.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                }

                break;

            case R.id.btnCcShowNetworkStatus:
                showNetworkStatus();
                break;
            case R.id.btnRemoteControlPosition:
                // Like btnRemoteControl, this case opens only while a controlled contact exists.
                if (controlModel.getControlContact() != null) {
                    Intent intent1 = new Intent(MxControlTranslucentActivity.this, MxRemotePTZActivity.class);
                    intent1.putExtra("contact_id", controlModel.getControlContact().getId());
                    startActivity(intent1);
                }
                break;

            // The poll menu keeps the overlay open, and its listener does not close it either.
            case R.id.btnRemoteControlPoll:
                showPollMenu();
                needFinish = false;
                break;
            case R.id.btnRemoteControlNetStatus:
                // Remote commands send no payload and keep the overlay open so several can be
                // issued in a row.
                controlModel.sendControlCommand(ConfControlLocal.Command.NETWORK_STATUS, null);
                needFinish = false;
                break;

            case R.id.btnRemoteControlVideo:
                controlModel.sendControlCommand(ConfControlLocal.Command.CONF_RECORD, null);
                needFinish = false;
                break;

            case R.id.btnRemoteControlEnableVideo:
                controlModel.sendControlCommand(ConfControlLocal.Command.ENABLE_VIDEO, null);
                needFinish = false;
                break;

            case R.id.btnRemoteControlLiveVideo:
                controlModel.sendControlCommand(ConfControlLocal.Command.CONF_LIVE, null);
                needFinish = false;
                break;

            case R.id.btnRemoteControlMic:
                controlModel.sendControlCommand(ConfControlLocal.Command.MUTE_MIC, null);
                needFinish = false;
                break;

            case R.id.btnRemoteControlMap:
                controlModel.sendControlCommand(ConfControlLocal.Command.SHOW_MAP, null);
                needFinish = false;
                break;

            case R.id.btn_filter_equal_sreen_sync:
                try {
                    // The ids go through a JSON round trip into a JsonArray; for ids 5 and 7 the
                    // command payload is {"FILTER_MEMBER_IDS":[5,7]}.
                    long[] ids = infoModel.getFloorMemberIds();
                    Gson gson = GsonUtil.getGson();
                    String jsonStr = gson.toJson(ids);
                    JsonArray json = gson.fromJson(jsonStr, JsonArray.class);
                    JsonObject obj = new JsonObject();
                    obj.add("FILTER_MEMBER_IDS", json);
                    controlModel.sendControlCommand(ConfControlLocal.Command.FILTER_EQUAL_SCREEN_SYNC, obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                needFinish = false;
                break;

            default:
                break;
        }
        if (needFinish) {
            finish();
        }
    }

    /**
     * Builds the remote-poll interval menu; the choice is handled by pollMenuListener.
     */
    private void showPollMenu() {
        IconContextMenu icm = new IconContextMenu(this,
                R.menu.pop_conf_remote_control);
        icm.setOnIconContextItemSelectedListener(pollMenuListener);
        icm.show();
    }

    /**
     * Stores the chosen poll interval in the info model and then syncs the screen layout. The sync
     * runs for every selection, including an unknown id that leaves the poll type unchanged.
     */
    IconContextMenu.IconContextItemSelectedListener pollMenuListener =
            new IconContextMenu.IconContextItemSelectedListener() {
                @Override
                public void onIconContextItemSelected(final MenuItem item,
                              final Object tag) {
                    switch (item.getItemId()) {
                        case R.id.itemMenuContainerStop:
                            infoModel.setPollType(IMHConference.PollType.TYPE_NO);
                            break;
                        case R.id.itemMenuContainer10s:
                            infoModel.setPollType(IMHConference.PollType.TYPE_10S);
                            break;
                        case R.id.itemMenuContainer30s:
                            infoModel.setPollType(IMHConference.PollType.TYPE_30S);
                            break;
                        case R.id.itemMenuContainer1min:
                            infoModel.setPollType(IMHConference.PollType.TYPE_60S);
                            break;
                        case R.id.itemMenuContainer3min:
                            infoModel.setPollType(IMHConference.PollType.TYPE_180S);
                            break;

                        default:
                            break;
                    }
                    controlModel.syncScreenLayout(false);
                }
            };

    /**
     * 会议成员过滤
     */
    private void toggleMemberFilter() {
        // Asks the control model for member filtering and leaves the rest to it.
        controlModel.requestMemberFilter();
    }

    /**
     * 显示当前会议的网络状态
     */
    private void showNetworkStatus() {
        // Forwards screen_type (default 3) and detail_currentPage (default 0) from this screen's
        // own intent so the network screen opens in the same context.
        Intent intent = getIntent();
        Intent intent1 = new Intent();
        intent1.setClass(this, NetworkInfoActivity.class);
        intent1.putExtra("screen_type", intent.getIntExtra("screen_type", 3));
        intent1.putExtra("conferenceId", conferenceId);
        intent1.putExtra("detail_currentPage", intent.getIntExtra("detail_currentPage", 0));
        startActivity(intent1);
    }

    /**
     * 设置发言控制模式
     */
    private void toggleChairControl() {
        // A non-chairman changes nothing even though the checkbox has toggled; the screen still
        // closes.
        if (!conference.imChairman()) {
            return;
        }
        // The new checked state is the requested mode: checked turns chair control on.
        controlModel.setControlMode(btnCcChairControl.isChecked());
    }

    private void stopLocalControl() {
        controlModel.callAll(false);
    }

    /**
     * 申请/取消申请发言
     */
    private void applyForFloor(boolean apply) {
        // The button's new checked state decides whether to apply or cancel; a missing participant
        // does nothing.
        IMHParticipant me = conference.getMyself();
        if (me == null) {
            return;
        }

        // Applying is refused with a toast when a request is already pending or the user is not
        // muted; only a muted user without a request sends one.
        if (btnCcApplyFloor.isChecked()) {
            if (me.isAppliedFloor()) {
                WidgetUtil.showToast("已申请发言，待主席同意");
            } else if (!me.isMute()) {
                WidgetUtil.showToast("您未被静音，可直接发言，无需申请");
            } else {
                controlModel.applyFloor(true);
            }
        } else {
            if (!me.isAppliedFloor()) {
                return; // 已经是取消申请状态，无需进一步操作
            }

            controlModel.applyFloor(false);
        }
    }

    /**
     * 打开/关闭视频
     */
    private void setVideoEnabled(boolean enable) {
        // Passes the toggled checkbox state straight to the control model.
        controlModel.setLocalVideo(enable);
    }

    /**
     * 打开截屏界面
     */
    private void startScreenShot() {
        // Opens the screenshot screen for this conference; onClick closes the overlay afterwards.
        Intent intent = new Intent();
        intent.setClass(this, CreateScreenShotActivity.class);
        intent.putExtra("conferenceId", conferenceId);
        startActivity(intent);
    }

    /**
     * Delivered on the main thread; only the end of the conference shown here closes the screen,
     * and events for other conferences are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventConferenceEnd event) {
        if (conference == null
                || !conference.getId().equals(event.getConferenceId())) {
            return;
        }
        finish();
    }

    @Override
    public int getResID() {
        return R.layout.activity_control_translucent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Always pairs with the registration in onCreate, including when onCreate finished early.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The 8, 9, 10 and 16 layouts are always hidden. Encoder devices also lose 3, 4 and 6, which
     * leaves PIP and two-way as the only choices with a handled id. Unlike other buttons, the
     * overlay stays open until a layout is picked.
     */
    private void showLayoutMenu() {
        IconContextMenu icm = new IconContextMenu(this, R.menu.layout_conf_select);
        icm.getMenu().findItem(R.id.layout_select_8p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_9p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_10p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_16p).setVisible(false);
        if(MHAppRuntimeInfo.isEncoderDevice()){
            hideLayoutOptions(icm);
        }

        icm.getMenu().findItem(R.id.layout_select_8p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_9p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_10p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_16p).setVisible(false);
        icm.setOnIconContextItemSelectedListener(layoutMenuListener);
        icm.setTitle("请选择视频模式");
        icm.show();
    }

    /**
     * Returns silently when the menu is absent; otherwise hides every layout option from 3 upward.
     */
    private void hideLayoutOptions(IconContextMenu icm) {
        if(icm == null || icm.getMenu() == null){
            return;
        }
        icm.getMenu().findItem(R.id.layout_select_3p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_4p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_6p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_8p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_9p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_10p).setVisible(false);
        icm.getMenu().findItem(R.id.layout_select_16p).setVisible(false);
    }

    /**
     * Handled apart from onClick, so the needFinish logic does not apply. The overlay stays open
     * until setVideoSource2's callback closes it, and each dialog button passes its own source
     * type string.
     */
    @OnClick(R.id.btnCcSwitchCamera)
    void onClickSwitchCamera() {
        DialogUtil.showMxThreeButtonsDialogAsync(
                this,
                "切换视频源",
                "请选择要使用的视频源。\n注意：切换视频源后，当前会议中所有的终端设备均会切换，在会议结束后恢复",
                "摄像头",
                (dialog, which) -> setVideoSource2("camera"),
                "外接视频源",
                (dialog, which) -> setVideoSource2("hdmi"),
                "恢复设置",
                (dialog, which) -> setVideoSource2(""),
                null
        );
    }

    /**
     * The request goes through the conference service, and the screen closes on both success and
     * failure so the user sees the result toast only once.
     */
    private void setVideoSource2(String videoSourceType) {
        MHCore.getInstance().getConferenceService().setVideoSource(
                conference,
                videoSourceType,
                new MHOperationCallback.SimpleCallback() {
                    @Override
                    protected void onSuccess() {
                        WidgetUtil.showToast("切换命令已发送");
                        finish();
                    }

                    @Override
                    protected void onFailure(int error) {
                        WidgetUtil.showToast("切换命令发送失败，请稍后重试");
                        finish();
                    }
                });
    }
}
