/*
 * Connects ConfManagerActivity's layout to its view fields and click handling. The constructor
 * runs the base binding, then looks up each required view and casts it into a target field, gives
 * it a click listener, or both. Every listener forwards to the single target.onClick(View), which
 * must tell the sources apart by view id. Each view that gets a listener is also kept in a private
 * field here, so unbind can clear the target's fields first and then detach those listeners,
 * dropping the references from the views back to the activity.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class ConfManagerActivity_ViewBinding<T extends ConfManagerActivity> extends AppBaseActivity_ViewBinding<T> {
  /**
   * One field per view that gets a click listener, eleven in all; they exist so unbind can reach
   * those views again, since five of them have no field on the target.
   */
  private View inputGroupNameView;
  private View videoConfView;
  private View audioConfView;
  private View createConfView;
  private View selectConfChairView;
  private View createScheduleConfView;
  private View addStartTimeView;
  private View confDurationView;
  private View allGroupMembersView;
  private View backView;
  private View openShareidRightView;

  @UiThread
  public ConfManagerActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // findRequiredViewAsType throws an IllegalStateException quoting the description string when
    // the id is absent from source or the view has another type, so a layout change that removes
    // or retypes one of these ids fails at bind time rather than later.
    target.gvMembers = Utils.findRequiredViewAsType(source, R.id.gv_members, "field 'gvMembers'", RecyclerView.class);
    // The share-id, show-more, mic, camera and authority views are bound as plain fields; no
    // listener is attached to them here.
    target.is_open_shareid_rl = Utils.findRequiredViewAsType(source, R.id.is_open_shareid_rl, "field 'is_open_shareid_rl'", RelativeLayout.class);
    target.shareid_rl = Utils.findRequiredViewAsType(source, R.id.shareid_rl, "field 'shareid_rl'", RelativeLayout.class);
    target.is_open_shareid_checkbox = Utils.findRequiredViewAsType(source, R.id.is_open_shareid_checkbox, "field 'is_open_shareid_checkbox'", CheckBox.class);
    target.open_shareid_tv = Utils.findRequiredViewAsType(source, R.id.open_shareid_tv, "field 'open_shareid_tv'", TextView.class);
    target.isShowMoreCheckbox = Utils.findRequiredViewAsType(source, R.id.is_show_more_checkbox, "field 'isShowMoreCheckbox'", CheckBox.class);
    target.confMoreLl = Utils.findRequiredViewAsType(source, R.id.conf_more_ll, "field 'confMoreLl'", LinearLayout.class);
    // Views that need both a field and a listener are found untyped first, so the same View can be
    // cast into the field, saved for unbind and given a listener; the description names both uses
    // for the error message.
    view = Utils.findRequiredView(source, R.id.et_input_group_name, "field 'et_input_group_name' and method 'onClick'");
    target.et_input_group_name = Utils.castView(view, R.id.et_input_group_name, "field 'et_input_group_name'", TextView.class);
    inputGroupNameView = view;
    // ButterKnife's debouncing listener accepts a click, blocks further clicks until a runnable it
    // posts to the view re-enables them, and calls doClick only for accepted clicks; the block is
    // shared, so a second button tapped in the same pass is also dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.conf_open_mic_checkbox = Utils.findRequiredViewAsType(source, R.id.conf_open_mic_checkbox, "field 'conf_open_mic_checkbox'", CheckBox.class);
    target.conf_open_camera_checkbox = Utils.findRequiredViewAsType(source, R.id.conf_open_camera_checkbox, "field 'conf_open_camera_checkbox'", CheckBox.class);
    target.open_conference_authority_rl = Utils.findRequiredViewAsType(source, R.id.open_conference_authority_rl, "field 'open_conference_authority_rl'", RelativeLayout.class);
    target.switchOpenConfAuthority = Utils.findRequiredViewAsType(source, R.id.switch_open_conference_authority, "field 'switchOpenConfAuthority'", CheckBox.class);
    // Video and audio both reach the same onClick, so the activity can distinguish them only by
    // view id.
    view = Utils.findRequiredView(source, R.id.video_conf_tv, "field 'video_conf_tv' and method 'onClick'");
    target.video_conf_tv = Utils.castView(view, R.id.video_conf_tv, "field 'video_conf_tv'", TextView.class);
    videoConfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_conf_tv, "field 'audio_conf_tv' and method 'onClick'");
    target.audio_conf_tv = Utils.castView(view, R.id.audio_conf_tv, "field 'audio_conf_tv'", TextView.class);
    audioConfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.group_member_count_tv = Utils.findRequiredViewAsType(source, R.id.group_member_count_tv, "field 'group_member_count_tv'", TextView.class);
    // The immediate and scheduled create buttons likewise share onClick with every other clickable
    // view here.
    view = Utils.findRequiredView(source, R.id.create_conf_btn, "field 'create_conf_btn' and method 'onClick'");
    target.create_conf_btn = Utils.castView(view, R.id.create_conf_btn, "field 'create_conf_btn'", Button.class);
    createConfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.conf_schedule_manager_ll = Utils.findRequiredViewAsType(source, R.id.conf_schedule_manager_ll, "field 'conf_schedule_manager_ll'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.select_conf_chair_rl, "field 'select_conf_chair_rl' and method 'onClick'");
    target.select_conf_chair_rl = Utils.castView(view, R.id.select_conf_chair_rl, "field 'select_conf_chair_rl'", RelativeLayout.class);
    selectConfChairView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.conf_chair_tv = Utils.findRequiredViewAsType(source, R.id.conf_chair_tv, "field 'conf_chair_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.create_schedule_conf_btn, "field 'create_schedule_conf_btn' and method 'onClick'");
    target.create_schedule_conf_btn = Utils.castView(view, R.id.create_schedule_conf_btn, "field 'create_schedule_conf_btn'", Button.class);
    createScheduleConfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.conf_start_time_tv = Utils.findRequiredViewAsType(source, R.id.conf_start_time_tv, "field 'conf_start_time_tv'", TextView.class);
    target.conf_duration_tv = Utils.findRequiredViewAsType(source, R.id.conf_duration_tv, "field 'conf_duration_tv'", TextView.class);
    target.conf_group_save = Utils.findRequiredViewAsType(source, R.id.conf_group_save, "field 'conf_group_save'", CheckBox.class);
    // The next five views get a listener but no target field, so only the private fields here keep
    // them for unbind; their descriptions mention only the method.
    view = Utils.findRequiredView(source, R.id.add_conf_start_time_rl, "method 'onClick'");
    addStartTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.conf_duration_rl, "method 'onClick'");
    confDurationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_group_members_rl, "method 'onClick'");
    allGroupMembersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.open_shareid_right_ll, "method 'onClick'");
    openShareidRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Captured before super.unbind() so the fields can still be cleared afterwards, whatever the
    // base class does with this.target.
    T target = this.target;

    super.unbind();

    // All 23 view fields assigned in the constructor are nulled, so the activity must not touch
    // these views after unbind.
    target.gvMembers = null;
    target.is_open_shareid_rl = null;
    target.shareid_rl = null;
    target.is_open_shareid_checkbox = null;
    target.open_shareid_tv = null;
    target.isShowMoreCheckbox = null;
    target.confMoreLl = null;
    target.et_input_group_name = null;
    target.conf_open_mic_checkbox = null;
    target.conf_open_camera_checkbox = null;
    target.open_conference_authority_rl = null;
    target.switchOpenConfAuthority = null;
    target.video_conf_tv = null;
    target.audio_conf_tv = null;
    target.group_member_count_tv = null;
    target.create_conf_btn = null;
    target.conf_schedule_manager_ll = null;
    target.select_conf_chair_rl = null;
    target.conf_chair_tv = null;
    target.create_schedule_conf_btn = null;
    target.conf_start_time_tv = null;
    target.conf_duration_tv = null;
    target.conf_group_save = null;

    // Removing each listener drops the anonymous listener and the target it captured, so a view
    // that outlives the binding no longer holds the activity.
    inputGroupNameView.setOnClickListener(null);
    inputGroupNameView = null;
    videoConfView.setOnClickListener(null);
    videoConfView = null;
    audioConfView.setOnClickListener(null);
    audioConfView = null;
    createConfView.setOnClickListener(null);
    createConfView = null;
    selectConfChairView.setOnClickListener(null);
    selectConfChairView = null;
    createScheduleConfView.setOnClickListener(null);
    createScheduleConfView = null;
    addStartTimeView.setOnClickListener(null);
    addStartTimeView = null;
    confDurationView.setOnClickListener(null);
    confDurationView = null;
    allGroupMembersView.setOnClickListener(null);
    allGroupMembersView = null;
    backView.setOnClickListener(null);
    backView = null;
    openShareidRightView.setOnClickListener(null);
    openShareidRightView = null;
  }
}
