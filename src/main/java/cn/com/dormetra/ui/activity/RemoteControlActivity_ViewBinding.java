/*
 * Wires RemoteControlActivity's annotated fields and listeners to the views of its layout, and
 * undoes that wiring in unbind. The constructor looks up each view by id and casts it into the
 * matching target field. It keeps the six touch-bound views and four click-bound views in private
 * fields so unbind can later detach their listeners. Touch listeners forward directly to
 * target.onTouch, while click listeners pass through DebouncingOnClickListener before reaching
 * target.onClick. unbind clears every field on the target, detaches the listeners and then drops
 * the target, so a second call throws.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.widget.confMemberView.box.MHMemberPtzView;
import cn.com.dormetra.widget.layout.NinePanelLayout;

/**
 * Generic over T, so the same bindings serve RemoteControlActivity or any subclass of it.
 */
public class RemoteControlActivity_ViewBinding<T extends RemoteControlActivity> implements Unbinder {
  /**
   * Set in the constructor and nulled at the end of unbind. A null value marks the bindings as
   * already cleared.
   */
  protected T target;

  /**
   * These ten view references are kept only so unbind can remove the listeners attached to them.
   * The target's own fields are cleared separately.
   */
  private View ptzUpView;
  private View ptzDownView;
  private View ptzLeftView;
  private View ptzRightView;
  private View ptzOutView;
  private View ptzInView;
  private View savePositionView;
  private View zoomInPreviewLayoutView;
  private View switchPreviewPositionLayoutView;
  private View settingPositionLayoutView;

  /**
   * Each required lookup throws when its id is missing from source. The description string names
   * the field, plus the method for listener-bound views, so the failure message points at the
   * binding that broke.
   */
  @UiThread
  public RemoteControlActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mConfTvSurfaceView = Utils.findRequiredViewAsType(source, R.id.mConfTvSurfaceView, "field 'mConfTvSurfaceView'", MHMemberPtzView.class);
    target.ptzNinePanelLayoutView = Utils.findRequiredViewAsType(source, R.id.ptz_nine_panel_layout_view, "field 'ptzNinePanelLayoutView'", NinePanelLayout.class);
    // view is reused for each listener-bound id: it is found once, cast into the target field,
    // stored for unbind, and then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.iv_set_ptz_up, "field 'ivSetPtzUp' and method 'onTouch'");
    target.ivSetPtzUp = Utils.castView(view, R.id.iv_set_ptz_up, "field 'ivSetPtzUp'", ImageView.class);
    ptzUpView = view;
    // The listener returns whatever target.onTouch returns, so the activity alone decides whether
    // the touch is consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_set_ptz_down, "field 'ivSetPtzDown' and method 'onTouch'");
    target.ivSetPtzDown = Utils.castView(view, R.id.iv_set_ptz_down, "field 'ivSetPtzDown'", ImageView.class);
    ptzDownView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_set_ptz_left, "field 'ivSetPtzLeft' and method 'onTouch'");
    target.ivSetPtzLeft = Utils.castView(view, R.id.iv_set_ptz_left, "field 'ivSetPtzLeft'", ImageView.class);
    ptzLeftView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_set_ptz_right, "field 'ivSetPtzRight' and method 'onTouch'");
    target.ivSetPtzRight = Utils.castView(view, R.id.iv_set_ptz_right, "field 'ivSetPtzRight'", ImageView.class);
    ptzRightView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    // Views that carry no listener are bound in one step with findRequiredViewAsType and need no
    // private copy.
    target.rlSetPtzOriView = Utils.findRequiredViewAsType(source, R.id.rl_set_ptz_ori_view, "field 'rlSetPtzOriView'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_set_ptz_out, "field 'ivSetPtzOut' and method 'onTouch'");
    target.ivSetPtzOut = Utils.castView(view, R.id.iv_set_ptz_out, "field 'ivSetPtzOut'", ImageView.class);
    ptzOutView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_set_ptz_in, "field 'ivSetPtzIn' and method 'onTouch'");
    target.ivSetPtzIn = Utils.castView(view, R.id.iv_set_ptz_in, "field 'ivSetPtzIn'", ImageView.class);
    ptzInView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    target.rlSetPtzZoomView = Utils.findRequiredViewAsType(source, R.id.rl_set_ptz_zoom_view, "field 'rlSetPtzZoomView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.save_position, "field 'savePosition' and method 'onClick'");
    target.savePosition = Utils.castView(view, R.id.save_position, "field 'savePosition'", Button.class);
    savePositionView = view;
    // DebouncingOnClickListener filters out rapid repeated clicks before calling doClick, so a
    // burst of taps on save_position reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.zoom_in_preview_layout, "field 'zoomInPreviewLayout' and method 'onClick'");
    target.zoomInPreviewLayout = Utils.castView(view, R.id.zoom_in_preview_layout, "field 'zoomInPreviewLayout'", LinearLayout.class);
    zoomInPreviewLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.zoomInPreview = Utils.findRequiredViewAsType(source, R.id.zoom_in_preview, "field 'zoomInPreview'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.switch_preview_position_layout, "field 'switchPreviewPositionLayout' and method 'onClick'");
    target.switchPreviewPositionLayout = Utils.castView(view, R.id.switch_preview_position_layout, "field 'switchPreviewPositionLayout'", LinearLayout.class);
    switchPreviewPositionLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.switchPreviewPosition = Utils.findRequiredViewAsType(source, R.id.switch_preview_position, "field 'switchPreviewPosition'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.setting_position_layout, "field 'settingPositionLayout' and method 'onClick'");
    target.settingPositionLayout = Utils.castView(view, R.id.setting_position_layout, "field 'settingPositionLayout'", LinearLayout.class);
    settingPositionLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The last lookup binds a container that has no listener, so it too gets no private copy.
    target.settingCameraPositionAndPreviewLayout = Utils.findRequiredViewAsType(source, R.id.setting_camera_position_and_preview_layout, "field 'settingCameraPositionAndPreviewLayout'", LinearLayout.class);
  }

  /**
   * Marked CallSuper, so a subclass that overrides unbind must call this version.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice. The target reference is nulled only after everything else,
    // so any later call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears every field the constructor set on the target, including views bound without a
    // listener.
    target.mConfTvSurfaceView = null;
    target.ptzNinePanelLayoutView = null;
    target.ivSetPtzUp = null;
    target.ivSetPtzDown = null;
    target.ivSetPtzLeft = null;
    target.ivSetPtzRight = null;
    target.rlSetPtzOriView = null;
    target.ivSetPtzOut = null;
    target.ivSetPtzIn = null;
    target.rlSetPtzZoomView = null;
    target.savePosition = null;
    target.zoomInPreviewLayout = null;
    target.zoomInPreview = null;
    target.switchPreviewPositionLayout = null;
    target.switchPreviewPosition = null;
    target.settingPositionLayout = null;
    target.settingCameraPositionAndPreviewLayout = null;

    // Each listener is an anonymous class that captures target. Detaching it removes that
    // reference from the view before the stored view itself is dropped.
    ptzUpView.setOnTouchListener(null);
    ptzUpView = null;
    ptzDownView.setOnTouchListener(null);
    ptzDownView = null;
    ptzLeftView.setOnTouchListener(null);
    ptzLeftView = null;
    ptzRightView.setOnTouchListener(null);
    ptzRightView = null;
    ptzOutView.setOnTouchListener(null);
    ptzOutView = null;
    ptzInView.setOnTouchListener(null);
    ptzInView = null;
    savePositionView.setOnClickListener(null);
    savePositionView = null;
    zoomInPreviewLayoutView.setOnClickListener(null);
    zoomInPreviewLayoutView = null;
    switchPreviewPositionLayoutView.setOnClickListener(null);
    switchPreviewPositionLayoutView = null;
    settingPositionLayoutView.setOnClickListener(null);
    settingPositionLayoutView = null;

    this.target = null;
  }
}
