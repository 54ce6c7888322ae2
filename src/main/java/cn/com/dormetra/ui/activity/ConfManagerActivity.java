/*
 * Drives the shared conference form. initLayout picks the create or book controls by
 * isScheduleMode, loads the mic and camera boxes from AppPreference and calls loadGroup, whose
 * callback sets group through showGroup. Almost every action waits for that group. The group
 * watcher, onResume and the server callbacks all lead into refreshGroupViews, which redraws the
 * form on the UI thread from the group's current state. startConference and bookConference pass
 * the collected choices to CreateConfModel, and onDestroy drops the watcher and releases the
 * model.
 */
package cn.com.dormetra.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.GroupMemberHorizontalListAdapter;
import cn.com.dormetra.ui.model.CreateConfModel;
import cn.com.dormetra.ui.model.CreateConfModelFactory;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The conference form shared by creating a conference (CreateConfActivity), booking one
 * (CreateScheduleConfActivity) and a conference's detail (ConfDetailActivity): its name, members,
 * video or audio, mic and camera, share id and conference authority, and in schedule mode the
 * chairman, start time and duration. Creating and booking work on a group of the user's own that
 * loadGroup makes when the screen opens; the detail shows a group that exists.
 */
public class ConfManagerActivity extends AppBaseActivity {

    /**
     * Request code for the member picker; onActivityResult ignores every other code.
     */
    private static final int REQUEST_ADD_MEMBERS = 1;

    //<editor-fold desc="views bound by ConfManagerActivity_ViewBinding">
    RecyclerView gvMembers;
    RelativeLayout is_open_shareid_rl;
    RelativeLayout shareid_rl;
    CheckBox is_open_shareid_checkbox;
    TextView open_shareid_tv;
    CheckBox isShowMoreCheckbox;
    LinearLayout confMoreLl;
    TextView et_input_group_name;
    CheckBox conf_open_mic_checkbox;
    CheckBox conf_open_camera_checkbox;
    RelativeLayout open_conference_authority_rl;
    CheckBox switchOpenConfAuthority;
    TextView video_conf_tv;
    TextView audio_conf_tv;
    TextView group_member_count_tv;
    Button create_conf_btn;
    LinearLayout conf_schedule_manager_ll;
    RelativeLayout select_conf_chair_rl;
    TextView conf_chair_tv;
    Button create_schedule_conf_btn;
    TextView conf_start_time_tv;
    TextView conf_duration_tv;
    CheckBox conf_group_save;
    //</editor-fold>

    /**
     * Booking a conference: the chairman, start time and duration rows show, and the book button
     * replaces the create button. Subclasses set it before super.initLayout.
     */
    boolean isScheduleMode = false;
    /**
     * The screen made a group (and its session) of its own.
     */
    boolean hasSession = false;
    /**
     * True means video, false means audio; refreshTypeColors draws it, startConference receives it
     * as its last argument and a booking stores it as isVideoConf.
     */
    boolean isVideoMode = true;

    /**
     * Null until loadGroup's callback runs; while it is null the form's actions return or show a
     * wait toast.
     */
    MHIGroup group;
    /**
     * The chairman chosen in pickChair; while null, a booking uses the user's own contact.
     */
    MHIContact confChair;
    /**
     * The booked start, in seconds since the epoch; 0 until picked.
     */
    long startTime = 0;
    /**
     * The booked length, in seconds.
     */
    long duration = 60 * 60;

    /**
     * Created in initLayout from the progress handler and this screen, and released in onDestroy.
     */
    CreateConfModel createConfModel;
    /**
     * Created by showGroup for the current group; null before that, which onResume and
     * refreshGroupViews check.
     */
    GroupMemberHorizontalListAdapter memberAdapter;

    /**
     * The first cell of the member row is "add": it opens the contact picker for this group.
     */
    GroupMemberHorizontalListAdapter.OnItemClickListener memberClickListener = new GroupMemberHorizontalListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Positions below getHeaderCount are the adapter's header cells; a tap on a member
            // cell does nothing here.
            if (memberAdapter != null && position < memberAdapter.getHeaderCount()) {
                openMemberPicker();
            }
        }
    };

    /**
     * Every group change the SDK reports redraws the whole form, since refreshGroupViews reads
     * everything from the group. showGroup adds it and onDestroy removes it.
     */
    MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public void onNameChanged(@NonNull MHIGroup group, @NonNull MHWatch4Group.NAME event) {
            refreshGroupViews();
        }

        @Override
        public void onShareIdChanged(@NonNull MHIGroup group, @NonNull MHWatch4Group.SHARE_ID event) {
            refreshGroupViews();
        }

        @Override
        public void onMembersCountChanged(@NonNull MHIGroup group, @NonNull MHWatch4Group.MEMBERS_COUNT event) {
            refreshGroupViews();
        }

        @Override
        public void onCachedMemberAdded(@NonNull MHIGroup group, @NonNull MHWatch4Group.CachedMembers.Added event) {
            refreshGroupViews();
        }

        @Override
        public void onCachedMemberRemoved(@NonNull MHIGroup group, @NonNull MHWatch4Group.CachedMembers.Removed event) {
            refreshGroupViews();
        }
    };

    @Override
    public int getResID() {
        return R.layout.activity_conf_manager;
    }

    @Override
    public void initLayout() {
        // The views must already be bound when the code below touches them; the model is created
        // here, before loadGroup needs it.
        super.initLayout();
        createConfModel = CreateConfModelFactory.create(getProgressHandler(), this);

        // Exactly one of the two action buttons shows, chosen by a flag that must already be set
        // at this point.
        WidgetUtil.setVisibleOrGone(conf_schedule_manager_ll, isScheduleMode);
        WidgetUtil.setVisibleOrGone(create_schedule_conf_btn, isScheduleMode);
        WidgetUtil.setVisibleOrGone(create_conf_btn, !isScheduleMode);

        // Mic and camera start from the stored preferences.
        conf_open_mic_checkbox.setChecked(AppPreference.getInstance().confOpenMic.get());
        conf_open_camera_checkbox.setChecked(AppPreference.getInstance().confOpenCamera.get());
        // The default of 3600 seconds shows as 1小时.
        conf_duration_tv.setText(formatDuration(duration));
        refreshTypeColors();

        // Applies the box's current state once, since the listener only fires on later changes.
        confMoreLl.setVisibility(isShowMoreCheckbox.isChecked() ? View.VISIBLE : View.GONE);
        isShowMoreCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                confMoreLl.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        gvMembers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Called last, so the model and the list's layout manager exist when the group arrives.
        loadGroup();
    }

    /**
     * Makes the user's own group for the new conference ("schedule" when booking, "conf" else),
     * with its share id on, and shows it.
     */
    protected void loadGroup() {
        // The callback may arrive off the UI thread, hence runOnUiThread; a null group leaves the
        // form empty with a failure toast, and every action that needs the group then does
        // nothing.
        createConfModel.createPersonalConference(isScheduleMode, new SundryUtil.IGenericCallback1<MHIGroup>() {
            @Override
            public void onResult(final MHIGroup newGroup) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (newGroup == null) {
                            WidgetUtil.showToast("创建会议失败");
                            return;
                        }
                        showGroup(newGroup);
                    }
                });
            }
        });
    }

    /**
     * Order matters: the share id box and the authority switch are set from the group before their
     * listeners are attached, so loading the group sends no share or authority request.
     */
    private void showGroup(MHIGroup newGroup) {
        group = newGroup;
        memberAdapter = new GroupMemberHorizontalListAdapter(this, group);
        memberAdapter.setOnItemClickListener(memberClickListener);
        gvMembers.setAdapter(memberAdapter);
        is_open_shareid_checkbox.setChecked(!StringUtil.isEmpty(group.getShareId()));
        bindShareIdCheckbox();
        // Only the group's owner sees the authority row.
        WidgetUtil.setVisibleOrGone(open_conference_authority_rl, group.isOwner());
        switchOpenConfAuthority.setChecked(group.isConfAuthorityOpen());
        bindConfAuthoritySwitch();
        // The watcher is added once per shown group; onDestroy removes it.
        group.addWatcher(groupWatcher);
        refreshGroupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the member picker: the group may have new members
        if (group != null && memberAdapter != null) {
            memberAdapter.refresh();
            refreshGroupViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps group events from reaching a destroyed screen; createConfModel is null only if
        // initLayout never ran.
        groupWatcher.removeAll();
        if (createConfModel != null) {
            createConfModel.release();
        }
    }

    private void refreshGroupViews() {
        // Posted to the UI thread because watcher events and server callbacks may arrive on other
        // threads; the null check runs inside the post, so it sees the group as it is when the
        // post runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (group == null) {
                    return;
                }
                et_input_group_name.setText(group.getName());
                group_member_count_tv.setText(String.valueOf(group.getMemberCount()));
                String shareId = group.getShareId();
                open_shareid_tv.setText(StringUtil.isEmpty(shareId) ? "" : shareId);
                // The share id row follows the checkbox, not the id, so it shows as soon as the
                // box is ticked and fills in when the group reports its new id.
                WidgetUtil.setVisibleOrGone(shareid_rl, is_open_shareid_checkbox.isChecked());
                if (memberAdapter != null) {
                    memberAdapter.refresh();
                }
            }
        });
    }

    /**
     * The video and audio choices: the chosen one is drawn selected.
     */
    void refreshTypeColors() {
        video_conf_tv.setSelected(isVideoMode);
        audio_conf_tv.setSelected(!isVideoMode);
        video_conf_tv.setTextColor(getResources().getColor(isVideoMode ? R.color.conf_type_selected : R.color.conf_type_normal));
        audio_conf_tv.setTextColor(getResources().getColor(isVideoMode ? R.color.conf_type_normal : R.color.conf_type_selected));
    }

    /**
     * Turning the share id on or off goes to the server; the id shown follows the group.
     */
    void bindShareIdCheckbox() {
        // Each change sends shareGroup with the new state; on failure only a toast shows, the box
        // keeps its new state and the id row follows the box.
        is_open_shareid_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (group == null) {
                    return;
                }
                createConfModel.shareGroup(group, isChecked, new SundryUtil.IGenericCallback1<MHIGroup>() {
                    @Override
                    public void onResult(MHIGroup sharedGroup) {
                        // A null result means the share change did not go through;
                        // refreshGroupViews runs either way so the text matches the group.
                        if (sharedGroup == null) {
                            WidgetUtil.showToast("更新共享ID失败");
                        }
                        refreshGroupViews();
                    }
                });
            }
        });
    }

    private void bindConfAuthoritySwitch() {
        switchOpenConfAuthority.setOnCheckedChangeListener(confAuthorityListener);
    }

    /**
     * Opens or closes the conference authority on the server; a failure puts the switch back.
     */
    private final CompoundButton.OnCheckedChangeListener confAuthorityListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            // showGroup sets group before attaching this listener, so group is set here; the
            // request goes to setGroupPinned with the new state.
            MHCore.getInstance().getGroupService().setGroupPinned(group, isChecked, new MHOperationCallback.SimpleCallback() {
                @Override
                public void onFailure(int code) {
                    WidgetUtil.showToast("设置失败，请重试");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The failure callback may run off the UI thread, so the switch is put
                            // back there to the state it had before the tap.
                            WidgetUtil.setCheckedSilently(switchOpenConfAuthority, !isChecked, confAuthorityListener);
                        }
                    });
                }
            });
        }
    };

    /**
     * Dispatches taps by view id. Tapping the share id row toggles the box, which fires its change
     * listener just as a direct tap does.
     */
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_input_group_name:
                editName();
                break;
            case R.id.video_conf_tv:
                isVideoMode = true;
                refreshTypeColors();
                break;
            case R.id.audio_conf_tv:
                isVideoMode = false;
                refreshTypeColors();
                break;
            case R.id.create_conf_btn:
                startConference();
                break;
            case R.id.create_schedule_conf_btn:
                bookConference();
                break;
            case R.id.select_conf_chair_rl:
                pickChair();
                break;
            case R.id.add_conf_start_time_rl:
                pickStartTime();
                break;
            case R.id.conf_duration_rl:
                pickDuration();
                break;
            case R.id.all_group_members_rl:
                openMemberPicker();
                break;
            case R.id.open_shareid_right_ll:
                is_open_shareid_checkbox.toggle();
                break;
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    private void editName() {
        if (group == null) {
            return;
        }
        // The dialog opens with the name currently shown.
        DialogUtil.showInputDialog(this, "会议名称", null, WidgetUtil.getTrimmedText(et_input_group_name),
                new DialogUtil.InputDialogOKClickListener() {
                    @Override
                    public boolean onInput(AlertDialog dialog, EditText editText, final String text) {
                        // An empty name is refused with a toast and false; otherwise the change is
                        // sent and true is returned without waiting for the server, so a failure
                        // shows only as a toast.
                        if (StringUtil.isEmpty(text)) {
                            WidgetUtil.showToast("会议名称不能为空");
                            return false;
                        }
                        // setGroupDescription carries the new name; the name field is redrawn from
                        // the group only on success.
                        MHCore.getInstance().getGroupService().setGroupDescription(group, text, new MHOperationCallback.SimpleCallback() {
                            @Override
                            public void onSuccess() {
                                refreshGroupViews();
                            }

                            @Override
                            public void onFailure(int code) {
                                WidgetUtil.showToast("修改会议名称失败");
                            }
                        });
                        return true;
                    }
                });
    }

    private void openMemberPicker() {
        if (group == null) {
            return;
        }
        // The picker receives the group's id, and its result comes back to onActivityResult with
        // REQUEST_ADD_MEMBERS.
        Intent intent = new Intent(this, GroupAddingMemberActivity.class);
        intent.putExtra(Constants.groupIdKey, group.getId());
        startActivityForResult(intent, REQUEST_ADD_MEMBERS);
    }

    /**
     * The picker's ids: those not yet in the group are added to it, as NewGroupDetailActivity does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, cancelled picks and empty results are ignored.
        if (requestCode != REQUEST_ADD_MEMBERS || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The form is redrawn once the picked members have been handled.
        GroupAddingMemberActivity.addPickedMembers(group, data, getProgressHandler(), new Runnable() {
            @Override
            public void run() {
                refreshGroupViews();
            }
        });
    }

    /**
     * Calls all the group's members into a new conference (or joins the running one).
     */
    private void startConference() {
        // A tap before loadGroup has finished gets a wait toast; otherwise the mic, camera and
        // video choices go straight to the model.
        if (group == null) {
            WidgetUtil.showToast("会议尚未创建完成，请稍候");
            return;
        }
        createConfModel.startConference(group, false, conf_open_mic_checkbox.isChecked(),
                conf_open_camera_checkbox.isChecked(), isVideoMode);
    }

    /**
     * Books the group's conference: its start, length, chairman and the mic, camera and video
     * choices (kept in the schedule's cookie).
     */
    private void bookConference() {
        if (group == null) {
            WidgetUtil.showToast("会议尚未创建完成，请稍候");
            return;
        }
        // 0 means no start was picked; a booking needs one.
        if (startTime <= 0) {
            WidgetUtil.showToast("请选择会议开始时间");
            return;
        }
        // Without a picked chairman the user's own contact is used; if that is null too, the
        // chairman id sent is 0.
        MHIContact chair = confChair != null ? confChair : ContactUtil.getMyContact();
        JsonObject cookie = new JsonObject();
        cookie.addProperty("isVideoConf", isVideoMode);
        cookie.addProperty("isOpenMic", conf_open_mic_checkbox.isChecked());
        cookie.addProperty("isOpenVideo", conf_open_camera_checkbox.isChecked());
        // a one-off meeting: no repeat days
        List<String> loopflag = new ArrayList<>();
        getProgressHandler().showProgressMessage("正在预约");
        // The start goes as a decimal string of seconds and the length as seconds; the name is the
        // one shown on screen, not read again from the group.
        createConfModel.createGroupConference(group.getId(), ContactUtil.getMyIdString(),
                WidgetUtil.getTrimmedText(et_input_group_name), String.valueOf(startTime), duration, loopflag,
                chair == null ? 0 : chair.getId(), cookie.toString(), new SundryUtil.IGenericCallback1<String>() {
                    @Override
                    public void onResult(String scheduleId) {
                        // An empty schedule id counts as failure and leaves the form open; on
                        // success the progress clears and the screen closes on the UI thread.
                        if (StringUtil.isEmpty(scheduleId)) {
                            getProgressHandler().clearProgressWithMessage("预约会议失败");
                            return;
                        }
                        getProgressHandler().clearProgressWithMessage("预约会议成功");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                });
    }

    private void pickChair() {
        if (group == null) {
            return;
        }
        // Copies the members the group holds, asking for up to its member count, so each list
        // index matches the dialog item of the same index.
        final List<MHIContact> members = new ArrayList<>(group.getMembers(group.getMemberCount()));
        String[] names = new String[members.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = members.get(i).getName();
        }
        new AlertDialog.Builder(this).setTitle("选择主持人").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the names array built from this same list.
                confChair = members.get(which);
                conf_chair_tv.setText(confChair.getName());
            }
        }).show();
    }

    private void pickStartTime() {
        // Starts from now: the date dialog opens on today and the time dialog on the current hour
        // and minute, in 24-hour form.
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only year, month and day change here; the time of day stays until the time
                // dialog sets it, and cancelling that dialog leaves startTime untouched.
                calendar.set(year, month, dayOfMonth);
                new TimePickerDialog(ConfManagerActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // Seconds are zeroed so the start falls on a whole minute; milliseconds
                        // keep their value and are dropped by the division in setStartTime.
                        calendar.set(Calendar.SECOND, 0);
                        setStartTime(calendar.getTimeInMillis());
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Stores whole seconds for the booking, e.g. 1700000000123 ms becomes 1700000000 s, while the
     * label is formatted from the full millisecond value.
     */
    void setStartTime(long startMillis) {
        startTime = startMillis / 1000;
        conf_start_time_tv.setText(TimeUtil.formatFullDateTime(startMillis));
    }

    private void pickDuration() {
        // The choices come from the conf_duration_seconds resource, each labelled through
        // formatDuration.
        final int[] seconds = getResources().getIntArray(R.array.conf_duration_seconds);
        String[] texts = new String[seconds.length];
        for (int i = 0; i < seconds.length; i++) {
            texts[i] = formatDuration(seconds[i]);
        }
        new AlertDialog.Builder(this).setTitle("会议时长").setItems(texts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                duration = seconds[which];
                conf_duration_tv.setText(formatDuration(duration));
            }
        }).show();
    }

    /**
     * "1小时", "1小时30分", as the detail screen shows a booked length.
     */
    static String formatDuration(long seconds) {
        // E.g. 5400: hours 1, minutes (5400 - 3600) / 60 = 30, giving 1小时30分; 1800 gives 30分钟;
        // 3600 gives 1小时. Seconds under a whole minute are dropped.
        int hours = (int) (seconds / 60 / 60);
        int minutes = (int) ((seconds - hours * 60 * 60) / 60);
        // A whole number of hours, including 0, shows hours only, so 0 or 59 seconds read 0小时.
        if (minutes == 0) {
            return String.format("%d小时", hours);
        }
        if (hours == 0) {
            return String.format("%d分钟", minutes);
        }
        return String.format("%d小时%d分", hours, minutes);
    }
}
