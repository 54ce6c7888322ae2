/*
 * Links MyDetailFragment's view fields and its onClick method to the views of an inflated layout,
 * and undoes that link. The constructor looks up each required view by id, casting where a field
 * needs a ShapeImageView or TextView. It gives eight views a click listener that forwards the
 * clicked view to target.onClick. Those eight views are kept in fields so unbind can remove their
 * listeners, null the target's fields and drop the target, and a second unbind throws.
 */
package cn.com.dormetra.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.layout.ShapeImageView;

public class MyDetailFragment_ViewBinding<T extends MyDetailFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind tests it to detect a repeated call.
   */
  protected T target;

  private View avatarView;
  private View avatarRightIconView;
  private View settingView;
  private View aboutView;
  private View upgradeView;
  private View feedbackView;
  private View helpView;
  private View logoutView;

  @UiThread
  public MyDetailFragment_ViewBinding(final T target, View root) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when the id is absent, so every listed
    // view must exist in the layout.
    view = Utils.findRequiredView(root, R.id.iv_avatar, "field 'iv_avatar' and method 'onClick'");
    target.iv_avatar = Utils.castView(view, R.id.iv_avatar, "field 'iv_avatar'", ShapeImageView.class);
    avatarView = view;
    // The debouncing listener filters rapid repeated taps before forwarding, and the same pattern
    // repeats for the other seven clickable views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These two text views get no listener, so they are not kept in fields for unbind.
    target.user_name_tv = Utils.findRequiredViewAsType(root, R.id.user_name_tv, "field 'user_name_tv'", TextView.class);
    target.phone_tv = Utils.findRequiredViewAsType(root, R.id.phone_tv, "field 'phone_tv'", TextView.class);
    view = Utils.findRequiredView(root, R.id.iv_avatar_right_icon, "method 'onClick'");
    avatarRightIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(root, R.id.layout_setting, "method 'onClick'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(root, R.id.layout_about, "method 'onClick'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(root, R.id.layout_upgrade, "method 'onClick'");
    upgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(root, R.id.layout_feedback, "method 'onClick'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(root, R.id.layout_help, "method 'onClick'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(root, R.id.layout_logout_ll, "method 'onClick'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is set to null at the end, a second call stops here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_avatar = null;
    target.user_name_tv = null;
    target.phone_tv = null;

    // Each listener is removed before its view reference is dropped, so the views no longer call
    // into the fragment after unbinding.
    avatarView.setOnClickListener(null);
    avatarView = null;
    avatarRightIconView.setOnClickListener(null);
    avatarRightIconView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    upgradeView.setOnClickListener(null);
    upgradeView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    helpView.setOnClickListener(null);
    helpView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;

    this.target = null;
  }
}
