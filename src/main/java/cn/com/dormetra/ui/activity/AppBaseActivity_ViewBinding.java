/*
 * Binds AppBaseActivity's back button and title from a source view, throwing if either id is
 * missing or has the wrong type. unbind nulls both fields and then its own target. Because of that
 * last step, a second unbind throws IllegalStateException.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class AppBaseActivity_ViewBinding<T extends AppBaseActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AppBaseActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", Button.class);
    target.action_bar_title = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'action_bar_title'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.backBtn = null;
    target.action_bar_title = null;

    this.target = null;
  }
}
