/*
 * Binds AppMainActivity's views from a source view and routes clicks on the in-call button, avatar
 * and scan icon to target.onClick. The clickable views are kept in this object's fields so that
 * unbind can remove their listeners as well as null the target's fields. unbind may run only once.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.layout.ShapeImageView;

public class AppMainActivity_ViewBinding<T extends AppMainActivity> implements Unbinder {
  protected T target;

  private View incallBtnView;

  private View avatarView;

  private View scanView;

  @UiThread
  public AppMainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is absent, and castView throws on a type mismatch; each
    // error message names the field.
    target.rg_navigation = Utils.findRequiredView(source, R.id.rg_navigation, "field 'rg_navigation'");
    target.incallBar = Utils.findRequiredView(source, R.id.incall_bar, "field 'incallBar'");
    view = Utils.findRequiredView(source, R.id.incall_btn, "field 'incallBtn' and method 'onClick'");
    target.incallBtn = Utils.castView(view, R.id.incall_btn, "field 'incallBtn'", Button.class);
    incallBtnView = view;
    // The debouncing listener suppresses rapid repeat clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar' and method 'onClick'");
    target.iv_avatar = Utils.castView(view, R.id.iv_avatar, "field 'iv_avatar'", ShapeImageView.class);
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.user_name_tv = Utils.findRequiredViewAsType(source, R.id.user_name_tv, "field 'user_name_tv'", TextView.class);
    target.action_bac_rl = Utils.findRequiredViewAsType(source, R.id.action_bac_rl, "field 'action_bac_rl'", RelativeLayout.class);
    // The scan icon has only a click handler and no target field, so scanView is the only
    // reference to it.
    view = Utils.findRequiredView(source, R.id.scan_iv, "method 'onClick'");
    scanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is nulled at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rg_navigation = null;
    target.incallBar = null;
    target.incallBtn = null;
    target.iv_avatar = null;
    target.user_name_tv = null;
    target.action_bac_rl = null;

    // Listeners are cleared so these views no longer call into the activity after unbinding.
    incallBtnView.setOnClickListener(null);
    incallBtnView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
    scanView.setOnClickListener(null);
    scanView = null;

    this.target = null;
  }
}
