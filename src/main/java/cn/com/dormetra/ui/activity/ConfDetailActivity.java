/*
 * Shows the details of an existing group conference by filling the inherited ConfManagerActivity
 * fields from the group service, the schedule map and the session. initLayout validates the
 * "groupid" extra and fills the schedule rows only for members who can invite. It also sets up the
 * share-ID controls, member list and conference-authority switch, and then registers groupWatcher
 * on the group. The schedule-creation button is hidden and the start button shown. Clicks on the
 * schedule rows are ignored here, and create_conf_btn goes through editGroupName, which starts or
 * queries a conference depending on the user's role. Toggling conf_group_save adds the group to,
 * or removes it from, the user's list through addGroupToMyList.
 */
package cn.com.dormetra.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.GroupMemberHorizontalListAdapter;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.group.GroupScheduleBean;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MySchedulesHandler;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.TimeUtil;

/**
 * 活动 会议详情
 */
public class ConfDetailActivity extends ConfManagerActivity {

    /**
     * Bound by the view binding; its listener is attached in updateScheduleViews, and its checked
     * state is not set anywhere in this class.
     */
    @BindView(R.id.conf_group_save)
    CheckBox conf_group_save;

    @Override
    public void initLayout() {
        // The parent's layout setup runs before any inherited view field, such as
        // action_bar_title, is used.
        super.initLayout();
        action_bar_title.setText("会议详情");

        String groupId = getIntent().getStringExtra("groupid");
        // An empty or missing groupid, or an id the group service cannot resolve, ends the screen
        // with a toast. Every later line relies on group being non-null.
        if(StringUtil.isEmpty((CharSequence)groupId)){
            WidgetUtil.showToast("获取群信息异常");
            this.finish();
            return;
        }
        group = MHCore.getInstance().getGroupService().getGroup(groupId);
        if(group == null){
            WidgetUtil.showToast("获取群信息异常");
            this.finish();
            return;
        }
        //管理人可以修改页面
        if(group.canInvite()){
            // Only members who can invite see the schedule section. Its values come from
            // MySchedulesHandler keyed by group id, and when no entry exists the rows keep their
            // defaults.
            conf_schedule_manager_ll.setVisibility(View.VISIBLE);
            GroupScheduleBean scheduleConfBean = (GroupScheduleBean) MySchedulesHandler.getInstance().getScheduleMap().get(groupId);
            if(scheduleConfBean != null){
                confChair = ContactUtil.getContactById(scheduleConfBean.getChairmanId());
                if(confChair != null){
                    conf_chair_tv.setText(confChair.getDisplayName());
                }
                // Duration is split as seconds into whole hours and leftover minutes. For example,
                // 5400 gives 1 hour and (5400 - 3600) / 60 = 30 minutes, shown as "1小时30分", while
                // 7200 gives 2 and 0 and shows only "2小时". Any remainder under 60 is dropped.
                int conf_duration_hour = (int)(scheduleConfBean.getDuration()/60/60);
                int conf_duration_minute = (int)((scheduleConfBean.getDuration() - conf_duration_hour * 60 * 60)/60);
                if(conf_duration_minute == 0){
                    conf_duration_tv.setText(String.format("%d小时",conf_duration_hour));
                }else{
                    conf_duration_tv.setText(String.format("%d小时%d分",conf_duration_hour,conf_duration_minute));
                }

                // The raw duration, not the rounded text, is kept in the inherited field.
                duration = scheduleConfBean.getDuration();
                // the schedule sync keeps the cookie's isOpenMic in enabled, isOpenVideo in notify
                // and isVideoConf in allowJoin
                conf_open_mic_checkbox.setChecked(scheduleConfBean.isEnabled());
                conf_open_camera_checkbox.setChecked(scheduleConfBean.isNotify());
                isVideoMode = scheduleConfBean.isAllowJoin();
                // This is called after isVideoMode is assigned, so it sees the stored mode.
                refreshTypeColors();

            }
        }else{ //普通参会者不可以修改页面 设置会议主持人不可见
            conf_schedule_manager_ll.setVisibility(View.GONE);

        }
        // This applies to every role, leaving create_conf_btn as the only start path on this
        // screen.
        create_schedule_conf_btn.setVisibility(View.GONE);
        create_conf_btn.setVisibility(View.VISIBLE);

        //设置会议开始时间 表格显示部分
        MHISession session = MHCore.getInstance().getSessionService().findSession(group);
        if(session != null){
            conf_start_time_tv.setText(TimeUtil.formatFullDateTime(session.getConfStartTime()));
            // startTime is the session start value divided by 1000, for example 5000 becomes 5,
            // while the displayed text is formatted from the undivided value.
            startTime = session.getConfStartTime() / 1000;
        }
        //显示群名
        et_input_group_name.setText(group.getName());
        updateScheduleViews();
        //共享ID checkBox状态更新
        is_open_shareid_checkbox.setChecked(!StringUtil.isEmpty((CharSequence)group.getShareId()));
        open_shareid_tv.setText(StringUtil.isEmpty((CharSequence)group.getShareId())?"":group.getShareId());
        bindShareIdCheckbox();
        // 设置群成员数目
        memberAdapter = new GroupMemberHorizontalListAdapter(this,group);
        memberAdapter.setOnItemClickListener(memberClickListener);
        gvMembers.setAdapter(memberAdapter);
        group_member_count_tv.setText(String.valueOf(group.getMemberCount()));
        // Non-members get neither share-ID row.
        if(!group.hasMember(ContactUtil.getMyContact())){
            //不属于该群组 - 共享ID不可见
            is_open_shareid_rl.setVisibility(View.GONE);
            shareid_rl.setVisibility(View.GONE);
        }
        //打开会议入口
        WidgetUtil.setVisibleOrGone(open_conference_authority_rl,group.isOwner());
        // The authority row is visible only to the owner, but the switch state is loaded for
        // everyone.
        switchOpenConfAuthority.setChecked(group.isConfAuthorityOpen());
        //添加群回调
        group.addWatcher(groupWatcher);
	}

    /**
     * The group is already loaded in initLayout, so this hook does nothing here.
     */
    @Override
    protected void loadGroup(){

    }

    /**
     * This only attaches the listener; changes made before this point do not reach the server.
     */
    protected void updateScheduleViews(){
        // 保存到我的群列表开关
        conf_group_save.setOnCheckedChangeListener(this::onAuthorityChanged);
    }

    /**
     * Each toggle makes a server call; b selects add or remove, and the passed callback receives
     * the outcome.
     */
    final void onAuthorityChanged(CompoundButton compoundButton, final boolean b) {
        addGroupToMyList(getProgressHandler(), group, b, new MHOperationCallback.SimpleCallback());
    }

    /**
     * Wraps callback so that progress is cleared on both outcomes before the caller is notified;
     * callback may be null.
     */
    public void addGroupToMyList(final ProgressHandler progressHandler,
                                 MHIGroup group, final boolean add, final MHOperationCallback.SimpleCallback callback){
        progressHandler.showProgressResource(R.string.group_info_updating_to_server);
        MHOperationCallback.SimpleCallback realcb = new MHOperationCallback.SimpleCallback() {
            @Override
            public void onSuccess() {
                progressHandler.clearProgress();
                if(callback != null){
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // The failure message depends on add, using the add-failed or remove-failed
                // resource, and is posted with code 10004 before progress is cleared.
                progressHandler.sendObject(10004,add ? R.string.group_info_add_to_list_failed :
                        R.string.group_info_remove_from_list_failed);
                progressHandler.clearProgress();
                if(callback != null){
                    callback.onFailure(errorCode,null);
                }
            }
        };
        // Both service calls report to realcb, so the progress and callback handling above is the
        // same either way.
        if(add){
            MHCore.getInstance().getGroupService().addToMyList(group,realcb);
        }else{
            MHCore.getInstance().getGroupService().removeFromMyList(group,realcb);
        }
    }

    @OnClick({ R.id.et_input_group_name, R.id.add_conf_start_time_rl, R.id.conf_duration_rl,
            R.id.create_schedule_conf_btn,R.id.select_conf_chair_rl,R.id.all_group_members_rl,
            R.id.create_conf_btn,R.id.video_conf_tv,R.id.audio_conf_tv,R.id.back_btn,R.id.open_shareid_right_ll })
    @Override
    void onClick(View view) {
        // The schedule rows and the two right_bg ids fall into an empty case and do nothing here.
        // create_conf_btn leads to editGroupName, and every other id, such as back, video/audio
        // type, members and share ID, goes to the parent's onClick.
        switch (view.getId()) {
            case R.id.add_conf_start_time_rl: // 会议开始时间
            case R.id.conf_duration_rl: //会议时长
            case R.id.select_conf_chair_rl: //查看会议主持人
            case R.id.conf_start_time_right_bg:
            case R.id.conf_duration_right_bg:
                break;
            case R.id.create_conf_btn:
                editGroupName();
                break;
            default:
                super.onClick(view);
        }
    }

    /**
     * Starts or joins the group's conference, using the current mic, camera and video-mode choices
     * in every path.
     */
    private void editGroupName(){
        // 是否加入会议
        if(group == null){
            return;
        }
        // Members who cannot invite start straight away with false as the second argument.
        if(!group.canInvite()){
            createConfModel.startConference(group,false, conf_open_mic_checkbox.isChecked(),
                    conf_open_camera_checkbox.isChecked(),isVideoMode);
        }else{
            // Inviters see a modal progress dialog while the group's conference ID is queried;
            // each callback below dismisses it first.
            final Dialog dialog = new Dialog(this, com.telvilix.mhalarm.R.style.alert_dialog);
            dialog.setContentView(com.telvilix.mhalarm.R.layout.simple_progress_dialog);
            dialog.show();
            MHCore.getInstance().getConferenceService().queryConfIdByGroup(String.valueOf(group.getId()),
                    new MHOperationCallback.StringCallback(){
                        @Override
                        public void onSuccess(String confId) {
                            super.onSuccess(confId);
                            dialog.dismiss();
                            DialogUtil.showConfirmDialog(ConfDetailActivity.this, "是否加入会议",
                                    "正在预约会议中", null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                        }
                        @Override
                        public void onFailure(int errorCode, @Nullable  String confId) {
                            super.onFailure(errorCode, confId);
                            dialog.dismiss();
                            // On failure, unless the owner or chair is the same object as the
                            // current user's contact, the flow ends with a toast.
                            if(group.getOwner() != ContactUtil.getMyContact() && confChair != ContactUtil.getMyContact()){
                                WidgetUtil.showToast("预约会议未开启");
                                return;
                            }
                            // Otherwise the user chooses between starting with true ("自己入会",
                            // joining alone) and starting with false ("呼叫全员", calling all
                            // members).
                            DialogUtil.showButtonsDialogAsync(ConfDetailActivity.this, "发起预约会议", "", "自己入会", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    createConfModel.startConference(group,true,conf_open_mic_checkbox.isChecked(),
                                            conf_open_camera_checkbox.isChecked(),isVideoMode);
                                }
                            }, "呼叫全员", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    createConfModel.startConference(group, false, conf_open_mic_checkbox.isChecked(),
                                            conf_open_camera_checkbox.isChecked(),isVideoMode);
                                }
                            });
                        }
                    });
        }
    }

}
