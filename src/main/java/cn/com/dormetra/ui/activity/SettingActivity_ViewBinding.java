package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

/**
 * Binds the settings screen's value texts, the "more" section and the two conference check
 * boxes, and sends the six setting rows' clicks to their handlers.
 */
public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
  protected T target;

  private View echoCancellationView;
  private View gridTypeView;
  private View enableVaddtxView;
  private View vaddtxLevelView;
  private View moreView;
  private View nackView;

  @UiThread
  public SettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Required: a layout without this view throws, and the message names the field.
    target.text_view_nack = Utils.findRequiredViewAsType(source, R.id.text_view_nack, "field 'text_view_nack'", TextView.class);
    target.text_view_conf_detail_grid_type = Utils.findRequiredViewAsType(source, R.id.text_view_conf_detail_grid_type, "field 'text_view_conf_detail_grid_type'", TextView.class);
    target.text_view_enableVaddtx = Utils.findRequiredViewAsType(source, R.id.text_view_enableVaddtx, "field 'text_view_enableVaddtx'", TextView.class);
    target.text_view_enableVaddtx_level = Utils.findRequiredViewAsType(source, R.id.text_view_enableVaddtx_level, "field 'text_view_enableVaddtx_level'", TextView.class);
    target.setting_more_ll = Utils.findRequiredViewAsType(source, R.id.setting_more_ll, "field 'setting_more_ll'", LinearLayout.class);
    target.create_conf_open_mic_checkbox = Utils.findRequiredViewAsType(source, R.id.create_conf_open_mic_checkbox, "field 'create_conf_open_mic_checkbox'", CheckBox.class);
    target.create_conf_open_camera_checkbox = Utils.findRequiredViewAsType(source, R.id.create_conf_open_camera_checkbox, "field 'create_conf_open_camera_checkbox'", CheckBox.class);
    target.tvEchoCancellation = Utils.findRequiredViewAsType(source, R.id.text_view_echo_cancellation, "field 'tvEchoCancellation'", TextView.class);
    // The debouncing listener drops a second tap within the same frame, so one burst of taps
    // toggles a setting once.
    view = Utils.findRequiredView(source, R.id.echo_cancellation_layout, "method 'onClickEchoCancellation'");
    // Kept so that unbind can remove the listener again.
    echoCancellationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEchoCancellation(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.conf_detail_grid_type_layout, "method 'onClickConfDetailGridType'");
    gridTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickConfDetailGridType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_enableVaddtx, "method 'onClickEnableVaddtx'");
    enableVaddtxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEnableVaddtx(p0);
      }
    });
    // The handler's name breaks the onClick... pattern. The string only names it in the error for
    // a missing view.
    view = Utils.findRequiredView(source, R.id.layout_enableVaddtx_level, "method 'layout_enableVaddtx_level'");
    vaddtxLevelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.layout_enableVaddtx_level(p0);
      }
    });
    // The "more" row is the refresh_more_checkbox view, and its handler shares that name.
    view = Utils.findRequiredView(source, R.id.refresh_more_checkbox, "method 'refresh_more_checkbox'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh_more_checkbox(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_nack, "method 'onClickNack'");
    nackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNack(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind fails at the check above.
    this.target = null;

    target.text_view_nack = null;
    target.text_view_conf_detail_grid_type = null;
    target.text_view_enableVaddtx = null;
    target.text_view_enableVaddtx_level = null;
    target.setting_more_ll = null;
    target.create_conf_open_mic_checkbox = null;
    target.create_conf_open_camera_checkbox = null;
    target.tvEchoCancellation = null;

    // No null checks are needed: the constructor bound every one of these views as required, or
    // threw.
    echoCancellationView.setOnClickListener(null);
    echoCancellationView = null;
    gridTypeView.setOnClickListener(null);
    gridTypeView = null;
    enableVaddtxView.setOnClickListener(null);
    enableVaddtxView = null;
    vaddtxLevelView.setOnClickListener(null);
    vaddtxLevelView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    nackView.setOnClickListener(null);
    nackView = null;
  }
}
