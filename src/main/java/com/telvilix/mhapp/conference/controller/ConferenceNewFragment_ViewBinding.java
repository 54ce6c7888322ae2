package com.telvilix.mhapp.conference.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.layout.MxViewPager;

/**
 * Binds ConferenceNewFragment views by id (the pager, preview, control bar and filter bar), routes
 * their clicks and the speaker switch to the fragment, and undoes all of this in unbind.
 */
public class ConferenceNewFragment_ViewBinding<T extends ConferenceNewFragment> implements Unbinder {
  /**
   * Set to null by unbind; a null target is how a second unbind detects that the bindings are
   * already cleared.
   */
  protected T target;

  /**
   * These private copies keep every view that carries a listener after the target's fields are
   * nulled. They also hold the views the fragment has no field for, so unbind can still remove
   * every listener.
   */
  private View viewPickFromContactForFilter;

  private View viewAllSelectForFilter;

  private View viewConfirmForFilter;

  private View viewCancelForFilter;

  private View viewStopForFilter;

  private View view2131297501;

  private View viewCheckboxSpeakOn;

  private View viewLayoutConfControl;

  private View viewBtnHangupConf;

  private View viewIvChangeCamera;

  private View viewLayChangeMic;

  private View viewLayMuteVideo;

  private View viewLayMore;

  private View viewLayConfMember;

  private View viewTxtConfTitle;

  private View viewCheckboxChangeGravity;

  private View view2131296610;

  private View viewLaySwitchSpeakMode;

  private View viewLaySwitchHand;

  /**
   * Must run on the main thread. Every lookup is required: if the layout lacks any of these ids,
   * the constructor throws and names the field or method in the message. An id removed from the
   * layout has to be removed here too.
   */
  @UiThread
  public ConferenceNewFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.confFragmentPager = Utils.findRequiredViewAsType(source, R.id.conf_screen_fragment_pager, "field 'confFragmentPager'", MxViewPager.class);
    // This id comes from the com.telvilix.mhalarm R class, not from cn.com.dormetra.phonecall.R,
    // and the layout inflated for the fragment must still contain it.
    target.defaultPreviewWindow = Utils.findRequiredViewAsType(source, com.telvilix.mhalarm.R.id.defaultPreviewWindow, "field 'defaultPreviewWindow'", SurfaceView.class);
    target.ivMuteMic = Utils.findRequiredViewAsType(source, R.id.iv_change_mic, "field 'ivMuteMic'", ImageView.class);
    target.txtChangeMic = Utils.findRequiredViewAsType(source, R.id.txt_change_mic, "field 'txtChangeMic'", TextView.class);
    target.ivMuteVideo = Utils.findRequiredViewAsType(source, R.id.iv_mute_video, "field 'ivMuteVideo'", ImageView.class);
    target.txtMuteVideo = Utils.findRequiredViewAsType(source, R.id.txt_mute_video, "field 'txtMuteVideo'", TextView.class);
    target.txtMore = Utils.findRequiredViewAsType(source, R.id.txt_more, "field 'txtMore'", TextView.class);
    target.checkBoxMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'checkBoxMore'", ImageView.class);
    target.txtConfMember = Utils.findRequiredViewAsType(source, R.id.txt_conf_member, "field 'txtConfMember'", TextView.class);
    target.checkBoxConfMember = Utils.findRequiredViewAsType(source, R.id.iv_conf_member, "field 'checkBoxConfMember'", ImageView.class);
    target.layShareScreen = Utils.findRequiredViewAsType(source, R.id.lay_share_screen, "field 'layShareScreen'", RelativeLayout.class);
    target.txtShareScreen = Utils.findRequiredViewAsType(source, R.id.txt_share_screen, "field 'txtShareScreen'", TextView.class);
    target.txtCurrentSpeakMode = Utils.findRequiredViewAsType(source, R.id.txt_current_speak_mode, "field 'txtCurrentSpeakMode'", TextView.class);
    target.txtSwitchSpeakMode = Utils.findRequiredViewAsType(source, R.id.txt_switch_speak_mode, "field 'txtSwitchSpeakMode'", TextView.class);
    target.ivIsControlSpeakMode = Utils.findRequiredViewAsType(source, R.id.iv_switch_speak_mode, "field 'ivIsControlSpeakMode'", ImageView.class);
    target.ivHandupTips = Utils.findRequiredViewAsType(source, R.id.iv_handup_tips, "field 'ivHandupTips'", ImageView.class);
    target.txtHandupCountTips = Utils.findRequiredViewAsType(source, R.id.txt_handup_count_tips, "field 'txtHandupCountTips'", TextView.class);
    target.layApplyNumsTips = Utils.findRequiredViewAsType(source, R.id.lay_apply_nums_tips, "field 'layApplyNumsTips'", LinearLayout.class);
    target.txtSwitchHand = Utils.findRequiredViewAsType(source, R.id.txt_switch_hand, "field 'txtSwitchHand'", TextView.class);
    target.ivSwitchHand = Utils.findRequiredViewAsType(source, R.id.iv_switch_hand, "field 'ivSwitchHand'", ImageView.class);
    target.operationFilterPanel = Utils.findRequiredViewAsType(source, R.id.operation_filter_panel, "field 'operationFilterPanel'", LinearLayout.class);
    target.txtConfFilterTitle = Utils.findRequiredViewAsType(source, R.id.txt_conf_filter_title, "field 'txtConfFilterTitle'", TextView.class);
    target.ivNetStatus = Utils.findRequiredViewAsType(source, R.id.iv_net_status, "field 'ivNetStatus'", ImageView.class);
    target.ivShareScreen = Utils.findRequiredViewAsType(source, R.id.iv_share_screen, "field 'ivShareScreen'", ImageView.class);
    // Six views share onClickFilter, and the fragment tells them apart only by the view passed in,
    // so each needs an id of its own.
    view = Utils.findRequiredView(source, R.id.pick_from_contact_for_filter, "method 'onClickFilter'");
    viewPickFromContactForFilter = view;
    // DebouncingOnClickListener drops a click that arrives before the previous debounced click has
    // finished, across all debounced views. A quick double tap therefore runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFilter(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_select_for_filter, "method 'onClickFilter'");
    viewAllSelectForFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFilter(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_for_filter, "method 'onClickFilter'");
    viewConfirmForFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFilter(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_for_filter, "method 'onClickFilter'");
    viewCancelForFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFilter(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stop_for_filter, "method 'onClickFilter'");
    viewStopForFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFilter(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131297501, "method 'onClickFilter'");
    view2131297501 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFilter(p0);
      }
    });
    // The speaker switch uses a checked-change listener, not a click listener, so it also fires
    // when the fragment calls setChecked itself. Code that restores its state must expect a call
    // to onViewCheckChange.
    view = Utils.findRequiredView(source, R.id.checkbox_speakOn, "field 'checkBoxSpeakOn' and method 'onViewCheckChange'");
    // castView throws unless the view is a CheckBox, so the CompoundButton cast that follows
    // always holds.
    target.checkBoxSpeakOn = Utils.castView(view, R.id.checkbox_speakOn, "field 'checkBoxSpeakOn'", CheckBox.class);
    viewCheckboxSpeakOn = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onViewCheckChange(p0, p1);
      }
    });
    // From here on every control goes to the single onClick, which has to dispatch on the id of
    // the view it gets.
    view = Utils.findRequiredView(source, R.id.layoutConfControl, "field 'layoutConfControl' and method 'onClick'");
    target.layoutConfControl = Utils.castView(view, R.id.layoutConfControl, "field 'layoutConfControl'", ConstraintLayout.class);
    viewLayoutConfControl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_hangup_conf, "field 'btnHangupConf' and method 'onClick'");
    target.btnHangupConf = Utils.castView(view, R.id.btn_hangup_conf, "field 'btnHangupConf'", Button.class);
    viewBtnHangupConf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_change_camera, "field 'ivChangeCamera' and method 'onClick'");
    target.ivChangeCamera = Utils.castView(view, R.id.iv_change_camera, "field 'ivChangeCamera'", ImageView.class);
    viewIvChangeCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_change_mic, "field 'layChangeMic' and method 'onClick'");
    target.layChangeMic = Utils.castView(view, R.id.lay_change_mic, "field 'layChangeMic'", RelativeLayout.class);
    viewLayChangeMic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_mute_video, "field 'layMuteVideo' and method 'onClick'");
    target.layMuteVideo = Utils.castView(view, R.id.lay_mute_video, "field 'layMuteVideo'", RelativeLayout.class);
    viewLayMuteVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_more, "field 'layMore' and method 'onClick'");
    target.layMore = Utils.castView(view, R.id.lay_more, "field 'layMore'", RelativeLayout.class);
    viewLayMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_conf_member, "field 'layConfMember' and method 'onClick'");
    target.layConfMember = Utils.castView(view, R.id.lay_conf_member, "field 'layConfMember'", RelativeLayout.class);
    viewLayConfMember = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_conf_title, "field 'txtConfTitle' and method 'onClick'");
    target.txtConfTitle = Utils.castView(view, R.id.txt_conf_title, "field 'txtConfTitle'", TextView.class);
    viewTxtConfTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This CheckBox takes a click listener, not a checked-change one. Android toggles the check
    // before performing the click, so onClick sees the new state.
    view = Utils.findRequiredView(source, R.id.checkbox_change_gravity, "field 'ivChangeGravity' and method 'onClick'");
    target.ivChangeGravity = Utils.castView(view, R.id.checkbox_change_gravity, "field 'ivChangeGravity'", CheckBox.class);
    viewCheckboxChangeGravity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131296610, "method 'onClick'");
    view2131296610 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_switch_speak_mode, "field 'laySwitchSpeakMode' and method 'onClick'");
    target.laySwitchSpeakMode = Utils.castView(view, R.id.lay_switch_speak_mode, "field 'laySwitchSpeakMode'", RelativeLayout.class);
    viewLaySwitchSpeakMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_switch_hand, "field 'laySwitchHand' and method 'onClick'");
    target.laySwitchHand = Utils.castView(view, R.id.lay_switch_hand, "field 'laySwitchHand'", RelativeLayout.class);
    viewLaySwitchHand = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Call once, on the main thread; a second call throws. Fields are nulled so the fragment holds
   * no views after its view is gone, and listeners are removed so the views hold no reference to
   * the fragment. A subclass overriding this must call super.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Local copy, because this.target is cleared before the fields are.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutConfControl = null;
    target.txtConfTitle = null;
    target.ivChangeGravity = null;
    target.confFragmentPager = null;
    target.defaultPreviewWindow = null;
    target.layChangeMic = null;
    target.ivMuteMic = null;
    target.txtChangeMic = null;
    target.ivChangeCamera = null;
    target.layMuteVideo = null;
    target.ivMuteVideo = null;
    target.txtMuteVideo = null;
    target.layMore = null;
    target.txtMore = null;
    target.checkBoxMore = null;
    target.layConfMember = null;
    target.txtConfMember = null;
    target.checkBoxConfMember = null;
    target.btnHangupConf = null;
    target.checkBoxSpeakOn = null;
    target.layShareScreen = null;
    target.txtShareScreen = null;
    target.laySwitchSpeakMode = null;
    target.txtCurrentSpeakMode = null;
    target.txtSwitchSpeakMode = null;
    target.ivIsControlSpeakMode = null;
    target.ivHandupTips = null;
    target.txtHandupCountTips = null;
    target.layApplyNumsTips = null;
    target.laySwitchHand = null;
    target.txtSwitchHand = null;
    target.ivSwitchHand = null;
    target.operationFilterPanel = null;
    target.txtConfFilterTitle = null;
    target.ivNetStatus = null;
    target.ivShareScreen = null;

    // Each listener is removed the way it was set. The speaker switch below is cleared with
    // setOnCheckedChangeListener(null), because setOnClickListener(null) would leave its
    // checked-change listener attached.
    viewPickFromContactForFilter.setOnClickListener(null);
    viewPickFromContactForFilter = null;
    viewAllSelectForFilter.setOnClickListener(null);
    viewAllSelectForFilter = null;
    viewConfirmForFilter.setOnClickListener(null);
    viewConfirmForFilter = null;
    viewCancelForFilter.setOnClickListener(null);
    viewCancelForFilter = null;
    viewStopForFilter.setOnClickListener(null);
    viewStopForFilter = null;
    view2131297501.setOnClickListener(null);
    view2131297501 = null;
    ((CompoundButton) viewCheckboxSpeakOn).setOnCheckedChangeListener(null);
    viewCheckboxSpeakOn = null;
    viewLayoutConfControl.setOnClickListener(null);
    viewLayoutConfControl = null;
    viewBtnHangupConf.setOnClickListener(null);
    viewBtnHangupConf = null;
    viewIvChangeCamera.setOnClickListener(null);
    viewIvChangeCamera = null;
    viewLayChangeMic.setOnClickListener(null);
    viewLayChangeMic = null;
    viewLayMuteVideo.setOnClickListener(null);
    viewLayMuteVideo = null;
    viewLayMore.setOnClickListener(null);
    viewLayMore = null;
    viewLayConfMember.setOnClickListener(null);
    viewLayConfMember = null;
    viewTxtConfTitle.setOnClickListener(null);
    viewTxtConfTitle = null;
    viewCheckboxChangeGravity.setOnClickListener(null);
    viewCheckboxChangeGravity = null;
    view2131296610.setOnClickListener(null);
    view2131296610 = null;
    viewLaySwitchSpeakMode.setOnClickListener(null);
    viewLaySwitchSpeakMode = null;
    viewLaySwitchHand.setOnClickListener(null);
    viewLaySwitchHand = null;
  }
}
