/*
 * Shows a bottom-sheet list of actions that the local user may perform on one conference
 * participant; it is opened from a ConfMemberDialog. onCreate binds views, then adjustWindowLayout
 * sizes the window by orientation, prepares the RecyclerView and calls setupOperatorMenu.
 * setupOperatorMenu inflates the full pop_conf_main menu and keeps only the items
 * buildOperatorItems allows for this participant, given roles and state. Picking an item runs
 * performOperation, which mostly calls controlModel; the item for the main screen posts an
 * EventBus event instead. The pick then closes both this dialog and the parent member dialog.
 */
package com.telvilix.mhapp.conference.controller.layouts;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceControlModel;
import cn.com.dormetra.model.MHConferenceMainModel;
import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.WidgetUtil;

import com.google.common.collect.Lists;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.ConfUtil;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import yuku.androidsdk.com.android.internal.view.menu.MenuBuilder;

public class ConfMemberControlDialog extends BottomSheetDialog {
    protected IMHConference conference;
    protected MHConferenceControlModel controlModel;
    protected IMHParticipant participant;

    protected IMHConferenceInfoModel conferenceInfoModel;
    protected MHConferenceMainModel mainModel;


    Context context;
    /**
     * The parent dialog; every item tap dismisses it, so it must be non-null.
     */
    ConfMemberDialog memberDialog;
    public ConfMemberControlDialog(Context context, ConfMemberDialog memberDialog, IMHParticipant participant, IMHConference conference, IMHConferenceInfoModel conferenceInfoModel, MHConferenceControlModel controlModel) {
        super(context, R.style.Dialog_Translucent);

        this.context = context;
        this.memberDialog = memberDialog;
        this.participant = participant;
        this.conference = conference;
        this.conferenceInfoModel = conferenceInfoModel;
        this.controlModel = controlModel;
        this.mainModel = new MHConferenceMainModel(this.conferenceInfoModel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_conf_member_operator);
        ButterKnife.bind(this, findViewById(R.id.layout_container));
        setupViews();
        adjustWindowLayout();

    }

    /**
     * Landscape uses the full display height and half its width, anchored bottom-end, e.g.
     * 1920x1080 gives 960x1080. Portrait uses the metrics height and full width at the bottom
     * centre.
     */
    private void adjustWindowLayout() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Window window = getWindow();
        if (window != null) {
            // This return leaves the whole method, so the layout manager and operator list below
            // are not set up either.
            if (PhoneCallApplication.getInstance().getTopActivity() == null) {
                return;
            }

            WindowManager windowManager = PhoneCallApplication.getInstance().getTopActivity().getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);

            View view = getWindow().getDecorView();

            int padding = 0;
            // Zero decor padding lets the sheet occupy exactly the size computed below.
            view.setPadding(padding, padding, padding, padding);

            View bottomSheet = window.findViewById(R.id.design_bottom_sheet);

            int screenOrientation = context.getResources().getConfiguration().orientation; //获取屏幕方向
            int newHeight = 0;
            int newWidth=0;
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
                MxLog.info("当前是横屏");
                newHeight = point.y;
                newWidth=point.x/2;
                window.setGravity(Gravity.BOTTOM|Gravity.END);
            } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                MxLog.info("当前是竖屏");
                newHeight = displayMetrics.heightPixels;
                newWidth=point.x;
                window.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
            }

            // Peek height equals window height, so the sheet opens at full height instead of
            // collapsed.
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(newHeight);

            window.setLayout(newWidth, newHeight);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getOwnerActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerOperators.setLayoutManager(layoutManager);

        setupOperatorMenu();
    }

    /**
     * The menu is inflated into a MenuBuilder that is never shown, only to obtain MenuItem objects
     * whose ids drive performOperation and whose titles label the rows.
     */
    private void setupOperatorMenu() {
        MenuBuilder menuBuilder = new MenuBuilder(context);
        MenuInflater menuInflater = new MenuInflater(context);
        menuInflater.inflate(R.menu.pop_conf_main, menuBuilder);
        ArrayList<MenuItem> items  = buildOperatorItems(participant, menuBuilder);
        ConfMemberOperatorAdapter adapter = new ConfMemberOperatorAdapter(items);
        recyclerOperators.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    /**
     * The order of the adds is the display order. Example: the chairman, under chair control,
     * opens another in-conference muted participant who neither holds the floor nor is locked, in
     * a non-P2P conference; the list is unmute, take floor, lock, show in main, hang up.
     */
    private ArrayList<MenuItem> buildOperatorItems(final IMHParticipant participant, Menu menu){
        ArrayList<MenuItem> operations = Lists.newArrayList();
        boolean isInConf = participant.isInConf();
        boolean paritcipantIsPriority = conferenceInfoModel.isParticipantLocked(participant);
        boolean imChairMan = conference.imChairman();
        boolean participantIsMuted = participant.isMute();
        // True only when someone holds the floor and their member id equals this participant's.
        boolean isApplyFloor = conference.getTakeAttendance() != null
                && conference.getTakeAttendance().getMemberId() == participant.getMemberId();
        MxLog.info("isApplyFloor:", isApplyFloor);

        boolean chairIsInConf = false;
        boolean chairIsInControl=false;
        {
            chairIsInControl=conference.isChairControl();
            IMHParticipant chairMan = conference.getChairman();
            if (chairMan != null) {
                chairIsInConf = chairMan.isInConf();
            }
        }

        //let chairman mute or unmute the participant.
        if (imChairMan) {
            // Mute toggles appear only to the chairman and only for participants currently in the
            // conference, the chairman included.
            if(isInConf) {
                if (participantIsMuted) {
                    operations.add(menu.findItem(R.id.menu_unmute));
                } else {
                    operations.add(menu.findItem(R.id.menu_mute));
                }
            }
        }

        //申请发言
        if(participant.isMyself()) {

            if(conference.isChairControl()&&imChairMan) {

                if (isInConf)  {
                    operations.add(menu.findItem(R.id.menu_take_floor));
                }

            }
        }

        //as admin, I can do some ops.
        if(!participant.isMyself()) {
            if(conference.isChairControl()&&imChairMan) {

                if(isInConf){
                    if (isApplyFloor) {
                        operations.add(menu.findItem(R.id.menu_reject_floor));
                    }  else  {
                        operations.add(menu.findItem(R.id.menu_take_floor));
                    }
                }

            }

            // Lock and unlock are offered for every other participant, whatever the local user's
            // role.
            if(!paritcipantIsPriority) {
                operations.add(menu.findItem(R.id.menu_lock));
            } else {
                operations.add(menu.findItem(R.id.menu_unlock));
            }
        }

        //在主屏显示
        if (participant.isInConf()||conferenceInfoModel.isParticipantLocked(participant)) {
            // This id comes from a different R class than the others; performOperation matches it
            // through the same class.
            operations.add(menu.findItem(com.telvilix.mhalarm.R.id.menu_show_in_main));
        }

        //不是自己 才能呼叫
        if (!participant.isMyself()) {
            // Calling is offered only for other participants who are not in the conference, so it
            // never appears together with hang up.
            if (!participant.isInConf()) {
                operations.add(menu.findItem(R.id.menu_call));
            }
        }

        // 不是点对点会议，且当前是管理员，且不是自己，则可以挂断其他参与者
        if (imChairMan && !participant.isMyself() && participant.isInConf()) {
            if(!conference.isTypeP2p()) {
                operations.add(menu.findItem(R.id.menu_hangup));
            }
        }

        {
            if (participant.isMyself()) {
                // The local mic toggle reflects the conference service's current mic state, not
                // the participant's mute flag.
                if (MHCore.getInstance().getConferenceService().isMicMuted()) {
                    operations.add(menu.findItem(R.id.menu_unmute_localmic));
                } else {
                    operations.add(menu.findItem(R.id.menu_mute_localmic));
                }
            }
        }
        {
            // remove uses the same MenuItem instances that findItem returned when adding, so
            // removing an item that was never added changes nothing.
            if (MHAppRuntimeInfo.isEducationFlavor() && ConfUtil.imOtherThanMainClass(conference)) {
                operations.remove(menu.findItem(R.id.menu_reject_floor));
                operations.remove(menu.findItem(R.id.menu_take_floor));
                operations.remove(menu.findItem(R.id.menu_call));
                operations.remove(menu.findItem(R.id.menu_hangup));
                operations.remove(menu.findItem(R.id.menu_unmute));
                operations.remove(menu.findItem(R.id.menu_mute));
            }
        }

        return Lists.newArrayList(operations);
    }

    /**
     * Does nothing when there is no conference, and shows a toast instead of acting if the
     * participant is no longer in the conference's participant list; this check also covers the
     * local-mic items, which do not use the participant.
     */
    private void performOperation(MenuItem menuItem, IMHParticipant participant) {
        if (conference == null) {
            return;
        }
        if (participant == null || !conference.getParticipants().contains(participant)) {
            WidgetUtil.showToast("此成员已离开会议");
            return;
        }
        {
            switch (menuItem.getItemId()) {
                case R.id.menu_call:
                    controlModel.callParticipant(participant);
                    break;
                case R.id.menu_take_floor://申请发言
                    controlModel.requestAttendance(participant);
                    break;
                case R.id.menu_reject_floor://取消发言
                    // The cast picks the IMHParticipant overload; null clears the current floor
                    // holder instead of naming someone.
                    controlModel.requestAttendance((IMHParticipant) null);
                    break;
                case R.id.menu_lock://优先
                    controlModel.lockFloorPosition(participant,true);
                    break;
                case R.id.menu_unlock://取消优先
                    controlModel.lockFloorPosition(participant,false);
                    break;
                case com.telvilix.mhalarm.R.id.menu_show_in_main:// 在主屏显示
                    EventBus.getDefault().post(new MHConferenceModel.MessageEventShowInMainScreen(participant));
                    break;
                case R.id.menu_mute:// 禁言
                    controlModel.muteParticipant(participant, true);
                    break;
                case R.id.menu_unmute:
                    {
                        controlModel.muteParticipant(participant, false);
                    }
                    break;
                case R.id.menu_hangup:
                    {
                        controlModel.checkAndHangup(participant);
                    }
                    break;
                case R.id.menu_mute_localmic://静音麦克风
                    controlModel.muteSelfMic(true);
                    break;
                case R.id.menu_unmute_localmic:// 取消麦克风静音
                    controlModel.muteSelfMic(false);
                    break;
                default:
                    break;
            }
        }
    }

    @BindView(R.id.recycler_operators)
    RecyclerView recyclerOperators;
    @BindView(R.id.txt_cancel_operator)
    TextView txtCancelOperator;

    /**
     * Cancel closes only this dialog; the parent member dialog stays open.
     */
    @OnClick(R.id.txt_cancel_operator)
    public void onClick() {
        dismiss();
    }

    /**
     * Its fields are filled by ConfMemberControlDialog$ViewHolder_ViewBinding through
     * ButterKnife.bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txt_operator)
        TextView txtName;
        @BindView(R.id.layout_root)
        View layoutRoot;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    class ConfMemberOperatorAdapter extends RecyclerView.Adapter<ViewHolder> {
        List<MenuItem> items = new ArrayList<>();

        public ConfMemberOperatorAdapter(@NonNull List<MenuItem> items) {
            // The given list replaces the initial empty one and is used as is.
            this.items = items;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @NonNull
        public ViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conf_member_operator, parent, false);
            return new ViewHolder(itemView);
        }

        public void bindItem(@NonNull final ConfMemberControlDialog.ViewHolder holder, int position) {
            MenuItem item = items.get(position);
            // The item is captured at bind time, so a recycled holder gets a new listener for its
            // new position.
            holder.layoutRoot.setOnClickListener(view -> onItemClicked(item, view));
            holder.txtName.setText(items.get(position).getTitle());
        }

        /**
         * Every row acts on the dialog's single participant; the operation runs before both
         * dialogs are dismissed.
         */
        private void onItemClicked(final MenuItem menuItem, View view) {
            performOperation(menuItem, participant);
            ConfMemberControlDialog.this.dismiss();
            //父窗口也需要关闭
            memberDialog.dismiss();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public String toString() {
            return "ConfMemberOperatorAdapter{" +
                    "beans=" + items +
                    '}';
        }

    }

    private void setupViews(){

    }
}
