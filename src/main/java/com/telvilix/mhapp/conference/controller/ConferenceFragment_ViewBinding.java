/*
 * Connects ConferenceFragment to its layout: each view is looked up by id in the source view and
 * stored in a fragment field, after a check that it exists and has the expected type. Clickable
 * views also get a debouncing listener that forwards to the fragment's onClick, onClickSyncLayout
 * or onClickRemoteControlStatus. The binder keeps its own reference to every clickable view so
 * that unbind can detach the listeners after it has nulled the fragment's fields. Binding happens
 * once in the constructor, and unbind may be called only once.
 */
package com.telvilix.mhapp.conference.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.layout.MxViewPager;

/**
 * The type parameter lets a subclass of ConferenceFragment use the same binder with its own type.
 */
public class ConferenceFragment_ViewBinding<T extends ConferenceFragment> implements Unbinder {
  protected T target;

  /**
   * These view fields exist only for unbind. Some, such as the hang-up and filter buttons, have no
   * fragment field, so these are the only references through which their listeners can be removed.
   */
  private View viewBtnCcMuteMic;

  private View viewBtnCcMuteVideo;

  private View viewBtnCcInvite;

  private View viewBtnCcApplyFloor;

  private View viewBtnSearchContact;

  private View viewBtnFullScreen;

  private View viewApplyFloorLayout;

  private View viewBtnSyncLayout;

  private View viewBtnConfId;

  private View viewLocalControlStatus;

  private View viewBtnCcMore;

  private View viewBtnCcHangup;

  private View viewBtnSwitchCamera;

  private View viewPickFromContactForFilter;

  private View viewAllSelectForFilter;

  private View viewConfirmForFilter;

  private View viewCancelForFilter;

  private View viewStopForFilter;

  /**
   * Must run on the UI thread after the layout holding all these ids has been inflated into
   * source. Any id that is missing, or a view of the wrong type, throws, and the quoted
   * description names the field and method in the message.
   */
  @UiThread
  public ConferenceFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Looks up and casts in one step, for views that get a field but no listener.
    target.layoutConfControl = Utils.findRequiredViewAsType(source, R.id.layoutConfControlButtonsContainer, "field 'layoutConfControl'", ViewGroup.class);
    target.layoutLocalControl = Utils.findRequiredViewAsType(source, R.id.layoutLocalControl, "field 'layoutLocalControl'", ViewGroup.class);
    target.mLayoutFilterPanel = Utils.findRequiredViewAsType(source, R.id.operation_filter_panel, "field 'mLayoutFilterPanel'", ViewGroup.class);
    target.btnExpandCcBtn = Utils.findRequiredViewAsType(source, R.id.btnExpandCcBtns, "field 'btnExpandCcBtn'", CheckBox.class);
    target.layoutChairControl = Utils.findRequiredViewAsType(source, R.id.layoutChairControl, "field 'layoutChairControl'", ViewGroup.class);
    target.tvChairControl = Utils.findRequiredViewAsType(source, R.id.tvChairControl, "field 'tvChairControl'", TextView.class);
    target.tvShowConfId = Utils.findRequiredViewAsType(source, R.id.tv_showConfId, "field 'tvShowConfId'", TextView.class);
    // Lookup and cast are split for clickable views because the same uncast view is also kept and
    // given a listener.
    view = Utils.findRequiredView(source, R.id.btnCcMuteMic, "field 'btnCcMuteMic' and method 'onClick'");
    target.btnCcMuteMic = Utils.castView(view, R.id.btnCcMuteMic, "field 'btnCcMuteMic'", CheckBox.class);
    viewBtnCcMuteMic = view;
    // The debouncing listener drops further clicks on any debounced view until the main thread
    // handles the re-enable it posts, so a fast double tap is dispatched once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, so one onClick receives every button wired this way.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCcMuteVideo, "field 'btnCcMuteVideo' and method 'onClick'");
    target.btnCcMuteVideo = Utils.castView(view, R.id.btnCcMuteVideo, "field 'btnCcMuteVideo'", CheckBox.class);
    viewBtnCcMuteVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCcInvite, "field 'btnCcInvite' and method 'onClick'");
    target.btnCcInvite = Utils.castView(view, R.id.btnCcInvite, "field 'btnCcInvite'", CheckBox.class);
    viewBtnCcInvite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCcApplyFloor, "field 'btnCcApplyFloor' and method 'onClick'");
    target.btnCcApplyFloor = Utils.castView(view, R.id.btnCcApplyFloor, "field 'btnCcApplyFloor'", CheckBox.class);
    viewBtnCcApplyFloor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The layout id is btnSerchContact while the field is btnSearchContact. Only the id has to
    // match the layout.
    view = Utils.findRequiredView(source, R.id.btnSerchContact, "field 'btnSearchContact' and method 'onClick'");
    target.btnSearchContact = Utils.castView(view, R.id.btnSerchContact, "field 'btnSearchContact'", ImageView.class);
    viewBtnSearchContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFullScreen, "field 'btnFullScreen' and method 'onClick'");
    target.btnFullScreen = Utils.castView(view, R.id.btnFullScreen, "field 'btnFullScreen'", ImageView.class);
    viewBtnFullScreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Stored as a plain View, so no cast is made.
    target.selfStatus = Utils.findRequiredView(source, R.id.selfStatus, "field 'selfStatus'");
    target.ivMutedMic = Utils.findRequiredViewAsType(source, R.id.ivMutedMicMyself, "field 'ivMutedMic'", ImageView.class);
    target.ivMutedByChairman = Utils.findRequiredViewAsType(source, R.id.ivMutedByChairmanMyself, "field 'ivMutedByChairman'", ImageView.class);
    target.ivPageIndicatorLeft = Utils.findRequiredViewAsType(source, R.id.ivPageIndicatorLeft, "field 'ivPageIndicatorLeft'", ImageView.class);
    target.ivPageIndicatorRight = Utils.findRequiredViewAsType(source, R.id.ivPageIndicatorRight, "field 'ivPageIndicatorRight'", ImageView.class);
    // A whole layout is made clickable here, and its taps go to the same onClick as the buttons.
    view = Utils.findRequiredView(source, R.id.applyFloorLayout, "field 'applyFloorLayout' and method 'onClick'");
    target.applyFloorLayout = Utils.castView(view, R.id.applyFloorLayout, "field 'applyFloorLayout'", ViewGroup.class);
    viewApplyFloorLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This id, like defaultPreviewWindow and tvVideoState, is resolved from the
    // com.telvilix.mhalarm R class, not cn.com.dormetra.phonecall.R.
    target.ivApplyFloor = Utils.findRequiredViewAsType(source, com.telvilix.mhalarm.R.id.ivApplyFloor, "field 'ivApplyFloor'", ImageView.class);
    target.tvApplyFloorNumber = Utils.findRequiredViewAsType(source, R.id.tvApplyFloorNumber, "field 'tvApplyFloorNumber'", TextView.class);
    target.confFragmentPager = Utils.findRequiredViewAsType(source, R.id.conf_screen_fragment_pager, "field 'confFragmentPager'", MxViewPager.class);
    // This button calls onClickSyncLayout with no view argument, so it is not routed through
    // onClick.
    view = Utils.findRequiredView(source, R.id.btn_sync_layout, "field 'btnSyncLayout' and method 'onClickSyncLayout'");
    target.btnSyncLayout = Utils.castView(view, R.id.btn_sync_layout, "field 'btnSyncLayout'", Button.class);
    viewBtnSyncLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSyncLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnConfId, "field 'btnConfId' and method 'onClick'");
    target.btnConfId = Utils.castView(view, R.id.btnConfId, "field 'btnConfId'", CheckBox.class);
    viewBtnConfId = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.defaultPreviewWindow = Utils.findRequiredViewAsType(source, com.telvilix.mhalarm.R.id.defaultPreviewWindow, "field 'defaultPreviewWindow'", SurfaceView.class);
    target.localBoxSelectView = Utils.findRequiredViewAsType(source, R.id.local_box_select_view, "field 'localBoxSelectView'", PercentRelativeLayout.class);
    // Taps on the local control status box go to onClickRemoteControlStatus, also with no
    // argument.
    view = Utils.findRequiredView(source, R.id.local_control_box_status, "field 'localControlStatusView' and method 'onClickRemoteControlStatus'");
    target.localControlStatusView = Utils.castView(view, R.id.local_control_box_status, "field 'localControlStatusView'", LinearLayout.class);
    viewLocalControlStatus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRemoteControlStatus();
      }
    });
    target.tv_VideoState = Utils.findRequiredViewAsType(source, com.telvilix.mhalarm.R.id.tvVideoState, "field 'tv_VideoState'", TextView.class);
    target.controlStatusText = Utils.findRequiredViewAsType(source, R.id.control_status_text, "field 'controlStatusText'", TextView.class);
    // From here on the views get only a listener and no fragment field, so the fragment reaches
    // them only through the view passed to onClick.
    view = Utils.findRequiredView(source, R.id.btnCcMore, "method 'onClick'");
    viewBtnCcMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCcHangup, "method 'onClick'");
    viewBtnCcHangup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSwitchCamera, "method 'onClick'");
    viewBtnSwitchCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The five filter panel controls below are wired the same way, all to onClick.
    view = Utils.findRequiredView(source, R.id.pick_from_contact_for_filter, "method 'onClick'");
    viewPickFromContactForFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_select_for_filter, "method 'onClick'");
    viewAllSelectForFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_for_filter, "method 'onClick'");
    viewConfirmForFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_for_filter, "method 'onClick'");
    viewCancelForFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stop_for_filter, "method 'onClick'");
    viewStopForFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Subclasses that override this must call it, as CallSuper requires.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so the fragment must unbind exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fragment's view fields are cleared so it holds no views after its layout is gone. Code
    // in the fragment that reads them later sees null.
    target.layoutConfControl = null;
    target.layoutLocalControl = null;
    target.mLayoutFilterPanel = null;
    target.btnExpandCcBtn = null;
    target.layoutChairControl = null;
    target.tvChairControl = null;
    target.tvShowConfId = null;
    target.btnCcMuteMic = null;
    target.btnCcMuteVideo = null;
    target.btnCcInvite = null;
    target.btnCcApplyFloor = null;
    target.btnSearchContact = null;
    target.btnFullScreen = null;
    target.selfStatus = null;
    target.ivMutedMic = null;
    target.ivMutedByChairman = null;
    target.ivPageIndicatorLeft = null;
    target.ivPageIndicatorRight = null;
    target.applyFloorLayout = null;
    target.ivApplyFloor = null;
    target.tvApplyFloorNumber = null;
    target.confFragmentPager = null;
    target.btnSyncLayout = null;
    target.btnConfId = null;
    target.defaultPreviewWindow = null;
    target.localBoxSelectView = null;
    target.localControlStatusView = null;
    target.tv_VideoState = null;
    target.controlStatusText = null;

    // Each listener is an anonymous class that holds the fragment. It is detached first, then the
    // binder's own reference is dropped.
    viewBtnCcMuteMic.setOnClickListener(null);
    viewBtnCcMuteMic = null;
    viewBtnCcMuteVideo.setOnClickListener(null);
    viewBtnCcMuteVideo = null;
    viewBtnCcInvite.setOnClickListener(null);
    viewBtnCcInvite = null;
    viewBtnCcApplyFloor.setOnClickListener(null);
    viewBtnCcApplyFloor = null;
    viewBtnSearchContact.setOnClickListener(null);
    viewBtnSearchContact = null;
    viewBtnFullScreen.setOnClickListener(null);
    viewBtnFullScreen = null;
    viewApplyFloorLayout.setOnClickListener(null);
    viewApplyFloorLayout = null;
    viewBtnSyncLayout.setOnClickListener(null);
    viewBtnSyncLayout = null;
    viewBtnConfId.setOnClickListener(null);
    viewBtnConfId = null;
    viewLocalControlStatus.setOnClickListener(null);
    viewLocalControlStatus = null;
    viewBtnCcMore.setOnClickListener(null);
    viewBtnCcMore = null;
    viewBtnCcHangup.setOnClickListener(null);
    viewBtnCcHangup = null;
    viewBtnSwitchCamera.setOnClickListener(null);
    viewBtnSwitchCamera = null;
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

    // Clearing target last is what makes the guard at the top fail on a repeat call.
    this.target = null;
  }
}
