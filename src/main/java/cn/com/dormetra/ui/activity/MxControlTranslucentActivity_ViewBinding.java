package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * Binds the control panel's buttons by id and routes their clicks to MxControlTranslucentActivity;
 * unbind undoes it.
 */
public class MxControlTranslucentActivity_ViewBinding<T extends MxControlTranslucentActivity> implements Unbinder {
  /**
   * Set to null by unbind, which then refuses to run again.
   */
  protected T target;

  /**
   * Each clickable view is kept so unbind can take its listener off. Buttons bound as fields only,
   * such as the group poll box, need no such field.
   */
  private View viewBtnCcChairControl;

  private View viewBtnSetLayout;

  private View viewBtnCcApplyFloor;

  private View viewBtnCcEnableVideo;

  private View viewBtnCallNotInConf;

  private View viewBtnCcControlAllBox;

  private View viewBtnCcControlLocalBox;

  private View viewBtnCcControlManualAllBox;

  private View viewBtnCcControlMap;

  private View viewBtnRemoteControl;

  private View viewBtnCcScreenShot;

  private View viewBtnCcShowNetworkStatus;

  private View viewDismissLayout;

  private View viewBtnRemoteControlNetStatus;

  private View viewBtnRemoteControlVideo;

  private View viewBtnRemoteControlEnableVideo;

  private View viewBtnFilterEqualSreenSync;

  private View viewBtnCcControlMemberFilter;

  private View viewBtnRemoteControlLiveVideo;

  private View viewBtnRemoteControlMic;

  private View viewBtnRemoteControlMap;

  private View viewBtnRemoteControlPosition;

  private View viewBtnRemoteControlPoll;

  private View viewBtnCcSwitchCamera;

  @UiThread
  public MxControlTranslucentActivity_ViewBinding(T target) {
    // Binds against the whole window, so the ids may sit anywhere in the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MxControlTranslucentActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // These two are bound as fields only and get no click listener here.
    target.btnCcControlGroupPoll = Utils.findRequiredViewAsType(source, R.id.btnCcControlGroupPoll, "field 'btnCcControlGroupPoll'", CheckBox.class);
    target.flControlLocalBox = Utils.findRequiredViewAsType(source, R.id.fl_control_localBox, "field 'flControlLocalBox'", View.class);
    // Looked up as a plain View so one lookup serves both the listener and the field. castView
    // then fails at bind time if the view is not a CheckBox.
    view = Utils.findRequiredView(source, R.id.btnCcChairControl, "field 'btnCcChairControl' and method 'onClick'");
    target.btnCcChairControl = Utils.castView(view, R.id.btnCcChairControl, "field 'btnCcChairControl'", CheckBox.class);
    viewBtnCcChairControl = view;
    // A debounced listener ignores a click that arrives while an earlier debounced click is still
    // pending, so a double tap runs onClick once. The same goes for every button below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All these buttons share target.onClick, which gets the clicked view to tell them apart.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSetLayout, "field 'btnSetLayout' and method 'onClick'");
    target.btnSetLayout = Utils.castView(view, R.id.btnSetLayout, "field 'btnSetLayout'", CheckBox.class);
    viewBtnSetLayout = view;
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
    view = Utils.findRequiredView(source, R.id.btnCcEnableVideo, "field 'btnCcEnableVideo' and method 'onClick'");
    target.btnCcEnableVideo = Utils.castView(view, R.id.btnCcEnableVideo, "field 'btnCcEnableVideo'", CheckBox.class);
    viewBtnCcEnableVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCallNotInConf, "field 'btnCallNotInConf' and method 'onClick'");
    target.btnCallNotInConf = Utils.castView(view, R.id.btnCallNotInConf, "field 'btnCallNotInConf'", CheckBox.class);
    viewBtnCallNotInConf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // From here on some field names differ from the ids: id btnCcControlAllBox binds field
    // btnControlAllBox. The id must match the layout, and the field must match the activity.
    view = Utils.findRequiredView(source, R.id.btnCcControlAllBox, "field 'btnControlAllBox' and method 'onClick'");
    target.btnControlAllBox = Utils.castView(view, R.id.btnCcControlAllBox, "field 'btnControlAllBox'", CheckBox.class);
    viewBtnCcControlAllBox = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCcControlLocalBox, "field 'btnControlLocalBox' and method 'onClick'");
    target.btnControlLocalBox = Utils.castView(view, R.id.btnCcControlLocalBox, "field 'btnControlLocalBox'", CheckBox.class);
    viewBtnCcControlLocalBox = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCcControlManualAllBox, "field 'btnControlManualAllBox' and method 'onClick'");
    target.btnControlManualAllBox = Utils.castView(view, R.id.btnCcControlManualAllBox, "field 'btnControlManualAllBox'", CheckBox.class);
    viewBtnCcControlManualAllBox = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCcControlMap, "field 'btnCcControlMap' and method 'onClick'");
    target.btnCcControlMap = Utils.castView(view, R.id.btnCcControlMap, "field 'btnCcControlMap'", CheckBox.class);
    viewBtnCcControlMap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRemoteControl, "field 'btnRemoteControl' and method 'onClick'");
    target.btnRemoteControl = Utils.castView(view, R.id.btnRemoteControl, "field 'btnRemoteControl'", CheckBox.class);
    viewBtnRemoteControl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Id btnCcScreenShot binds field mBtnScreenShot.
    view = Utils.findRequiredView(source, R.id.btnCcScreenShot, "field 'mBtnScreenShot' and method 'onClick'");
    target.mBtnScreenShot = Utils.castView(view, R.id.btnCcScreenShot, "field 'mBtnScreenShot'", CheckBox.class);
    viewBtnCcScreenShot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Click only, with no field: the activity holds no reference to this button, and its click
    // still reaches onClick.
    view = Utils.findRequiredView(source, R.id.btnCcShowNetworkStatus, "method 'onClick'");
    viewBtnCcShowNetworkStatus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The dismiss area goes through the same onClick as the buttons; it too has no field.
    view = Utils.findRequiredView(source, R.id.dismissLayout, "method 'onClick'");
    viewDismissLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRemoteControlNetStatus, "field 'btnRemoteControlNetStatus' and method 'onClick'");
    target.btnRemoteControlNetStatus = Utils.castView(view, R.id.btnRemoteControlNetStatus, "field 'btnRemoteControlNetStatus'", CheckBox.class);
    viewBtnRemoteControlNetStatus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRemoteControlVideo, "field 'btnRemoteControlVideo' and method 'onClick'");
    target.btnRemoteControlVideo = Utils.castView(view, R.id.btnRemoteControlVideo, "field 'btnRemoteControlVideo'", CheckBox.class);
    viewBtnRemoteControlVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRemoteControlEnableVideo, "field 'btnRemoteControlEnableVideo' and method 'onClick'");
    target.btnRemoteControlEnableVideo = Utils.castView(view, R.id.btnRemoteControlEnableVideo, "field 'btnRemoteControlEnableVideo'", CheckBox.class);
    viewBtnRemoteControlEnableVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The id keeps its spelling "sreen", while the field is spelled mBtnFilterEqualScreenSync.
    view = Utils.findRequiredView(source, R.id.btn_filter_equal_sreen_sync, "field 'mBtnFilterEqualScreenSync' and method 'onClick'");
    target.mBtnFilterEqualScreenSync = Utils.castView(view, R.id.btn_filter_equal_sreen_sync, "field 'mBtnFilterEqualScreenSync'", CheckBox.class);
    viewBtnFilterEqualSreenSync = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCcControlMemberFilter, "field 'mBtnCcControlMemberFilter' and method 'onClick'");
    target.mBtnCcControlMemberFilter = Utils.castView(view, R.id.btnCcControlMemberFilter, "field 'mBtnCcControlMemberFilter'", CheckBox.class);
    viewBtnCcControlMemberFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRemoteControlLiveVideo, "field 'btnRemoteControlLiveVideo' and method 'onClick'");
    target.btnRemoteControlLiveVideo = Utils.castView(view, R.id.btnRemoteControlLiveVideo, "field 'btnRemoteControlLiveVideo'", CheckBox.class);
    viewBtnRemoteControlLiveVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRemoteControlMic, "field 'btnRemoteControlMic' and method 'onClick'");
    target.btnRemoteControlMic = Utils.castView(view, R.id.btnRemoteControlMic, "field 'btnRemoteControlMic'", CheckBox.class);
    viewBtnRemoteControlMic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRemoteControlMap, "field 'btnRemoteControlMap' and method 'onClick'");
    target.btnRemoteControlMap = Utils.castView(view, R.id.btnRemoteControlMap, "field 'btnRemoteControlMap'", CheckBox.class);
    viewBtnRemoteControlMap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRemoteControlPosition, "field 'btnRemoteControlPosition' and method 'onClick'");
    target.btnRemoteControlPosition = Utils.castView(view, R.id.btnRemoteControlPosition, "field 'btnRemoteControlPosition'", CheckBox.class);
    viewBtnRemoteControlPosition = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRemoteControlPoll, "field 'btnRemoteControlPoll' and method 'onClick'");
    target.btnRemoteControlPoll = Utils.castView(view, R.id.btnRemoteControlPoll, "field 'btnRemoteControlPoll'", CheckBox.class);
    viewBtnRemoteControlPoll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The only binding routed to onClickSwitchCamera, which takes no view.
    view = Utils.findRequiredView(source, R.id.btnCcSwitchCamera, "field 'btnCcSwitchCamera' and method 'onClickSwitchCamera'");
    target.btnCcSwitchCamera = Utils.castView(view, R.id.btnCcSwitchCamera, "field 'btnCcSwitchCamera'", CheckBox.class);
    viewBtnCcSwitchCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSwitchCamera();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeat call is refused even if a step below
    // throws.
    this.target = null;

    // The order here differs from the bind order. Every field set in the constructor must be
    // nulled here, or the activity keeps a view after unbind.
    target.btnCcEnableVideo = null;
    target.btnCcSwitchCamera = null;
    target.btnCcControlMap = null;
    target.btnCcChairControl = null;
    target.btnCallNotInConf = null;
    target.btnControlAllBox = null;
    target.btnControlLocalBox = null;
    target.btnCcControlGroupPoll = null;
    target.flControlLocalBox = null;
    target.btnSetLayout = null;
    target.btnControlManualAllBox = null;
    target.btnRemoteControl = null;
    target.btnRemoteControlNetStatus = null;
    target.btnRemoteControlVideo = null;
    target.btnRemoteControlEnableVideo = null;
    target.mBtnScreenShot = null;
    target.btnCcApplyFloor = null;
    target.btnRemoteControlLiveVideo = null;
    target.btnRemoteControlMic = null;
    target.btnRemoteControlMap = null;
    target.btnRemoteControlPosition = null;
    target.btnRemoteControlPoll = null;
    target.mBtnFilterEqualScreenSync = null;
    target.mBtnCcControlMemberFilter = null;

    // Listeners come off so the views no longer call the activity. Every listener set in the
    // constructor needs its matching removal here.
    viewBtnCcChairControl.setOnClickListener(null);
    viewBtnCcChairControl = null;
    viewBtnSetLayout.setOnClickListener(null);
    viewBtnSetLayout = null;
    viewBtnCcApplyFloor.setOnClickListener(null);
    viewBtnCcApplyFloor = null;
    viewBtnCcEnableVideo.setOnClickListener(null);
    viewBtnCcEnableVideo = null;
    viewBtnCallNotInConf.setOnClickListener(null);
    viewBtnCallNotInConf = null;
    viewBtnCcControlAllBox.setOnClickListener(null);
    viewBtnCcControlAllBox = null;
    viewBtnCcControlLocalBox.setOnClickListener(null);
    viewBtnCcControlLocalBox = null;
    viewBtnCcControlManualAllBox.setOnClickListener(null);
    viewBtnCcControlManualAllBox = null;
    viewBtnCcControlMap.setOnClickListener(null);
    viewBtnCcControlMap = null;
    viewBtnRemoteControl.setOnClickListener(null);
    viewBtnRemoteControl = null;
    viewBtnCcScreenShot.setOnClickListener(null);
    viewBtnCcScreenShot = null;
    // This button and the dismiss area had listeners only, so nothing on the target is cleared for
    // them.
    viewBtnCcShowNetworkStatus.setOnClickListener(null);
    viewBtnCcShowNetworkStatus = null;
    viewDismissLayout.setOnClickListener(null);
    viewDismissLayout = null;
    viewBtnRemoteControlNetStatus.setOnClickListener(null);
    viewBtnRemoteControlNetStatus = null;
    viewBtnRemoteControlVideo.setOnClickListener(null);
    viewBtnRemoteControlVideo = null;
    viewBtnRemoteControlEnableVideo.setOnClickListener(null);
    viewBtnRemoteControlEnableVideo = null;
    viewBtnFilterEqualSreenSync.setOnClickListener(null);
    viewBtnFilterEqualSreenSync = null;
    viewBtnCcControlMemberFilter.setOnClickListener(null);
    viewBtnCcControlMemberFilter = null;
    viewBtnRemoteControlLiveVideo.setOnClickListener(null);
    viewBtnRemoteControlLiveVideo = null;
    viewBtnRemoteControlMic.setOnClickListener(null);
    viewBtnRemoteControlMic = null;
    viewBtnRemoteControlMap.setOnClickListener(null);
    viewBtnRemoteControlMap = null;
    viewBtnRemoteControlPosition.setOnClickListener(null);
    viewBtnRemoteControlPosition = null;
    viewBtnRemoteControlPoll.setOnClickListener(null);
    viewBtnRemoteControlPoll = null;
    viewBtnCcSwitchCamera.setOnClickListener(null);
    viewBtnCcSwitchCamera = null;
  }
}
