/*
 * Fills and clears AboutActivity's txtPrivacy field. The constructor looks up txt_privacy in the
 * source view and stores it in the target. unbind nulls the field and drops the target, so a
 * second unbind throws IllegalStateException.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.R;

public class AboutActivity_ViewBinding<T extends AboutActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AboutActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.txtPrivacy = Utils.findRequiredViewAsType(source, R.id.txt_privacy, "field 'txtPrivacy'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtPrivacy = null;

    this.target = null;
  }
}
